/*
 * Keeps the user, push registration and config in memory and only logs each step, where the
 * Iterable SDK sends them to Iterable's servers.
 */
package com.iterable.iterableapi;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the Iterable SDK, which the registries don't serve: it keeps the user's identity,
 * push registration and in-app messages in memory, and logs each step under the tag "Iterable".
 */
public class IterableApi {
    static final String TAG = "Iterable";

    private static final IterableApi sharedInstance = new IterableApi();

    private final IterableInAppManager inAppManager = new IterableInAppManager();
    private IterableConfig config;
    private String email;
    private String userId;
    private String pushUser;

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sharedInstance.config = config;
        Log.i(TAG, "initialized with API key " + apiKey);
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }

    /**
     * The user is known by email or by user id, never both; null logs out.
     */
    public void setEmail(String email) {
        this.email = email;
        this.userId = null;
        Log.i(TAG, "email " + email);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        this.email = null;
        Log.i(TAG, "user id " + userId);
    }

    /**
     * Registers this device's push token for the current user.
     */
    public void registerForPush() {
        pushUser = email != null ? email : userId;
        Log.i(TAG, pushUser == null ? "push not registered: no user" : "push registered for " + pushUser);
    }

    public void disablePush() {
        Log.i(TAG, pushUser == null ? "push not registered" : "push disabled for " + pushUser);
        pushUser = null;
    }

    /**
     * The user opened a link from a message: it goes to the config's URL handler. Returns whether
     * the handler took it.
     */
    public boolean handleAppLink(String uri) {
        boolean handled = config != null && config.urlHandler != null
                && config.urlHandler.handleIterableURL(Uri.parse(uri), new IterableActionContext());
        Log.i(TAG, "link " + uri + (handled ? " handled" : " not handled"));
        return handled;
    }
}
