/*
 * Answers a lat/lon query with the name, state and country of the nearest city-table row, found by
 * scanning the rows for the smallest great-circle angle; missing or unparsable coordinates get a
 * 400.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * GET /geocode?lat=LAT&lon=LON: reverse geocoding. Answers {"name", "state", "country"} of the row of
 * files/geocode-cities.tsv (name, state, country, lat, lon; '#' starts a comment) nearest to the point.
 */
class GeocodeHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        double lat, lon;
        try {
            Map<String, String> query = LocalServer.query(exchange.getRequestURI().getRawQuery());
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            LocalServer.send(exchange, 400, "text/plain", "lat and lon needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(LocalServer.files, "geocode-cities.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (line.startsWith("#") || row.length < 5) continue;
            double d = distance(lat, lon, Double.parseDouble(row[3]), Double.parseDouble(row[4]));
            if (d < best) {
                best = d;
                nearest = row;
            }
        }
        if (nearest == null) {
            LocalServer.sendJson(exchange, "{\"name\":\"null\",\"state\":\"\",\"country\":\"\"}");
            return;
        }
        LocalServer.sendJson(exchange, "{\"name\":\"" + nearest[0] + "\",\"state\":\"" + nearest[1]
                + "\",\"country\":\"" + nearest[2] + "\"}");
    }

    /** Great-circle angle between two points, in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }
}
