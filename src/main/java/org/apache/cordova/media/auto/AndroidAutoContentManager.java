/*
 * Holds the Android Auto browsing state as a single shared instance: the parsed channel catalogue,
 * the user settings, the current usage session and two TuneIn analytics caches. Channel JSON
 * arrives through updateChannelsList, or is read back from preferences on the first
 * getLatestContent call. It is parsed, stored in cachedContent, persisted under CHANNELS_LIST_KEY,
 * and then given the favourites, recents and settings from getUserSettings. updateUserSettings
 * persists and re-parses the settings JSON, pushes it into the cached catalogue, and on a
 * logged-out result notifies the callback and drops the usage session.
 */
package org.apache.cordova.media.auto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.elmetec.CalmApplication;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.cordova.media.JsonUtils;
import org.apache.cordova.media.auto.model.Channel;
import org.apache.cordova.media.auto.model.UsageSession;
import org.apache.cordova.media.auto.model.UserSettings;
import org.apache.cordova.media.auto.serialize.ChannelsContentParser;
import org.apache.cordova.media.auto.serialize.UserSettingsParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAutoContentManager {
    private static final String TAG = "AndroidAutoContentManager";

    /**
     * All state persisted here lives in this one private preferences file, stored as the raw JSON
     * strings that were received rather than as parsed objects.
     */
    public static final String PREFERENCES_NAME = "PREFERENCES_NAME";
    public static final String USER_SETTINGS_KEY = "USER_SETTINGS_KEY";
    public static final String CURRENT_USAGE_SESSION_KEY = "CURRENT_USAGE_SESSION_KEY";
    public static final String CHANNELS_LIST_KEY = "CHANNELS_LIST_KEY";

    /**
     * Invoked from updateUserSettings after new settings are applied whose isLoggedIn is false; at
     * most one listener is held.
     */
    public interface AndroidAutoContentManagerCallback {
        void onLoggedOut();
    }
    private static AndroidAutoContentManager instance;

    /**
     * A Handler built without a Looper binds to the thread that created the singleton, so
     * asynchronously parsed content is applied on that thread.
     */
    private Handler handler = new Handler();

    /**
     * These fields are volatile because the background parse thread, the handler thread and the
     * callers may each read or write them.
     */
    private volatile ChannelsContent cachedContent;
    private volatile UserSettings userSettings;
    private volatile UsageSession currentUsageSession;
    private volatile TuneinAnalyticsCache tuneinAnalyticsCache;
    /**
     * Set either from an explicit value or by copying the tuneinAnalyticsCache reference, so both
     * fields can point at the same object until setTuneinAnalyticsCache replaces the other one.
     */
    private volatile TuneinAnalyticsCache tuneinCurrentAnalyticsCache;

    private AndroidAutoContentManagerCallback callback;

    public class TuneinAnalyticsCache {
        private String tuneinId;
        private String latitude;
        private String longitude;
        private String version;
        private String serial;
        private TuneinMedia media;
        private JSONObject mediaRaw;

        public TuneinAnalyticsCache() {
        }

        /**
         * index becomes the long listenId of the new TuneinMedia, so it must be non-null or
         * unboxing throws. The raw response is kept alongside the parsed form.
         */
        public void setMedia(JSONObject response, Integer index) {
            mediaRaw = response;
            media = new TuneinMedia(tuneinId, index, response);
        }

        public TuneinAnalyticsCache(String tuneinId, String latitude, String longitude, String serial, String version) {
            this.tuneinId = tuneinId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.serial = serial;
            this.version = version;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public TuneinMedia getMedia() {
            return media;
        }

        public JSONObject getMediaRaw() {
            return mediaRaw;
        }

        public String getSerial() {
            return serial;
        }

        public String getTuneinId() {
            return tuneinId;
        }

        public String getVersion() {
            return version;
        }
    }

    public class TuneinMediaItem {
        private String streamId;
        private String playUrl;
        private Integer index;

        public TuneinMediaItem() {
        }

        /**
         * All non-digit characters are stripped before parsing, so "s12345" yields 12345 and a
         * null streamId yields 0. An id with no digits, or with more digits than an int holds,
         * makes parseInt throw NumberFormatException.
         */
        public Integer getStreamIdInt() {
            Integer result = 0;
            if (streamId != null) {
                result = Integer.parseInt(
                    streamId.replaceAll("[^0-9]", "")
                );
            }
            return result;
        }

        /**
         * Reads GuideId, Index (default 0) and Actions.Play.PlayUrl; playUrl stays null when
         * Actions is absent.
         */
        public TuneinMediaItem(JSONObject mediaItem) {
            if (mediaItem != null) {
                streamId = JsonUtils.getString(mediaItem, "GuideId");
                index = JsonUtils.getInt(mediaItem, "Index", 0);
                JSONObject actions = JsonUtils.getObject(mediaItem, "Actions");
                if (actions != null) {
                    JSONObject play = JsonUtils.getObject(actions, "Play");
                    this.playUrl = JsonUtils.getString(play, "PlayUrl");
                }
            }
        }

        public Integer getIndex() {
            return index;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getStreamId() {
            return streamId;
        }
    }

    public class TuneinMedia {
        private String tuneinId;
        private long listenId;
        private long lastReportCall;
        private Integer playingIndex;
        private ArrayList<TuneinMediaItem> items;

        /**
         * Returns the item's position in the list, not its Index field. An unmatched id also
         * returns 0, so a miss is indistinguishable from a match on the first item.
         */
        public Integer getItemIndexByContentId(Integer contentId) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getStreamIdInt().equals(contentId)) {
                    return i;
                }
            }

            return 0;
        }

        public TuneinMedia() {
        }

        public void setLastReportCall(long lastReportCall) {
            this.lastReportCall = lastReportCall;
        }

        /**
         * Every report timestamp and the playing position start at 0. A JSONException stops the
         * loop, leaving only the items parsed before it.
         */
        public TuneinMedia(String tuneinId, long listenId, JSONObject response) {
            this.tuneinId = tuneinId;
            this.listenId = listenId;
            this.lastReportCall = 0;
            this.playingIndex = 0;
    
            ArrayList<TuneinMediaItem> result = new ArrayList<>();
            JSONArray mediaItems = JsonUtils.getArray(response, "Items");
            try {
                for (int i = 0; i < mediaItems.length(); i++) {
                    JSONObject mediaItem = mediaItems.getJSONObject(i);
                    result.add(new TuneinMediaItem(mediaItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items = result;
        }

        /**
         * Stores whole seconds since the epoch, unlike the millisecond times used by usage
         * sessions.
         */
        public void setLastReportCall() {
            this.lastReportCall = System.currentTimeMillis() / 1000;
        }

        public ArrayList<TuneinMediaItem> getItems() {
            return items;
        }

        public long getLastReportCall() {
            return lastReportCall;
        }

        public long getListenId() {
            return listenId;
        }

        public Integer getPlayingIndex() {
            return playingIndex;
        }

        public String getTuneinId() {
            return tuneinId;
        }

        public void setPlayingIndex(Integer value) {
            playingIndex = value;
        }
    }


    private AndroidAutoContentManager() {
    }

    /**
     * Created lazily on first call with no locking.
     */
    public static AndroidAutoContentManager getInstance() {
        if (instance == null) {
            instance = new AndroidAutoContentManager();
        }
        return instance;
    }

    /**
     * Any exception from reading settings is logged and reported as not logged in.
     */
    public static boolean isLogged() {
        try {
            return getInstance().isLoggedIn();
        } catch (Exception e) {
            Log.e(TAG, "isLogged: ", e);
        }
        return false;
    }

    public static boolean isLoggedOrDemo() {
        try {
            return getInstance().isLoggedInOrDemo();
        } catch (Exception e) {
            Log.e(TAG, "isLoggedInOrDemo: ", e);
        }
        return false;
    }

    /**
     * createdAt and lastActivityAt share one millisecond timestamp, and the id is a random UUID.
     */
    private UsageSession newUsageSession() {
        final UsageSession result = new UsageSession();
        result.setId(UUID.randomUUID().toString());
        final long now = System.currentTimeMillis();
        result.setLastActivityAt(now);
        result.setCreatedAt(now);
        return result;
    }

    /**
     * Parsing runs on a new thread, and only a non-null, non-empty result is applied. The
     * assignment, the preference write and the favourites/recents stamping are posted to the
     * handler, so readers see the new content only after that thread runs the task.
     */
    private void updateCachedContentAsync(String jsonContent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelsContentParser contentParser = new ChannelsContentParser();
                final ChannelsContent newContent = contentParser.parse(jsonContent);
                if (newContent != null && !newContent.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cachedContent = newContent;

                            SharedPreferences sharedPreferences = CalmApplication.getInstance()
                                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(CHANNELS_LIST_KEY, jsonContent);
                            editor.apply();

                            if (cachedContent != null) {
                                cachedContent.setFavourites(getUserSettings().getFavorites());
                                cachedContent.setRecents(getUserSettings().getRecents());
                                cachedContent.setUserSettings(getUserSettings());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same steps as the async variant, run entirely on the caller's thread, so cachedContent is
     * already updated when this returns.
     */
    private void updateCachedContentSync(String jsonContent) {
        ChannelsContentParser contentParser = new ChannelsContentParser();
        final ChannelsContent newContent = contentParser.parse(jsonContent);
        if (newContent != null && !newContent.isEmpty()) {
            cachedContent = newContent;

            SharedPreferences sharedPreferences = CalmApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CHANNELS_LIST_KEY, jsonContent);
            editor.apply();

            if (cachedContent != null) {
                cachedContent.setFavourites(getUserSettings().getFavorites());
                cachedContent.setRecents(getUserSettings().getRecents());
                cachedContent.setUserSettings(getUserSettings());
            }
        }
    }

    /**
     * Replaces a missing or inactive session with a fresh one. Without an application instance it
     * returns whatever is held, possibly null or inactive.
     */
    public UsageSession getCurrentUsageSession() {
        if ((currentUsageSession == null || !currentUsageSession.isActive())
                && CalmApplication.getInstance() != null) {
            currentUsageSession = newUsageSession();
        }

        return currentUsageSession;
    }

    /**
     * Returns at once, so the first call usually yields null. Each call made while cachedContent
     * is still null starts another background parse of the stored JSON.
     */
    public ChannelsContent getLatestContent() {
        if (cachedContent == null && CalmApplication.getInstance() != null) {
            SharedPreferences sharedPreferences = CalmApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String savedContent = sharedPreferences.getString(CHANNELS_LIST_KEY, "");
            updateCachedContentAsync(savedContent);
        }

        return cachedContent;
    }

    /**
     * Blocking variant for callers that need the catalogue in the same call.
     */
    public ChannelsContent getLatestContentSync() {
        if (cachedContent == null && CalmApplication.getInstance() != null) {
            SharedPreferences sharedPreferences = CalmApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String savedContent = sharedPreferences.getString(CHANNELS_LIST_KEY, "");
            updateCachedContentSync(savedContent);
        }

        return cachedContent;
    }

    /**
     * Parsed lazily from preferences, defaulting to "{}". Stored settings that fail to parse are
     * replaced by that default in memory.
     */
    public UserSettings getUserSettings() {
        // Without an application instance and no settings parsed yet, this returns null.
        if (userSettings == null && CalmApplication.getInstance() != null) {
            try {
                SharedPreferences sharedPreferences = CalmApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                String serializedUserSettings = sharedPreferences.getString(USER_SETTINGS_KEY, "{}");
    
                UserSettingsParser userSettingsParser = new UserSettingsParser();
                userSettings = userSettingsParser.parse(serializedUserSettings);
            } catch (Exception e) {
                 e.printStackTrace();
                 userSettings = new UserSettingsParser().parse("{}");
            }
        }

        return userSettings;
    }

    /**
     * Takes the first channel whose title contains the text, ignoring case. It returns null while
     * the catalogue is not yet loaded, though that check may start an async load.
     */
    public Channel searchChannel(String search) {
        if (getLatestContent() != null) {
            return getLatestContent().searchChannel(search);
        }
        return null;
    }

    public void setTuneinAnalyticsCache(String tuneinId, String latitude, String longitude, String serial, String version) {
        tuneinAnalyticsCache = new TuneinAnalyticsCache(tuneinId, latitude, longitude, serial, version);
    }

    /**
     * Copies the reference, so later setMedia calls on the shared object are visible through both
     * fields.
     */
    public void setTuneinCurrentAnalyticsCache() {
        tuneinCurrentAnalyticsCache = tuneinAnalyticsCache;
    }

    /**
     * Going through getCurrentUsageSession first means an expired session is replaced before its
     * activity time is refreshed.
     */
    public void trackUsageSessionActivity() {
        getCurrentUsageSession();
        if (currentUsageSession != null) {
            currentUsageSession.updateLastActivityAt();
        }
    }

    /**
     * Settings are persisted and parsed before anything else, so later getUserSettings calls in
     * this method, and any content loaded from here on, see the new values.
     */
    public void updateUserSettings(Context context, String jsonContent) {
        SharedPreferences sharedPreferences = CalmApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_SETTINGS_KEY, jsonContent);
        editor.apply();

        UserSettingsParser userSettingsParser = new UserSettingsParser();
        userSettings = userSettingsParser.parse(jsonContent);

        if (getLatestContent() != null) {
            getLatestContent().setUserSettings(userSettings);
            getLatestContent().setFavourites(userSettings.getFavorites());
            getLatestContent().setRecents(userSettings.getRecents());
        }
        // The listener is notified before the usage session is cleared; a later
        // getCurrentUsageSession call then starts a new one.
        if (getUserSettings() != null && callback != null && !getUserSettings().isLoggedIn()) {
            callback.onLoggedOut();
        }
        if (getUserSettings() != null && !getUserSettings().isLoggedIn()) {
            currentUsageSession = null;
        }
    }

    public void setTuneinCurrentAnalyticsCache(TuneinAnalyticsCache value) {
        tuneinCurrentAnalyticsCache = value;
    }

    public AndroidAutoContentManagerCallback getCallback() {
        return callback;
    }

    public TuneinAnalyticsCache getTuneinAnalyticsCache() {
        return tuneinAnalyticsCache;
    }

    public TuneinAnalyticsCache getTuneinCurrentAnalyticsCache() {
        return tuneinCurrentAnalyticsCache;
    }

    public boolean isLoggedIn() {
        return getUserSettings() != null && getUserSettings().isLoggedIn();
    }

    /**
     * True for demo mode even when not logged in.
     */
    public boolean isLoggedInOrDemo() {
        return getUserSettings() != null && (
            getUserSettings().isLoggedIn() || getUserSettings().getIsDemoEnabled()
        );
    }

    public void setCallback(AndroidAutoContentManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * The new catalogue becomes visible only after the posted task runs on the handler thread, and
     * empty or unparseable JSON leaves the current content in place.
     */
    public void updateChannelsList(Context context, String jsonContent) {
        updateCachedContentAsync(jsonContent);
    }
}
