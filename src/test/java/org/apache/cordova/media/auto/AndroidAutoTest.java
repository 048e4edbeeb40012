/*
 * Tests the Android Auto media browser end to end. Settings and a channel catalogue are handed to
 * the AndroidAuto plugin as JavaScript would hand them. AndroidAutoContentManager turns them into
 * a browse tree, and AndroidAutoService serves that tree to a MediaBrowserCompat client.
 * restartContentManager drops the manager singleton before each test; JUnit runs it after
 * launchApp, since a superclass's @Before methods run first. The expected lists show the media-id
 * scheme: genres keep their own id, 10000 plus a category id is its first page, 12000 plus it is a
 * second page, 20000 plus a channel id is a channel, 30000 is favourites and 40000 is recents.
 */
package org.apache.cordova.media.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat;

import com.elmetec.AppTestCase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.media.auto.model.UsageSession;
import org.apache.cordova.media.auto.serialize.ChannelsContentParser;
import org.apache.cordova.media.auto.serialize.UserSettingsParser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AndroidAutoTest extends AppTestCase {
    /**
     * Channels 99 and 98 are not in the catalogue, so the favourites and recents tests can check
     * that unknown ids are skipped.
     */
    private static final String LOGGED_IN = "{\"isLoggedIn\":true,\"isActiveAccount\":true,\"favorites\":[\"14\",\"99\"],"
            + "\"recents\":[\"13\",\"98\"],\"lat\":\"45.5\",\"lon\":\"-73.6\"}";

    private AndroidAutoContentManager manager;

    /**
     * Genres 1 (categories 7, 8) and 16 (category 9); category 7 holds channels 1 to 12 with both
     * streams but 11 and 12 (VIP only), 8 holds 13 (VIP only) and 14 (free only), 9 holds 15.
     * Genre 1 also lists category 5 and category 8 channel 16, which the catalogue lacks.
     */
    private static String catalogue() throws Exception {
        JSONArray channels = new JSONArray();
        for (int id = 1; id <= 15; id++) {
            JSONObject channel = new JSONObject().put("id", id).put("title", "Piano " + id);
            // Android's JSONObject.put removes a key when given null, so channel 14 has no
            // vipStream at all. Channels 11 to 13 get an empty freeStream.
            channels.put(channel.put("freeStream", id >= 11 && id <= 13 ? "" : "free/" + id).put("vipStream", id == 14 ? null : "vip/" + id));
        }
        // Index 12 is channel 13 and index 13 is channel 14, because ids start at 1. This gives
        // the search test two rain titles to tell apart.
        channels.getJSONObject(12).put("title", "Deep Rain");
        channels.getJSONObject(13).put("title", "Light Rain");
        return new JSONObject()
                .put("genres", new JSONArray("[{\"id\":1,\"title\":\"Focus\",\"categories\":[7,5,8]},"
                        + "{\"id\":16,\"title\":\"Nature\",\"categories\":[9]}]"))
                .put("categories", new JSONArray("[{\"id\":7,\"title\":\"Piano\",\"channels\":[1,2,3,4,5,6,7,8,9,10,11,12]},"
                        + "{\"id\":8,\"title\":\"Rain\",\"channels\":[13,16,14]},{\"id\":9,\"title\":\"Birds\",\"channels\":[15]}]"))
                .put("channels", channels).toString();
    }

    @Before
    public void restartContentManager() throws Exception {
        // Reflection clears the static field so the next getInstance builds a new manager.
        // Renaming the field breaks this with NoSuchFieldException.
        Field instance = AndroidAutoContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = AndroidAutoContentManager.getInstance();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the service's replies to the browser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands settings and catalogue over as JavaScript does, and waits until the catalogue is published.
     */
    private void handOver(String settings) throws Exception {
        if (settings != null) {
            // A null argument skips the settings, so the manager keeps whatever settings it
            // already had.
            assertEquals("OK OK", call("AndroidAuto", "updateUserSettings", "[" + settings + "]").answer());
        }
        String catalogue = catalogue();
        // The catalogue goes in as a single JSON string element, not as an object.
        assertEquals("OK OK", call("AndroidAuto", "updateChannelsList", new JSONArray().put(catalogue).toString()).answer());
        // Polls up to 500 times, 10 ms apart (about 5 s), until preferences hold exactly this
        // catalogue. Each round idles the looper so posted work can finish. On timeout the loop
        // just ends, and later checks then fail.
        for (int i = 0; i < 500 && !catalogue.equals(activity.getSharedPreferences(
                AndroidAutoContentManager.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(AndroidAutoContentManager.CHANNELS_LIST_KEY, "")); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private List<String> children(String parentId, String... uris) {
        List<String> result = new ArrayList<>();
        // Playable items print as "id uri", for example "20001 vip/1". Browsable items print their
        // id alone. The second argument is true only for "root".
        for (MediaItem item : manager.getLatestContent().getMediaContent(parentId, parentId.equals("root"))) {
            result.add(item.getMediaId() + (item.isPlayable() ? " " + item.getDescription().getMediaUri() : ""));
        }
        return result;
    }

    private MediaBrowserCompat connect() {
        // Robolectric's bindService gives the browser the binder returned by onBind, which the
        // next line registers.
        AndroidAutoService service = Robolectric.buildService(AndroidAutoService.class).create().get();
        ComponentName component = new ComponentName(activity, AndroidAutoService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(activity, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Connecting is asynchronous. Idling delivers onConnected, and getRoot throws until that
        // has happened.
        idle();
        return browser;
    }

    private static List<String> ids(List<MediaItem> items) {
        List<String> result = new ArrayList<>();
        for (MediaItem item : items) {
            result.add(item.getMediaId());
        }
        return result;
    }

    @Test
    public void androidAutoBrowsesTheCatalogueAndIsToldOfALogout() throws Exception {
        MediaBrowserCompat browser = connect();
        List<List<String>> loads = new ArrayList<>();
        MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                loads.add(ids(children));
            }
        };
        browser.subscribe(browser.getRoot(), callback);
        idle();
        handOver(LOGGED_IN);
        browser.subscribe("50000", callback);
        idle();
        call("AndroidAuto", "updateUserSettings", "[{}]");
        idle();
        // The root first loads empty, and the hand-over sends no reload. Parent 50000 loads empty
        // too. The logout makes the root load again, now holding genre 1 only.
        assertEquals(Arrays.asList(Collections.emptyList(), Collections.emptyList(), Collections.singletonList("1")), loads);
    }

    @Test
    public void androidAutoSearchFindsAChannelByPartOfItsTitle() throws Exception {
        handOver(LOGGED_IN);
        MediaBrowserCompat browser = connect();
        List<List<String>> found = new ArrayList<>();
        MediaBrowserCompat.SearchCallback callback = new MediaBrowserCompat.SearchCallback() {
            @Override
            public void onSearchResult(String query, Bundle extras, List<MediaItem> items) {
                found.add(ids(items));
            }
        };
        // Matching ignores case and accepts part of a title. "light RAIN" finds only channel 14's
        // "Light Rain" (20014), and "jazz" gives an empty list.
        browser.search("light RAIN", null, callback);
        browser.search("jazz", null, callback);
        idle();
        assertEquals(Arrays.asList(Collections.singletonList("20014"), Collections.emptyList()), found);
    }

    @Test
    public void rootShowsRecentsGenresAndFavouritesByTheSettings() throws Exception {
        handOver(LOGGED_IN);
        // A logged-in, active account gets recents, genres 1 and 16, then favourites.
        assertEquals(Arrays.asList("40000", "1", "16", "30000"), children("root"));
        call("AndroidAuto", "updateUserSettings", "[{\"isLoggedIn\":true}]");
        // With only isLoggedIn set, the recents, favourites and genre 16 drop out.
        assertEquals(Collections.singletonList("1"), children("root"));
    }

    @Test
    public void aCategoryOfMoreThanTenChannelsIsSplitIntoTwoPages() throws Exception {
        handOver(LOGGED_IN);
        // Genre 1 lists categories 7, 5 and 8. Category 5 is not in the catalogue and is dropped.
        // Category 7's 12 channels split into pages of 10 and 2, which are 10007 and 12007.
        assertEquals(Arrays.asList("10007", "12007", "10008"), children("1"));
        // Index 1 is the second page, 12007, whose title is the category title plus its page
        // number.
        assertEquals("Piano 2", manager.getLatestContent().getMediaContent("1", false).get(1).getDescription().getTitle());
        assertEquals(Arrays.asList("20001 vip/1", "20002 vip/2", "20003 vip/3", "20004 vip/4", "20005 vip/5", "20006 vip/6",
                "20007 vip/7", "20008 vip/8", "20009 vip/9", "20010 vip/10"), children("10007"));
        assertEquals(Arrays.asList("20011 vip/11", "20012 vip/12"), children("12007"));
    }

    @Test
    public void loggedInUsersGetVipChannelsAndOthersFreeOnes() throws Exception {
        handOver(LOGGED_IN);
        // Category 8 lists 13, 16 and 14. Channel 16 is unknown, and a logged-in user gets only
        // channels with a VIP stream, so only 13 remains.
        assertEquals(Collections.singletonList("20013 vip/13"), children("10008"));
        call("AndroidAuto", "updateUserSettings", "[{}]");
        // Logged out, channel 13's empty free stream drops it and 14 plays its free stream.
        assertEquals(Collections.singletonList("20014 free/14"), children("10008"));
        // Channels 11 and 12 also have empty free streams, which leaves category 7 with 10
        // channels. That fits one page, so 12007 disappears.
        assertEquals(Arrays.asList("10007", "10008"), children("1"));
    }

    @Test
    public void favouritesAndRecentsSkipUnknownChannels() throws Exception {
        handOver(LOGGED_IN);
        // Favourites 14 and 99 give only 14. It is kept here even without a VIP stream, so its URI
        // is null.
        assertEquals(Collections.singletonList("20014 null"), children("30000"));
        // Recents 13 and 98 give only 13, with its VIP stream.
        assertEquals(Collections.singletonList("20013 vip/13"), children("40000"));
    }

    @Test
    public void theCatalogueSurvivesARestart() throws Exception {
        handOver(LOGGED_IN);
        restartContentManager();
        // All 15 channels come back from what the hand-over saved, even though the new manager was
        // never given the catalogue.
        assertEquals(15, manager.getLatestContentSync().getChannels().size());
        assertEquals(Arrays.asList("40000", "1", "16", "30000"), children("root"));
    }

    @Test
    public void loginStateCountsDemoOnlyForLoggedOrDemo() throws Exception {
        assertFalse(AndroidAutoContentManager.isLogged() || AndroidAutoContentManager.isLoggedOrDemo());
        call("AndroidAuto", "updateUserSettings", "[{\"isDemoEnabled\":true}]");
        // The demo flag alone counts for isLoggedOrDemo but not for isLogged.
        assertFalse(AndroidAutoContentManager.isLogged());
        assertTrue(AndroidAutoContentManager.isLoggedOrDemo());
        call("AndroidAuto", "updateUserSettings", "[{\"isLoggedIn\":true}]");
        assertTrue(AndroidAutoContentManager.isLogged());
    }

    @Test
    public void aUsageSessionLastsUntilThirtyIdleMinutesOrALogout() throws Exception {
        UsageSession session = manager.getCurrentUsageSession();
        // Activity inside a session keeps the same session object.
        manager.trackUsageSessionActivity();
        assertSame(session, manager.getCurrentUsageSession());
        // Backdating the last activity by exactly 30 minutes is enough for the next read to start
        // a new session.
        session.setLastActivityAt(System.currentTimeMillis() - 30 * 60 * 1000);
        UsageSession next = manager.getCurrentUsageSession();
        assertNotEquals(session.getId(), next.getId());
        // The empty settings log out and also start a new session.
        call("AndroidAuto", "updateUserSettings", "[{}]");
        assertNotEquals(next.getId(), manager.getCurrentUsageSession().getId());
    }

    @Test
    public void tuneinCacheFindsItemsByContentId() throws Exception {
        manager.setTuneinAnalyticsCache("t1", "45.5", "-73.6", "serial", "1.0");
        AndroidAutoContentManager.TuneinAnalyticsCache cache = manager.getTuneinAnalyticsCache();
        assertEquals("45.5 -73.6", cache.getLatitude() + " " + cache.getLongitude());
        cache.setMedia(new JSONObject("{\"Items\":[{\"GuideId\":\"s123\",\"Index\":0,\"Actions\":{\"Play\":{\"PlayUrl\":\"u1\"}}},"
                + "{\"GuideId\":\"s456\"}]}"), 3);
        AndroidAutoContentManager.TuneinMedia media = cache.getMedia();
        assertEquals(3, media.getListenId());
        assertEquals("u1", media.getItems().get(0).getPlayUrl());
        // An item without Actions.Play.PlayUrl gives a null play URL.
        assertNull(media.getItems().get(1).getPlayUrl());
        // Content id 456 matches GuideId "s456" at index 1. An id that matches nothing gives 0,
        // not null.
        assertEquals(Integer.valueOf(1), media.getItemIndexByContentId(456));
        assertEquals(Integer.valueOf(0), media.getItemIndexByContentId(789));
    }

    @Test
    public void invalidSettingsAreAnErrorAndInvalidCataloguesAreNone() throws Exception {
        // The settings string "{" is not valid JSON and the answer has an ERROR status. Only the
        // status prefix is checked, because the message text varies.
        assertEquals("ERROR", call("AndroidAuto", "updateUserSettings", "[\"{\"]").answer().substring(0, 5));
        handOver(null);
        // After the rejected settings the root shows what a logged-out user sees.
        assertEquals(Collections.singletonList("1"), children("root"));
        // An empty settings object means logged out, with an empty favourites list rather than
        // null.
        assertFalse(new UserSettingsParser().parse("{}").isLoggedIn());
        assertEquals(Collections.emptyList(), new UserSettingsParser().parse("{}").getFavorites());
        // Input that can't be parsed, or genres given as bare numbers, gives null.
        assertNull(new ChannelsContentParser().parse(""));
        assertNull(new ChannelsContentParser().parse("{\"genres\":[1]}"));
        // An empty object parses to empty content, not null.
        assertTrue(new ChannelsContentParser().parse("{}").isEmpty());
        // Channels are keyed by their id as a string.
        assertNotNull(new ChannelsContentParser().parse(catalogue()).getChannelsById().get("15"));
    }
}
