/*
 * Parses the catalogue in three independent passes (genres, then categories, then channels). It
 * hands ChannelsContent both the lists in JSON order and maps keyed by id as text. Ids that point
 * between sections are not resolved or checked here, so a genre may list a category the JSON
 * lacks. Any JSONException makes the whole catalogue null, never a partial one.
 */
package org.apache.cordova.media.auto.serialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.media.JsonUtils;
import org.apache.cordova.media.auto.ChannelsContent;
import org.apache.cordova.media.auto.model.Categories;
import org.apache.cordova.media.auto.model.Channel;
import org.apache.cordova.media.auto.model.Genre;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the catalogue JSON: {"genres":[{"id","title","categories":[ids]}],
 * "categories":[{"id","title","channels":[ids]}], "channels":[{"id","title","freeStream","vipStream"}]}.
 */
public class ChannelsContentParser {

    /**
     * Empty or invalid JSON gives null.
     */
    public ChannelsContent parse(String json) {
        try {
            // The root must be a JSON object; an array or plain text throws here.
            JSONObject root = new JSONObject(json);
            List<Genre> genres = new ArrayList<>();
            List<Categories> categories = new ArrayList<>();
            List<Channel> channels = new ArrayList<>();
            Map<String, Categories> categoriesById = new HashMap<>();
            Map<String, Channel> channelsById = new HashMap<>();

            // A missing or non-array genres key gives no genres instead of failing.
            for (JSONObject item : objects(JsonUtils.getArray(root, "genres"))) {
                Genre genre = new Genre();
                // getInt throws when id is missing or not a number, so one bad item fails the
                // whole parse.
                genre.setId(item.getInt("id"));
                genre.setTitle(JsonUtils.getString(item, "title"));
                genre.setCategories(ids(JsonUtils.getArray(item, "categories")));
                genres.add(genre);
            }
            for (JSONObject item : objects(JsonUtils.getArray(root, "categories"))) {
                Categories category = new Categories();
                category.setId(item.getInt("id"));
                category.setTitle(JsonUtils.getString(item, "title"));
                category.setChannels(ids(JsonUtils.getArray(item, "channels")));
                categories.add(category);
                // Keyed by the id as text, so 12 becomes "12"; a duplicate id replaces the earlier
                // entry in the map, while both stay in the list.
                categoriesById.put(category.getId() + "", category);
            }
            for (JSONObject item : objects(JsonUtils.getArray(root, "channels"))) {
                Channel channel = new Channel();
                channel.setId(item.getInt("id"));
                channel.setTitle(JsonUtils.getString(item, "title"));
                channel.setFreeStream(JsonUtils.getString(item, "freeStream"));
                channel.setVipStream(JsonUtils.getString(item, "vipStream"));
                channels.add(channel);
                channelsById.put(channel.getId() + "", channel);
            }

            ChannelsContent content = new ChannelsContent();
            content.setGenres(genres);
            content.setCategories(categories);
            content.setChannels(channels);
            content.setCategoriesById(categoriesById);
            content.setChannelsById(channelsById);
            return content;
        } catch (JSONException e) {
            // Only JSONException is caught here; other exceptions reach the caller.
            return null;
        }
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A non-object element throws and fails the parse.
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static List<Integer> ids(JSONArray array) throws JSONException {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Accepts a number or a numeric string; anything else throws.
            result.add(array.getInt(i));
        }
        return result;
    }
}
