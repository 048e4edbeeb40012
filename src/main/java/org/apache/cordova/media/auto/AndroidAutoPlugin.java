/*
 * Cordova plugin that passes its first argument, as JSON text, to the content manager and answers
 * success once the manager has accepted it.
 */
package org.apache.cordova.media.auto;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hands the channel catalogue and the user settings from JavaScript to the content manager that
 * serves Android Auto. Each takes its JSON as a string or an object.
 */
public class AndroidAutoPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        AndroidAutoContentManager manager = AndroidAutoContentManager.getInstance();
        if ("updateChannelsList".equals(action)) {
            // toString passes a string through unchanged and turns a JSONObject into its JSON
            // text; a missing argument makes args.get throw JSONException.
            manager.updateChannelsList(cordova.getContext(), args.get(0).toString());
        } else if ("updateUserSettings".equals(action)) {
            try {
                manager.updateUserSettings(cordova.getContext(), args.get(0).toString());
            } catch (IllegalArgumentException e) {
                callbackContext.error(e.getMessage());
                // Returning true marks the action as handled, so Cordova reports only this error.
                return true;
            }
        } else {
            return false;
        }
        callbackContext.success();
        return true;
    }
}
