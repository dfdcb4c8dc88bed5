/*
 * Part of the stand-ins for the outside services: the places of stubs/resources/places.json,
 * which the Facebook stand-in and the loopback places server answer from.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public final class Places {
    private Places() {
    }

    /** Every place: id, name, lat, lng, reference and url. */
    public static List<JSONObject> all() throws IOException, JSONException {
        InputStream in = Places.class.getResourceAsStream("/places.json");
        if (in == null) {
            throw new FileNotFoundException("places.json");
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            JSONArray array = new JSONArray(scanner.next());
            List<JSONObject> places = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                places.add(array.getJSONObject(i));
            }
            return places;
        } finally {
            scanner.close();
        }
    }

    /** The places within distance metres of "lat,lng", nearest first. */
    public static List<JSONObject> near(String center, double distance) throws IOException, JSONException {
        String[] ll = center.split(",");
        final double lat = Double.parseDouble(ll[0]);
        final double lng = Double.parseDouble(ll[1]);
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject place : all()) {
            if (metres(lat, lng, place) <= distance) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(metres(lat, lng, a), metres(lat, lng, b));
            }
        });
        return near;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat, double lng, JSONObject place) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(place.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.optDouble("lng") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
