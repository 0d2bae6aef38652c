/*
 * Stands in for the Evrilio technical-support server: the script at the address of the setting
 * supportScriptURL (file.Config.getSupportScriptURL()), to which gui.wizard.TechnicalSupportWizard posts
 * its multipart form (fields userEmail, supportReference, softwareName, errorClass, stackTrace and the
 * zip part supportFile, which holds at least erreur.txt). It answers one line: "OK" when the fields and a
 * readable zip with erreur.txt are there, else an error line naming what is missing.
 * <p>
 * Usage: {@code java standin.SupportServer [port [folder]]} (port 8765 by default); the received zips are
 * kept in the folder when one is given. Point Talren at it with
 * {@code supportScriptURL=http://localhost:8765/support} in ~/.talren/talren.properties.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SupportServer {

    private static final String[] TEXT_FIELDS = { "userEmail", "supportReference", "softwareName", "errorClass", "stackTrace" };
    private static final String ZIP_FIELD = "supportFile";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private SupportServer() {
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        final File folder = args.length > 1 ? new File(args[1]) : null;
        final HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("Support stand-in listening on http://localhost:" + port + "/");
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String answer;
        try {
            answer = "POST".equals(exchange.getRequestMethod())
                    ? check(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes(), folder)
                    : "ERROR: a POST request is expected";
        } catch (IOException | RuntimeException e) {
            answer = "ERROR: " + e;
        }
        System.out.println(exchange.getRemoteAddress() + " -> " + answer);
        final byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    /** Checks a multipart form: "OK", or an error line naming the first missing piece. */
    static String check(String contentType, byte[] body, File folder) throws IOException {
        final int boundaryIndex = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (contentType == null || !contentType.startsWith("multipart/form-data") || boundaryIndex < 0) {
            return "ERROR: multipart/form-data expected";
        }
        final String boundary = "--" + contentType.substring(boundaryIndex + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char: the parts are cut in the text, their bytes kept as they are
        final Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            final int headerEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headerEnd < 0) {
                continue;
            }
            final Matcher matcher = NAME.matcher(part.substring(0, headerEnd));
            if (matcher.find()) {
                parts.put(matcher.group(1), part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2)));
            }
        }
        for (String field : TEXT_FIELDS) {
            if (!parts.containsKey(field)) {
                return "ERROR: missing field " + field;
            }
        }
        final byte[] zip = parts.containsKey(ZIP_FIELD) ? parts.get(ZIP_FIELD).getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
        boolean errorFileFound = false;
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                errorFileFound |= entry.getName().equals("erreur.txt");
            }
        }
        if (!errorFileFound) {
            return "ERROR: missing or unreadable zip " + ZIP_FIELD;
        }
        if (folder != null) {
            Files.createDirectories(folder.toPath());
            final String reference = new String(parts.get("supportReference").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Files.write(new File(folder, reference.replaceAll("[^A-Za-z0-9_.-]", "_") + ".zip").toPath(), zip);
        }
        return "OK";
    }
}
