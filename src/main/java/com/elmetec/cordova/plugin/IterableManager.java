/*
 * Holds one process-wide link to the Iterable SDK. initialize must run before
 * registerInboxChangedCallback, because that method reaches the in-app manager through
 * IterableApi.getInstance(). Registration calls only swap the stored callback. The SDK handlers,
 * set up once, read the field each time an event fires, so the newest callback gets every later
 * event. send keeps each callback open, so one JavaScript callback can receive many results.
 */
package com.elmetec.cordova.plugin;

import android.content.Context;
import android.net.Uri;

import com.elmetec.R;
import com.iterable.iterableapi.IterableActionContext;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;
import com.iterable.iterableapi.IterableInAppManager;
import com.iterable.iterableapi.IterableUrlHandler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * The app's one link to the Iterable SDK: it initialises the SDK with the app's API key and sends
 * deep links and inbox changes to the JavaScript callbacks registered last, keeping them for the
 * next event.
 */
public class IterableManager {
    private static IterableManager instance;

    private String apiKey;
    /**
     * volatile because registration calls write these fields and SDK handlers read them, and the
     * two need not run on the same thread.
     */
    private volatile CallbackContext deepLinkCallback;
    private volatile CallbackContext inboxChangedCallback;
    /**
     * Stops a second inbox listener from being added when JavaScript registers again; otherwise
     * every listener would send each update to the callback.
     */
    private boolean listeningToInbox;

    public static synchronized IterableManager getInstance() {
        if (instance == null) {
            instance = new IterableManager();
        }
        return instance;
    }

    /**
     * Reads the key from the string resource iterable_api_key and initialises the SDK with it and
     * with a URL handler that passes links to the deep-link callback. A link arriving while no
     * callback is kept is left to the SDK.
     */
    public void initialize(Context context) {
        apiKey = context.getString(R.string.iterable_api_key);
        IterableConfig config = new IterableConfig.Builder()
                .setUrlHandler(new IterableUrlHandler() {
                    @Override
                    public boolean handleIterableURL(Uri uri, IterableActionContext actionContext) {
                        // Only the link text reaches JavaScript; the action context is not passed
                        // on.
                        return send(deepLinkCallback, new PluginResult(PluginResult.Status.OK, uri.toString()));
                    }
                })
                .build();
        IterableApi.initialize(context, apiKey, config);
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Each later inbox change sends this callback the unread count.
     */
    public boolean registerInboxChangedCallback(CallbackContext callbackContext, Context context) {
        inboxChangedCallback = callbackContext;
        if (!listeningToInbox) {
            listeningToInbox = true;
            IterableApi.getInstance().getInAppManager().addListener(new IterableInAppManager.Listener() {
                @Override
                public void onInboxUpdated() {
                    // The count is read fresh from the in-app manager on each update rather than
                    // tracked here.
                    int unread = IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
                    send(inboxChangedCallback, new PluginResult(PluginResult.Status.OK, unread));
                }
            });
        }
        return true;
    }

    public boolean registerDeepLink(CallbackContext callbackContext) {
        deepLinkCallback = callbackContext;
        return true;
    }

    public void clearDeepLinkListener() {
        // Later links go back to the SDK, because send returns false for a null callback.
        deepLinkCallback = null;
    }

    private static boolean send(CallbackContext callbackContext, PluginResult result) {
        if (callbackContext == null) {
            return false;
        }
        // Marked as kept so that Cordova leaves the JavaScript callback registered for the next
        // result instead of dropping it after this one.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        return true;
    }
}
