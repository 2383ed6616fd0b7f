package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the database update server that de.zalnenex.livestarchart.DatabaseUpdater calls
 * (system property lsc.update.url, the folder URL): GET lsc.db3 answers the database file named by
 * the system property stubs.update.database (default target/assets/lsc.db3, the one the build
 * makes), and GET lsc.upd answers the properties line ACTUAL_DATABASE_VERSION=N, N being that
 * file's DATABASE_VERSION in its lsc_version table, read with the sqlite3 program the build uses.
 */
final class UpdateHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Path database = Path.of(System.getProperty("stubs.update.database", "target/assets/lsc.db3"));
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/lsc.db3"))
            body = Files.readAllBytes(database);
        else if (path.endsWith("/lsc.upd"))
            body = ("ACTUAL_DATABASE_VERSION=" + version(database) + "\n").getBytes(StandardCharsets.US_ASCII);
        StubServer.reply(exchange, body);
    }

    /** DATABASE_VERSION of the database's lsc_version table. */
    private static int version(Path database) throws IOException {
        Process sqlite3 = new ProcessBuilder("sqlite3", "-readonly", database.toString(),
                "select DATABASE_VERSION from lsc_version").start();
        return Integer.parseInt(new String(sqlite3.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim());
    }
}
