/*
 * Opens Cordova's web view on the app's configured start page.
 */
package com.elmetec;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher activity: Cordova's web view with the app's start page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is filled in by super.onCreate, so that call must come first.
        loadUrl(launchUrl);
    }
}
