/*
 * Builds and shows an informational dialog over the main frame: a fixed-size background image
 * panel holding an HTML label with the user, machine, operating system, Java and application
 * version details, plus a close button. The edition suffix from getSuppl is added both to the
 * title and to the version line. Clicking the background panel opens the configured website in the
 * system browser.
 */
package evrilio.talren.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.LoggedDialog;
import evrilio.common.PanelImage;
import evrilio.common.Resource;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;

public class AboutDialog extends LoggedDialog
{
	public AboutDialog()
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("a_propos_de") + " Talren" + getSuppl() + " v" + MainFrame.TALREN_VERSION, true);

		JPanel jpFond = new PanelImage(Image.getImage("talren_about.png"));
		// With a null layout, every child must be placed with setBounds, as the label and button
		// are below.
		jpFond.setLayout(null);
		jpFond.setPreferredSize(new Dimension(450, 460));

		Properties props = System.getProperties();
		String pcName;

		try
		{
			// Any failure to resolve the local host name shows "?" instead of stopping the dialog
			// from being built.
			pcName = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			pcName = "?";
		}

		String text = "<html>" + Resource.getLabel("contenu_a_propos") + "<br/><br/>";
		text += Resource.getLabel("nom_utilisateur") + " : " + props.getProperty("user.name") + "<br/>";
		text += Resource.getLabel("nom_machine") + " : " + pcName + "<br/>";
		text += Resource.getLabel("version_systeme") + " : " + props.getProperty("os.name") + "<br/>";
		text += Resource.getLabel("version_java") + " : " + props.getProperty("java.version") + " " + System.getProperty("sun.arch.data.model") + " bits" + "<br/>";
		text += Resource.getLabel("version_talren") + " : " + MainFrame.TALREN_VERSION + getSuppl() + "<br/>";
		text += Resource.getLabel("version_tscommon") + " : " + "2.6.3" + "<br/><br/>";
		text += Resource.getLabel("contenu_iddn") + "<br/>";
		text += "</html>";

		JLabel jlTexte = new JLabel(text);
		jlTexte.setBounds(10, 60, 430, 310);
		jpFond.add(jlTexte);

		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				dispose();
			}
		});
		closeButton.setBounds(185, 420, 70, 20);
		// The panel shows a hand cursor, and giving the button its own default cursor keeps it
		// from inheriting that hand.
		closeButton.setCursor(Cursor.getDefaultCursor());
		jpFond.add(closeButton);

		jpFond.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jpFond.setToolTipText(Resource.getLabel("naviguer_site"));
		jpFond.addMouseListener(new MouseAdapter()
		{
			@Override
            public void mouseClicked(MouseEvent e)
			{
				try
				{
					// Any failure, such as the browse action being unsupported or the configured
					// URL not parsing, is only printed, and the dialog stays open.
					Desktop.getDesktop().browse(new URI(Config.getConfig().getWebsiteURL()));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		setContentPane(jpFond);
		setSize(450, 480);
		setResizable(false);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Maps the launcher's last good version type to a suffix. LT gets a space and its name, and
	 * the wall edition gets " + " and the localized wall label. Evaluation gets its name in
	 * parentheses, and null gets the localized demonstration label in parentheses. Any other type
	 * yields an empty string.
	 */
	private static String getSuppl()
	{
		String suppl = "";

		if (Launcher.getLastGoodVersionType() == VersionType.LT)
			suppl = " " + VersionType.LT.toString();
		else if (Launcher.getLastGoodVersionType() == VersionType.COMPLETE_WITH_WALL)
			suppl = " + " + Resource.getLabel("mur");
		else if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION)
			suppl = " (" + VersionType.EVALUATION.toString() + ")";
		else if (Launcher.getLastGoodVersionType() == null)
			suppl = " (" + Resource.getLabel("demonstration") + ")";

		return suppl;
	}
}
