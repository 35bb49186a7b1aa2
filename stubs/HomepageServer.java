/*
 * Stand-in for the homepage server, the sign-in side that knows which user holds an LTPA token.
 * It is not that server: it looks the LTPATOKEN cookie up in the token table stubs/tokens.properties
 * ("token=user" or "token=user||CA properties") and answers "[USER]" and the entry, or a page
 * without the marker when the token is missing or unknown. It listens on the host, port and path
 * of "homepage" in the shipped src/main/resources/com/ibm/authen/authen.properties.
 *
 * Run from the project root: java stubs/HomepageServer.java [token table]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class HomepageServer {
    private static final String LTPATOKEN = "LTPATOKEN=";

    public static void main(String[] args) throws Exception {
        URI homepage = new URI(load("src/main/resources/com/ibm/authen/authen.properties").getProperty("homepage"));
        Properties tokens = load(args.length > 0 ? args[0] : "stubs/tokens.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress(homepage.getHost(), homepage.getPort()), 0);
        server.createContext(homepage.getPath(), exchange -> {
            String entry = tokens.getProperty(ltpaToken(exchange.getRequestHeaders().getFirst("Cookie")));
            answer(exchange, entry == null ? "<html><body>Please sign in.</body></html>" : "[USER]" + entry);
        });
        server.start();
        System.out.println("Homepage stand-in listening on " + homepage);
    }

    private static Properties load(String file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    /** The value of the LTPATOKEN cookie, or "" when there is none. */
    private static String ltpaToken(String cookieHeader) {
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                if (part.trim().startsWith(LTPATOKEN)) {
                    return part.trim().substring(LTPATOKEN.length());
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
