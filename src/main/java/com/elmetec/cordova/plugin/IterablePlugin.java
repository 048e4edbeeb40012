/*
 * Bridges JavaScript calls from a Cordova app to the Iterable SDK on Android. execute matches the
 * action string and hands the arguments to one private handler, most of which call IterableApi or
 * the shared IterableManager, then answer through the CallbackContext with OK or ERROR. The static
 * bridge is set in initialize, so the handlers that use it (API key, deep links, inbox-changed
 * callback) depend on Cordova having initialized the plugin first. The inbox opens as
 * IterableInboxActivity and is closed by bringing MainActivity back to the front.
 */
package com.elmetec.cordova.plugin;

import android.content.Context;
import android.content.Intent;

import com.elmetec.MainActivity;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.ui.inbox.IterableInboxActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IterablePlugin extends CordovaPlugin {

	/**
	 * Static, so one IterableManager reference is shared by every instance of this plugin; it
	 * stays null until initialize runs.
	 */
	private static IterableManager bridge;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		if ("logEvent".equals(action)) {
			return logEvent(args, callbackContext);
		} else if ("logRevenue".equals(action)) {
			return logRevenue(args, callbackContext);
		} else if ("setUserId".equals(action)) {
			return setUserId(args, callbackContext);
		} else if ("setUserEmail".equals(action)) {
			return setUserEmail(args, callbackContext);
		} else if ("disablePush".equals(action)) {
			return disablePush(callbackContext);
		} else if ("showInbox".equals(action)) {
			return showInbox(args, callbackContext);
		} else if ("closeInbox".equals(action)) {
			return closeInbox(callbackContext);
		} else if ("getUnreadInboxMessagesCount".equals(action)) {
			return getUnreadInboxMessagesCount(callbackContext);
		} else if ("getApiKey".equals(action)) {
			return getApiKey(callbackContext);
		} else if ("registerInboxChangedCallback".equals(action)) {
			return registerInboxChangedCallback(callbackContext);
		} else if ("registerDeepLink".equals(action)) {
			return registerDeepLink(callbackContext);
		} else if ("clearDeepLinkListener".equals(action)) {
			return clearDeepLinkListener(callbackContext);
		} else if ("enableInAppAutoDisplay".equals(action)) {
			return enableInAppAutoDisplay(callbackContext);
		} else if ("disableInAppAutoDisplay".equals(action)) {
			return disableInAppAutoDisplay(callbackContext);
		}

		// Returning false tells Cordova the action is not handled here, so the JavaScript caller
		// gets an error instead of a result.
		return false;
	}

	private boolean clearDeepLinkListener(CallbackContext callbackContext) {
		bridge.clearDeepLinkListener();
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean closeInbox(CallbackContext callbackContext) {
		Intent i = new Intent(this.cordova.getContext(), MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and finishes the activities
		// above it, such as an open inbox, instead of stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// resolveActivity returns null when no component matches; then nothing is started, but OK
		// is still sent below.
		if (i.resolveActivity(this.cordova.getContext().getPackageManager()) != null) {
			this.cordova.getContext().startActivity(i);
		}
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		// keepCallback false closes the JavaScript callback after this single result.
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean disableInAppAutoDisplay(CallbackContext callbackContext) {
		// true pauses automatic display of in-app messages; enableInAppAutoDisplay undoes it by
		// passing false.
		IterableApi.getInstance().getInAppManager().setAutoDisplayPaused(true);

		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean disablePush(CallbackContext callbackContext) {
		IterableApi.getInstance().disablePush();

		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean enableInAppAutoDisplay(CallbackContext callbackContext) {
		IterableApi.getInstance().getInAppManager().setAutoDisplayPaused(false);

		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean getApiKey(final CallbackContext callbackContext) {
		String apikey = bridge.getApiKey();
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, apikey);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean getUnreadInboxMessagesCount(CallbackContext callbackContext) {
		// The count comes straight from the SDK's in-app manager and reaches JavaScript as a
		// number.
		int unreadMessagesCount = IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, unreadMessagesCount);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean registerInboxChangedCallback(CallbackContext callbackContext) {
		// The callback context goes to the bridge with the Android context, and the bridge's
		// boolean becomes this action's return value to Cordova.
		return bridge.registerInboxChangedCallback(callbackContext, this.cordova.getContext());
	}

	private boolean setUserEmail(JSONArray args, CallbackContext callbackContext) {
		// A missing argument throws JSONException, which is printed and sent as ERROR.
		try {
			String email = args.getString(0);

			// An empty email signs the user out: push is disabled while the current email is still
			// set, and only then is the email cleared. For example, setUserEmail("") does both and
			// sends OK with no message.
			if (email == null || email.length() == 0) {
				IterableApi.getInstance().disablePush();
				IterableApi.getInstance().setEmail(null);

				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));

				return true;
			}

			IterableApi.getInstance().setEmail(email);

			// registerForPush follows setEmail, so registration runs with the new email already in
			// place.
			IterableApi.getInstance().registerForPush();

			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);

		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}

		return true;
	}

	private boolean setUserId(JSONArray args, CallbackContext callbackContext) {
		try {
			String userId = args.getString(0);

			// Unlike setUserEmail, an empty id only clears the user id and leaves push
			// registration untouched.
			if (userId == null || userId.length() == 0) {
				IterableApi.getInstance().setUserId(null);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));

				return true;
			}

			IterableApi.getInstance().setUserId(userId);

			IterableApi.getInstance().registerForPush();

			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}

		return true;
	}

	private boolean showInbox(JSONArray args, CallbackContext callbackContext) {
		String activityTitle = null;
		String noMessagesTitle = null;
		try {
			// A missing title throws here and is only printed, so whatever was read before stays.
			// For example, ["Inbox"] sets activityTitle, fails on index 1, and the inbox opens
			// with only the title extra.
			activityTitle = args.getString(0);
			noMessagesTitle = args.getString(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(this.cordova.getContext(), IterableInboxActivity.class);

		// Empty strings count as absent, so no extra is added for them.
		if (activityTitle != null && activityTitle.length() > 0) {
			i.putExtra("activityTitle", activityTitle);
		}

		if (noMessagesTitle != null && noMessagesTitle.length() > 0) {
			i.putExtra("noMessagesTitle", noMessagesTitle);
		}
		// OK is sent as soon as the activity is started, not when the inbox is shown or closed.
		this.cordova.getContext().startActivity(i);

		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	private boolean logEvent(JSONArray args, CallbackContext callbackContext) {
		String eventName = null;
		JSONObject eventParamsJson = null;

		try {
			eventName = args.getString(0);

			// In org.json, JSONObject.NULL equals null, so a JSON null second argument leaves the
			// params null instead of throwing in getJSONObject; a non-object value there still
			// throws.
			if (args.length() > 1 && !args.get(1).equals(null)) {
				eventParamsJson = args.getJSONObject(1);
			}

			// The name is checked only after the params are read, so a bad params value reports
			// its JSONException message instead of this one. A whitespace-only name such as " "
			// also fails here.
			if (eventName == null || eventName.trim().length() == 0) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,
						"No 'eventName' found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}
			// The event name is echoed back as the OK message.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, eventName);
			callbackContext.sendPluginResult(pluginResult);

		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}

		return true;
	}

	private boolean logRevenue(JSONArray args, CallbackContext callbackContext) {
		String currency = null;
		String productSKU = null;
		Double price = null;
		String productName = null;
		String productCategory = null;

		try {

			// All five fields are required. A missing one throws JSONException, which is printed
			// and sent as ERROR.
			if (args.length() > 0 && !args.get(0).equals(null)) {
				JSONObject eventParamsJson = args.getJSONObject(0);

				// Fields are read in this order, so the first missing one decides which exception
				// message is sent to JavaScript.
				currency = eventParamsJson.getString("currency");
				productSKU = eventParamsJson.getString("productSKU");
				productName = eventParamsJson.getString("productName");
				// getDouble also accepts a numeric string; for example "9.99" becomes 9.99.
				price = eventParamsJson.getDouble("price");
				productCategory = eventParamsJson.getString("productCategory");
			} else {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,
						"No eventParams found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}

			// Reached only when all five fields were found; this rejects a blank currency such as
			// " " with the same message used for missing params.
			if (currency == null || currency.trim().length() == 0) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,
						"No eventParams found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}

			// The OK message is the fixed string "revenue", not any of the field values.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "revenue");
			callbackContext.sendPluginResult(pluginResult);

		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}

		return true;
	}

	private boolean registerDeepLink(CallbackContext callbackContext) {
		return bridge.registerDeepLink(callbackContext);
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// super.initialize must run first because it sets this.cordova, which the handlers use to
		// get the Context.
		super.initialize(cordova, webView);

		// getInstance runs on every plugin initialization and its result replaces the static
		// field; bridge.initialize then receives the app Context.
		bridge = IterableManager.getInstance();

		Context context = cordova.getContext();
		bridge.initialize(context);
	}
}
