/*
 * Writes reports/info.xml with the software name, version, SHA-256 hash of kernel_ldk.exe and the
 * write time, then exits the application. Any exception stops the write, is logged as a warning,
 * and leaves the application running.
 */
package evrilio.talren.gui;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;

public class Informer {

	public static void inform() {
		try {
			informImpl();
		} catch (Exception ex) {
			Common.getLogger().warn(ex.toString());
		}
	}

	private static void informImpl() throws Exception {
		new File("reports").mkdirs();
		
		Date now = new Date();
		File infoFile = new File("reports" + File.separator + "info.xml");
		FileOutputStream infoFileOutputStream = new FileOutputStream(infoFile);

		Element infoElement = new Element("info");
		infoElement.setAttribute("softwareName", "Talren v6");
		infoElement.setAttribute("softwareVersion", MainFrame.TALREN_VERSION);
		
		try {
			// A failure while hashing, such as a missing kernel file, records "unknown" instead of
			// aborting the report.
			String hash = Files.asByteSource(new File("kernel_ldk.exe")).hash(Hashing.sha256()).toString();
			infoElement.setAttribute("kernelHash", hash);
		} catch (Throwable t) {
			infoElement.setAttribute("kernelHash", "unknown");
			t.printStackTrace();
		}
		
		// Milliseconds since the Unix epoch.
		infoElement.setAttribute("infoTime", String.valueOf(now.getTime()));
		
		new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(infoElement, infoFileOutputStream);
		infoFileOutputStream.close();
		
		Common.exit(0);
	}
}
