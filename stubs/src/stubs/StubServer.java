package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside web services that the app calls and that cannot be had here: one small
 * HTTP server on the loopback address, with one handler per service. The app reads the URL of
 * service NAME from the Java system property lsc.NAME.url, whose default is the service's real URL;
 * this server answers it under http://127.0.0.1:PORT/NAME/.
 *
 * Tests that need it call startForTests(). By hand (README, "Stand-ins"): main with the port.
 */
public final class StubServer {

    /** The stand-ins by service name; a new service adds one line here. */
    private static final Map<String, HttpHandler> SERVICES = Map.of(
            "timezone", new TimeZoneHandler(),
            "update", new UpdateHandler(),
            "smallbodies", new SmallBodyHandler());

    private static HttpServer forTests;

    private StubServer() {
    }

    /** Starts the server on the loopback port (0: a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Map.Entry<String, HttpHandler> service : SERVICES.entrySet())
            server.createContext("/" + service.getKey(), service.getValue());
        server.start();
        return server;
    }

    /** The property settings that point the app at the server: name to URL. */
    public static Map<String, String> properties(HttpServer server) {
        Map<String, String> properties = new HashMap<>();
        for (String name : SERVICES.keySet())
            properties.put("lsc." + name + ".url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + "/");
        return properties;
    }

    /** Starts the server once on a free port and points the app's system properties at it. */
    public static synchronized void startForTests() throws IOException {
        if (forTests == null) {
            forTests = start(0);
            properties(forTests).forEach(System::setProperty);
        }
    }

    /** Runs the server on the port given (default 8089) and prints the settings for the app. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        properties(server).forEach((name, url) -> System.out.println("-D" + name + "=" + url));
    }

    /** The parameters of a request's query string, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        return parameters;
    }

    /** Sends a JSON answer with HTTP status 200. */
    static void replyJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body with HTTP status 200, or 404 when there is none. */
    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
