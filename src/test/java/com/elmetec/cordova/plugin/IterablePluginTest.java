/*
 * Drives IterablePlugin through AppTestCase.call and checks each action in three ways: its answer,
 * the state of the shared IterableApi instance, and the lines logged under the tag "Iterable".
 * Inbox actions are checked through the Intents the activity starts. Callback actions are checked
 * by making the SDK fire and then reading the results kept on the registering Call.
 */
package com.elmetec.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elmetec.AppTestCase;
import com.elmetec.MainActivity;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppManager;
import com.iterable.iterableapi.ui.inbox.IterableInboxActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IterablePluginTest extends AppTestCase {
    /**
     * Messages received on this manager reach the inbox callback that the plugin registered, as
     * the unread-count test shows.
     */
    private final IterableInAppManager inApp = IterableApi.getInstance().getInAppManager();

    private Intent showInbox(String args) throws Exception {
        assertEquals("OK OK", call("IterablePlugin", "showInbox", args).answer());
        // Pops the next Intent the activity started. It is null if the plugin started none, and
        // the caller's next use of it then fails.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logEventAndLogRevenueAnswerAndRejectBlanks() throws Exception {
        String revenue = "{\"currency\":\"EUR\",\"productSKU\":\"s\",\"productName\":\"n\",\"price\":1,\"productCategory\":\"c\"}";
        // On success the plugin echoes the event name as the answer.
        assertEquals("OK played", call("IterablePlugin", "logEvent", "[\"played\",{\"channel\":42}]").answer());
        assertEquals("ERROR No 'eventName' found or its empty", call("IterablePlugin", "logEvent", "[\"\"]").answer());
        assertEquals("OK revenue", call("IterablePlugin", "logRevenue", "[" + revenue + "]").answer());
        assertEquals("ERROR No eventParams found or its empty", call("IterablePlugin", "logRevenue", "[null]").answer());
        // Replacing "EUR" with nothing leaves an empty currency, which is rejected with the same
        // error as a null parameter object.
        assertEquals("ERROR No eventParams found or its empty",
                call("IterablePlugin", "logRevenue", "[" + revenue.replace("EUR", "") + "]").answer());
    }

    @Test
    public void setUserEmailRegistersPushAndAnEmptyOneLogsOut() throws Exception {
        assertEquals("OK OK", call("IterablePlugin", "setUserEmail", "[\"ann@example.com\"]").answer());
        assertEquals("OK OK", call("IterablePlugin", "setUserEmail", "[\"\"]").answer());
        // subList(1, 5) skips the first Iterable log line, which is written before any call. An
        // empty email disables push for the old user before it logs out as "email null".
        assertEquals(Arrays.asList("email ann@example.com", "push registered for ann@example.com",
                "push disabled for ann@example.com", "email null"), logs("Iterable").subList(1, 5));
    }

    @Test
    public void setUserIdRegistersPushAndAnEmptyOneLeavesPush() throws Exception {
        call("IterablePlugin", "setUserId", "[\"user-7\"]");
        call("IterablePlugin", "setUserId", "[\"\"]");
        assertEquals("OK OK", call("IterablePlugin", "disablePush", "[]").answer());
        // An empty id logs out at once, but push stays registered to user-7. IterableApi keeps the
        // push user apart from the user id until disablePush clears it.
        assertEquals(Arrays.asList("user id user-7", "push registered for user-7", "user id null",
                "push disabled for user-7"), logs("Iterable").subList(1, 5));
    }

    @Test
    public void showInboxPassesTheTitlesGiven() throws Exception {
        Intent both = showInbox("[\"My inbox\",\"Nothing yet\"]");
        assertEquals(IterableInboxActivity.class.getName(), both.getComponent().getClassName());
        assertEquals("Nothing yet", both.getStringExtra("noMessagesTitle"));
        // With one title, only activityTitle is set.
        assertEquals("My inbox", showInbox("[\"My inbox\"]").getStringExtra("activityTitle"));
        Intent none = showInbox("[]");
        // With no titles the Intent carries no extras at all.
        assertNull(none.getExtras());
        // Building the inbox activity from that Intent runs its onCreate, which falls back to the
        // title "Inbox".
        assertEquals("Inbox", Robolectric.buildActivity(IterableInboxActivity.class, none).setup().get().getTitle());
    }

    @Test
    public void closeInboxBringsMainActivityBack() throws Exception {
        assertEquals("OK OK", call("IterablePlugin", "closeInbox", "[]").answer());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // These flags bring back the existing MainActivity and clear the inbox screen above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                intent.getFlags());
    }

    @Test
    public void inboxChangesReachTheCallbackWithTheUnreadCount() throws Exception {
        // The baseline is read rather than assumed to be zero, so messages already in the inbox
        // don't break the count.
        int unread = inApp.getUnreadInboxMessagesCount();
        assertEquals("OK " + unread, call("IterablePlugin", "getUnreadInboxMessagesCount", "[]").answer());
        Call changes = call("IterablePlugin", "registerInboxChangedCallback", "[]");
        assertTrue(changes.handled);
        inApp.receiveMessage("Welcome");
        assertEquals("OK " + (unread + 1), changes.answer());
        // keepCallback tells Cordova to leave the JavaScript callback registered, so later changes
        // can reach it too.
        assertTrue(changes.results.get(0).getKeepCallback());
        assertEquals("OK " + (unread + 1), call("IterablePlugin", "getUnreadInboxMessagesCount", "[]").answer());
    }

    @Test
    public void deepLinksReachTheCallbackUntilCleared() throws Exception {
        Call links = call("IterablePlugin", "registerDeepLink", "[]");
        // true means the URL handler that the app passed in IterableConfig at initialize took the
        // link. The plugin then forwards the link as a result.
        assertTrue(IterableApi.getInstance().handleAppLink("https://example.com/channel/42"));
        assertEquals("OK https://example.com/channel/42", links.answer());
        assertTrue(links.results.get(0).getKeepCallback());
        assertEquals("OK OK", call("IterablePlugin", "clearDeepLinkListener", "[]").answer());
        assertFalse(IterableApi.getInstance().handleAppLink("https://example.com/channel/43"));
        // After clearing, the handler declines the link and no second result arrives.
        assertEquals(1, links.results.size());
    }

    @Test
    public void getApiKeyGivesTheKeyFromResources() throws Exception {
        // The answer is the key string as read from the app's resources.
        assertEquals("OK ITERABLE_API_KEY", call("IterablePlugin", "getApiKey", "[]").answer());
    }

    @Test
    public void pausedAutoDisplayHoldsMessagesUntilEnabled() throws Exception {
        // While auto-display is paused, the message is queued and only logged as waiting.
        call("IterablePlugin", "disableInAppAutoDisplay", "[]");
        inApp.receiveMessage("Later");
        assertFalse(logs("Iterable").contains("message displayed: Later"));
        assertEquals("OK OK", call("IterablePlugin", "enableInAppAutoDisplay", "[]").answer());
        // Resuming display drains the queue, so the held message is logged as displayed.
        assertTrue(logs("Iterable").contains("message displayed: Later"));
    }

    @Test
    public void anUnknownActionIsNotHandled() throws Exception {
        // execute returning false is Cordova's signal for an unknown action. Here no result is
        // sent at all.
        assertFalse(call("IterablePlugin", "setUp", "[]").handled);
    }
}
