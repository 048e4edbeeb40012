/*
 * Runs the real MainActivity and plugins from a script of calls under Robolectric, doing the web
 * page's side itself. It first obtains Cordova's bridge secret and native interface. Then, for
 * each script line, it issues the call, idles the main looper, and prints in a fixed order: queued
 * plugin results, new log lines for the watched tags, then activities that were started. The
 * fields carry state across lines: callback names, the screen stack, subscriptions and the log
 * position.
 */
package com.elmetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import com.iterable.iterableapi.IterableApi;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.apache.cordova.media.auto.AndroidAutoContentManager;
import org.apache.cordova.media.auto.AndroidAutoService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: launches CalmApplication and MainActivity under Robolectric, then does
 * JavaScript's part and no more. Each line of the calls file (-Dcalls=FILE, else
 * src/start/calls.txt) is one call:
 * <ul>
 * <li>{@code Service action [json args]}: sent through Cordova's bridge as cordova.exec does;</li>
 * <li>{@code browse ID} ({@code browse root} for the root) and {@code search TEXT}: asked the way
 * Android Auto asks, through a MediaBrowserCompat connected to the app's browse service;</li>
 * <li>{@code iterable-message TITLE} and {@code iterable-link URL}: a message arrives in the
 * Iterable inbox, or the user opens a link from a message.</li>
 * </ul>
 * It prints every result that comes back, later ones on kept callbacks too, the stand-ins' log
 * lines, and what a screen that a plugin opened shows. {@code #} starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] LOG_TAGS = {"Iterable", "Singular"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each callback id made by exec to service.action, so results print under the call that
     * caused them.
     */
    private final Map<String, String> callbackNames = new HashMap<>();
    /**
     * Activities in launch order, with the last one on top; showStartedScreens pushes and pops
     * them.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Parent ids already subscribed once, so a repeated browse knows to unsubscribe first.
     */
    private final Set<String> subscribed = new HashSet<>();
    private ExposedJsApi bridge;
    /**
     * Cordova's bridge secret, which every exec and retrieveJsMessages call must carry.
     */
    private int secret;
    private int nextCallbackId = 1;
    /**
     * How many ShadowLog entries have already been looked at, so each one is printed only once.
     */
    private int logsShown;
    private MediaBrowserCompat browser;

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.add(main);
        // Cordova's web view is the first child of the activity's content view.
        WebView view = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // Cordova's bridge answers a prompt whose default value starts with gap_init: by returning
        // its secret.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://localhost/index.html", "",
                "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        // The object Cordova exposes to the page as _cordovaNative; exec reaches the plugins
        // through it.
        bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        System.out.println("MainActivity started");

        String file = System.getProperty("calls", "src/start/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three words so the JSON arguments keep their spaces; for
            // example, AndroidAuto updateUserSettings {"isLoggedIn": true} gives a service, an
            // action and the whole JSON.
            String[] words = line.split("\\s+", 3);
            String rest = line.substring(words[0].length()).trim();
            if (words[0].equals("browse")) {
                // root maps to whatever id onGetRoot returned; any other text is used as the media
                // id itself, as in browse 10012.
                String parentId = rest.equals("root") ? browser().getRoot() : rest;
                if (!subscribed.add(parentId)) {
                    // Dropping the earlier subscription lets the new Subscription get a fresh load
                    // of the node.
                    browser().unsubscribe(parentId);
                }
                browser().subscribe(parentId, new Subscription(rest));
            } else if (words[0].equals("search")) {
                browser().search(rest, null, new MediaBrowserCompat.SearchCallback() {
                    @Override
                    public void onSearchResult(String query, Bundle extras, List<MediaItem> items) {
                        printItems("search " + query, items);
                    }
                });
            } else if (words[0].equals("iterable-message")) {
                IterableApi.getInstance().getInAppManager().receiveMessage(rest);
            } else if (words[0].equals("iterable-link")) {
                IterableApi.getInstance().handleAppLink(rest);
            } else if (words.length < 2) {
                System.out.println("  a call needs a service and an action");
            } else {
                exec(words[0], words[1], words.length > 2 ? words[2] : "[]");
            }
            // Runs work posted to the main thread, such as browse replies and plugin results,
            // before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();
            printResults(null);
            printLogs();
            showStartedScreens();
        }
    }

    private void exec(String service, String action, String args) throws Exception {
        // The counter is shared by all services, so the second call, whatever its service, gets an
        // id ending in 2.
        String callbackId = service + nextCallbackId++;
        callbackNames.put(callbackId, service + "." + action);
        // The stored catalogue before the call, used to detect when the new one has been stored.
        String before = catalogue();
        // exec can return queued messages directly; printResults then drains the rest of the
        // queue.
        printResults(bridge.exec(secret, service, action, callbackId, args));
        if (service.equals("AndroidAuto") && action.equals("updateChannelsList")) {
            // The catalogue is parsed on a worker thread and published on the main looper.
            for (int i = 0; i < 200 && before.equals(catalogue()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(before.equals(catalogue()) ? "  catalogue not taken" : "  catalogue published");
        }
    }

    private String catalogue() {
        return app.getSharedPreferences(AndroidAutoContentManager.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AndroidAutoContentManager.CHANNELS_LIST_KEY, "");
    }

    /**
     * Prints the results in Cordova's message queue, as its JavaScript side would read them.
     */
    private void printResults(String messages) throws Exception {
        while (true) {
            if (messages == null || messages.isEmpty()) {
                // The queue is asked only once the given messages are used up, and the loop ends
                // when it returns nothing.
                messages = bridge.retrieveJsMessages(secret, false);
                if (messages == null || messages.isEmpty()) {
                    return;
                }
            }
            int at = 0;
            // Each message is its length, a space, then that many characters; a * ends this batch,
            // after which the queue is asked again. For example, 18 S01 AndroidAuto1 N holds one
            // message of 18 characters.
            while (at < messages.length() && messages.charAt(at) != '*') {
                int space = messages.indexOf(' ', at);
                int length = Integer.parseInt(messages.substring(at, space));
                printMessage(messages.substring(space + 1, space + 1 + length));
                at = space + 1 + length;
            }
            messages = null;
        }
    }

    private void printMessage(String message) {
        // J messages are JavaScript for the page to run and have no callback id.
        if (message.startsWith("J")) {
            System.out.println("  js: " + message.substring(1));
            return;
        }
        // After the S or F first character, a 1 means keepCallback; next come the status ordinal
        // up to the first space, then the callback id, then the encoded value. For example, S01
        // AndroidAuto1 N is not kept, has status values()[1] and prints null.
        boolean kept = message.charAt(1) == '1';
        int statusEnd = message.indexOf(' ');
        int idEnd = message.indexOf(' ', statusEnd + 1);
        PluginResult.Status status = PluginResult.Status.values()[Integer.parseInt(message.substring(2, statusEnd))];
        String callbackId = message.substring(statusEnd + 1, idEnd);
        String value = message.substring(idEnd + 1);
        // The first character names the type: s for string, n for number, T and F for booleans, N
        // for null; any other value prints as it stands.
        switch (value.isEmpty() ? ' ' : value.charAt(0)) {
            case 's': value = '"' + value.substring(1) + '"'; break;
            case 'n': value = value.substring(1); break;
            case 'T': value = "true"; break;
            case 'F': value = "false"; break;
            case 'N': value = "null"; break;
            default: break;
        }
        System.out.println("  " + callbackNames.get(callbackId) + " " + status + " " + value + (kept ? " (callback kept)" : ""));
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            for (String tag : LOG_TAGS) {
                if (tag.equals(item.tag)) {
                    System.out.println("  [" + tag + "] " + item.msg);
                }
            }
        }
    }

    /**
     * Launches each activity that was started as Android would: CLEAR_TOP on a running activity
     * finishes the screens above it.
     */
    private void showStartedScreens() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            // Searches from the top of the stack for a running instance of the started class.
            int top = screens.size() - 1;
            while (top >= 0 && screens.get(top).getClass() != target) {
                top--;
            }
            // Without CLEAR_TOP, or with no running instance, a new activity is always built and
            // pushed, even if one of that class is already open.
            if (top >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (screens.size() > top + 1) {
                    screens.remove(screens.size() - 1).finish();
                }
                System.out.println("  back to " + target.getSimpleName());
                continue;
            }
            Activity screen = Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup().get();
            screens.add(screen);
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("  screen " + target.getSimpleName() + ": " + String.join(" | ", texts));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Connects to the browse service as Android Auto does, on first use.
     */
    private MediaBrowserCompat browser() {
        if (browser == null) {
            // Built and created by Robolectric, so its onCreate has already registered the logout
            // callback.
            AndroidAutoService service = Robolectric.buildService(AndroidAutoService.class).create().get();
            ComponentName component = new ComponentName(app, AndroidAutoService.class);
            // Makes bindService for this component return the service's own binder, which is how
            // MediaBrowserCompat reaches it.
            shadowOf(app).setComponentNameAndServiceForBindService(component,
                    service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
            browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
            browser.connect();
            // The connection completes on the main looper, so idling here makes getRoot usable at
            // once.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return browser;
    }

    private static void printItems(String heading, List<MediaItem> items) {
        System.out.println("  " + heading + ": " + items.size() + " items");
        for (MediaItem item : items) {
            System.out.println("    " + item.getMediaId() + " " + item.getDescription().getTitle() + " "
                    + (item.isBrowsable() ? "browsable" : "playable")
                    + (item.getDescription().getMediaUri() != null ? " " + item.getDescription().getMediaUri() : ""));
        }
    }

    /**
     * Prints a node's children, and again whenever the service says they changed.
     */
    private static class Subscription extends MediaBrowserCompat.SubscriptionCallback {
        private final String name;

        Subscription(String name) {
            this.name = name;
        }

        @Override
        public void onChildrenLoaded(String parentId, List<MediaItem> children) {
            // name is the text from the script line, so browse root prints as root rather than the
            // real root id.
            printItems("browse " + name, children);
        }

        @Override
        public void onError(String parentId) {
            System.out.println("  browse " + name + ": error");
        }
    }
}
