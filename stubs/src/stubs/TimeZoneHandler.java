package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.time.ZoneId;
import java.util.Optional;

/**
 * Stand-in for the time-zone web service that astronomy.Observer.RetrieveTimeZoneInformation calls
 * (system property lsc.timezone.url): GET ?location=LAT,LON (degrees, east positive) answers JSON
 * with "status" and "timeZoneId". The zone comes from the coordinates, looked up in the time-zone
 * boundaries of the Maven package net.iakovlev:timeshape. The timestamp parameter is not needed for
 * that, and the app reads no other field.
 */
final class TimeZoneHandler implements HttpHandler {

    /** Loaded on the first request; loading takes a few seconds. */
    private TimeZoneEngine engine;

    private synchronized TimeZoneEngine engine() {
        if (engine == null)
            engine = TimeZoneEngine.initialize();
        return engine;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json;
        try {
            String[] latLon = StubServer.query(exchange).get("location").split(",");
            Optional<ZoneId> zone = engine().query(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            json = zone.map(id -> "{\"status\":\"OK\",\"timeZoneId\":\"" + id.getId() + "\"}")
                    .orElse("{\"status\":\"ZERO_RESULTS\"}");
        } catch (RuntimeException e) {
            json = "{\"status\":\"INVALID_REQUEST\"}";
        }
        StubServer.replyJson(exchange, json);
    }
}
