/*
 * Base class for Robolectric tests that start MainActivity fully and then call a Cordova plugin's
 * execute method directly. A recording CallbackContext stands where the JavaScript bridge would
 * be. launchApp gives each test a fresh activity and web view, and it must run before call. call
 * looks the plugin up by service name and stores execute's return value in Call.handled. logs
 * reads back the messages Robolectric captured for a log tag.
 */
package com.elmetec;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the app as Android does; plugins are then called as Cordova's PluginManager calls them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MainActivity activity;
    protected CordovaWebView webView;

    @Before
    public void launchApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's first child must be Cordova's engine view, or this cast throws. Its
        // web view owns the plugin manager that call uses.
        webView = ((CordovaWebViewEngine.EngineView) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0)).getCordovaWebView();
    }

    protected Call call(String service, String action, String args) throws JSONException {
        Call call = new Call(webView);
        // Cordova's getPlugin gives null for a service it doesn't know, so a misspelt service name
        // fails here with a NullPointerException.
        call.handled = webView.getPluginManager().getPlugin(service).execute(action, args, call);
        return call;
    }

    /**
     * Returns only the message texts, in the order they were logged.
     */
    protected static List<String> logs(String tag) {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            result.add(item.msg);
        }
        return result;
    }

    /**
     * Keeps every result a plugin sends on this callback.
     */
    protected static class Call extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean handled;

        Call(CordovaWebView webView) {
            super("test", webView);
        }

        /**
         * Cordova's success and error helpers route through this method. Overriding it keeps every
         * result in the list and never passes it to the web view.
         */
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /**
         * The last result as "STATUS message", "none" before any.
         */
        public String answer() {
            if (results.isEmpty()) {
                return "none";
            }
            PluginResult last = results.get(results.size() - 1);
            // The status ordinal maps to its enum name, so status 1 reads "OK". For strings,
            // getStrMessage avoids the quotes that getMessage adds, so "played" gives "OK played".
            // Other types use getMessage's JSON text, so an int 3 gives "OK 3".
            return PluginResult.Status.values()[last.getStatus()] + " "
                    + (last.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? last.getStrMessage() : last.getMessage());
        }
    }
}
