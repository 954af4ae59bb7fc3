/*
 * Records a visit to a region. Construction stamps the start time, addLocation collects fixes in
 * order, and end stamps the finish. toJSON turns the session into one JSON object holding region,
 * start, end, duration and a list of location objects. Session and location timestamps all go
 * through one shared formatter.
 */
package re.notifica.model;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.Log;

public class NotificareRegionSession {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    private Date startDate, endDate;
    private List<Location> locations;
    private String regionId;

    public NotificareRegionSession(NotificareRegion region) {
        this(region.getRegionId());
    }

    public NotificareRegionSession(String regionId) {
        this.regionId = regionId;

        startDate = new Date();
        locations = new ArrayList<Location>();
    }

    public void end() {
        endDate = new Date();
    }

    public void addLocation(Location location) {
        locations.add(location);
    }

    public JSONObject toJSON() {

        // A session that was never ended is closed at serialisation time. This writes endDate, so
        // a later toJSON reuses that same time unless end is called again.
        if (endDate == null) {
            endDate = new Date();
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray locationArray = new JSONArray();

        try {

            // Locations are converted first, so a JSONException from any of them skips every later
            // put and the returned object can be empty.
            for (Location location : locations) {
                locationArray.put(locationToJSON(location));
            }

            jsonObject.put("region", regionId);
            jsonObject.put("start", dateFormat.format(startDate));
            jsonObject.put("end", dateFormat.format(endDate));

            // Duration in seconds from millisecond times, e.g. start 1000 ms and end 3500 ms give
            // 2.5.
            double length = (endDate.getTime() - startDate.getTime()) / 1000.0;

            jsonObject.put("length", length);
            jsonObject.put("locations", locationArray);

        } catch (JSONException e) {
            Log.e("RegionSession", "unable to convert location to JSON");
        }

        return jsonObject;
    }

    private JSONObject locationToJSON(Location location) throws JSONException {
        JSONObject locationObject = new JSONObject();

        locationObject.put("latitude", location.getLatitude());
        locationObject.put("longitude", location.getLongitude());
        locationObject.put("altitude", location.getAltitude());
        locationObject.put("course", location.getBearing());
        locationObject.put("horizontalAccuracy", location.getAccuracy());
        locationObject.put("speed", location.getSpeed());
        locationObject.put("timestamp", dateFormat.format(new Date(location.getTime())));

        return locationObject;
    }
}
