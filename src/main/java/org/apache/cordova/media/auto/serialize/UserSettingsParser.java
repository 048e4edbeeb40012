/*
 * Parses the user settings JSON into a new UserSettings on each call. Unlike the catalogue parser,
 * it reports invalid input by throwing, and the plugin passes that to JavaScript's error callback.
 */
package org.apache.cordova.media.auto.serialize;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.media.JsonUtils;
import org.apache.cordova.media.auto.model.UserSettings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings JSON: {"isLoggedIn", "isDemoEnabled", "isActiveAccount", "favorites":[ids],
 * "recents":[ids], "lat", "lon"}. A missing key is false, an empty list or null.
 */
public class UserSettingsParser {

    /**
     * Invalid JSON throws IllegalArgumentException.
     */
    public UserSettings parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            UserSettings result = new UserSettings();
            // optBoolean gives false for a missing key or JSON null.
            result.setIsLoggedIn(root.optBoolean("isLoggedIn"));
            result.setIsDemoEnabled(root.optBoolean("isDemoEnabled"));
            result.setIsActiveAccount(root.optBoolean("isActiveAccount"));
            // Both lists come back empty rather than null when their key is absent.
            result.setFavorites(ids(JsonUtils.getArray(root, "favorites")));
            result.setRecents(ids(JsonUtils.getArray(root, "recents")));
            result.setLat(JsonUtils.getString(root, "lat"));
            result.setLon(JsonUtils.getString(root, "lon"));
            return result;
        } catch (JSONException e) {
            // The message carries the whole input, so the JavaScript error shows exactly what was
            // sent.
            throw new IllegalArgumentException("Invalid user settings: " + json, e);
        }
    }

    private static List<String> ids(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // One element that can't be read as a string fails the whole parse.
            result.add(array.getString(i));
        }
        return result;
    }
}
