/*
 * Forwards event and revenue calls from a Cordova app's JavaScript to the Singular SDK. execute
 * matches the action, the handler checks the JSON arguments, calls Singular.eventJSON or
 * Singular.revenue, and answers through the CallbackContext with OK or ERROR. Unknown actions
 * return false, and no state is kept between calls.
 */
package com.elmetec.cordova.plugin;

import com.singular.sdk.Singular;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingularPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		if ("logEvent".equals(action)) {
			return logEvent(args, callbackContext);
		} else if ("logRevenue".equals(action)) {
			return logRevenue(args, callbackContext);
		}
		
		return false;
	}
	
	private boolean logEvent(JSONArray args, CallbackContext callbackContext) {
		String eventName = null;
		JSONObject eventParamsJson = null;

		try {
			eventName = args.getString(0);

			// A JSON null second argument equals null in org.json, so it and a missing one both
			// leave the params null; a non-object value throws.
			if(args.length() > 1 && !args.get(1).equals(null)){
				eventParamsJson = args.getJSONObject(1);
			}

			// Whitespace-only names such as " " are rejected before anything reaches Singular.
			if (eventName == null || eventName.trim().length() == 0) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "No 'eventName' found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}
			
			// Reached only with a non-blank name; the params may still be null here.
			Singular.eventJSON(eventName, eventParamsJson);
			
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
			
			// currency, productSKU, productName, price and productCategory must all be present, or
			// getString/getDouble throw and ERROR is sent.
			if(args.length() > 0 && !args.get(0).equals(null)){
				JSONObject eventParamsJson =  args.getJSONObject(0);
				
				currency = eventParamsJson.getString("currency");
				productSKU = eventParamsJson.getString("productSKU");
				productName = eventParamsJson.getString("productName");
				price = eventParamsJson.getDouble("price");
				productCategory = eventParamsJson.getString("productCategory");
			}
			else
			{
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "No eventParams found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}
			
			// A blank currency such as " " is rejected with the missing-params message, before
			// Singular is called.
			if(currency == null || currency.trim().length() == 0){
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "No eventParams found or its empty");
				callbackContext.sendPluginResult(pluginResult);
				return true;
			}
			
			// The same price fills both amount arguments, with the quantity fixed at 1; for
			// {"price":4.5} both values are 4.5.
			Singular.revenue(currency, price, productSKU, productName, productCategory, 1, price);
			
			// The OK message is the fixed string "revenue", not any of the field values.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "revenue");
			callbackContext.sendPluginResult(pluginResult);

		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}

		return true;
	}


}
