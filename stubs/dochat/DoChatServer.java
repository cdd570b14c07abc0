// Stands in for the company backend do_chat.php (/dev/pois/ and /dev/cont2/) that the app posts multipart forms to.
// Keeps each posted form as one line "<path> <url-encoded fields>" in a file and answers "<action> done for <whom>".
package dochat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoChatServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer server;
    private final File log;

    private DoChatServer(HttpServer server, File log) {
        this.server = server;
        this.log = log;
    }

    /** Starts on 127.0.0.1:port (0 = a free port); posts are appended to log. */
    public static DoChatServer start(int port, File log) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DoChatServer d = new DoChatServer(s, log);
        s.createContext("/dev/pois/do_chat.php", d::handle);
        s.createContext("/dev/cont2/do_chat.php", d::handle);
        s.start();
        return d;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "chatapp.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The kept posts, oldest first: each form's fields plus "path". */
    public List<Map<String, String>> posts() throws IOException {
        List<Map<String, String>> posts = new ArrayList<>();
        for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            String[] pathFields = line.split(" ", 2);
            Map<String, String> form = new LinkedHashMap<>();
            form.put("path", pathFields[0]);
            for (String kv : pathFields.length > 1 ? pathFields[1].split("&") : new String[0]) {
                String[] p = kv.split("=", 2);
                form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
            }
            posts.add(form);
        }
        return posts;
    }

    private void handle(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            answer(ex, 400, "Expected a multipart form post");
            return;
        }
        Map<String, String> form = parse(new String(body, StandardCharsets.ISO_8859_1), type.substring(b + 9).replace("\"", ""));
        StringBuilder line = new StringBuilder(ex.getRequestURI().getPath()).append(' ');
        for (Map.Entry<String, String> e : form.entrySet())
            line.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        line.setLength(line.length() - (form.isEmpty() ? 0 : 1));
        synchronized (this) {
            Files.write(log.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        String whom = form.get("username");
        for (String k : new String[]{"groupname", "to", "user", "companyid"}) if (whom == null) whom = form.get(k);
        answer(ex, 200, form.getOrDefault("action", "Post") + " done for " + whom);
    }

    /** Fields of a multipart/form-data body read as ISO-8859-1 (one char per byte); values are decoded as UTF-8. */
    static Map<String, String> parse(String body, String boundary) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (!m.find()) continue;
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2)); // drop the CRLF before the next boundary
            form.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Start command: java dochat.DoChatServer <port> <posts file>. */
    public static void main(String[] args) throws IOException {
        DoChatServer d = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("do_chat.php stand-in listening on " + d.address() + ", posts kept in " + args[1]);
    }
}
