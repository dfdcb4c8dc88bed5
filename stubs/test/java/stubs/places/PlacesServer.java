/*
 * Stand-in for the venue and place web services that the check-in and place editors call, which
 * can't be had here: a small HTTP server on the loopback address that answers the Foursquare
 * venue search and the Google Places search and details calls from stubs.Places. The tests and
 * the launcher start it and point the settings tectiles.foursquare.url and tectiles.places.url
 * at it.
 */
package stubs.places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.Places;

public final class PlacesServer {
    private static HttpServer sServer;

    /** Starts the server once and points both settings at it. */
    public static synchronized void start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", PlacesServer::answer);
            sServer.start();
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty("tectiles.foursquare.url", base);
        System.setProperty("tectiles.places.url", base);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            // Each venue carries only id and name, and no credentials or version parameter are
            // checked, whereas Foursquare's venue search requires credentials and returns fuller
            // venue objects with a meta block.
            if (path.equals("/v2/venues/search")) {
                JSONArray venues = new JSONArray();
                for (JSONObject place : Places.near(query.get("ll"), 1000)) {
                    venues.put(new JSONObject().put("id", place.getString("id")).put("name", place.getString("name")));
                }
                body.put("response", new JSONObject().put("venues", venues));
            } else if (path.equals("/maps/api/place/search/json")) {
                JSONArray results = new JSONArray();
                for (JSONObject place : Places.near(query.get("location"), Double.parseDouble(query.get("radius")))) {
                    results.put(new JSONObject().put("name", place.getString("name"))
                            .put("id", place.getString("id")).put("reference", place.getString("reference")));
                }
                body.put("results", results).put("status", "OK");
            } else if (path.equals("/maps/api/place/details/json")) {
                status = 404;
                body.put("status", "NOT_FOUND");
                for (JSONObject place : Places.all()) {
                    if (place.getString("reference").equals(query.get("reference"))) {
                        status = 200;
                        // The details result holds only url, whereas Google's Place Details
                        // returns the place's name, address, geometry and more.
                        body = new JSONObject().put("result", new JSONObject().put("url", place.getString("url")))
                                .put("status", "OK");
                    }
                }
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
