/*
 * Only logs each call, where the Singular SDK reports events and revenue to Singular's servers.
 */
package com.singular.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Singular SDK, an attribution and ad-measurement service that the registries
 * don't serve: it only logs each event it is given, with all its values, under the tag "Singular".
 */
public class Singular {
    private static final String TAG = "Singular";

    public static void eventJSON(String name, JSONObject args) {
        Log.i(TAG, "event " + name + " " + args);
    }

    public static void revenue(String currency, double amount, String productSKU, String productName,
            String productCategory, int productQuantity, double productPrice) {
        Log.i(TAG, "revenue " + amount + " " + currency + " sku=" + productSKU + " name=" + productName
                + " category=" + productCategory + " quantity=" + productQuantity + " price=" + productPrice);
    }
}
