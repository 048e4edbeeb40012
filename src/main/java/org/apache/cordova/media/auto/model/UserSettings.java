/*
 * Holds the user state that UserSettingsParser reads from JavaScript's JSON; the browse service
 * reads getIsActiveAccountOrLogged from it to choose VIP or free streams for search results.
 */
package org.apache.cordova.media.auto.model;

import java.util.List;

/**
 * The user's state as the app hands it over: login, demo, account, favourite and recent channel
 * ids, and location.
 */
public class UserSettings {
    private boolean isLoggedIn;
    private boolean isDemoEnabled;
    private boolean isActiveAccount;
    /**
     * Channel ids are kept as strings, as the parser reads them; after parsing, both lists are
     * empty rather than null when their key is missing.
     */
    private List<String> favorites;
    private List<String> recents;
    /**
     * Kept as the JSON text, or null when missing; nothing here parses them as numbers.
     */
    private String lat;
    private String lon;

    public boolean getIsActiveAccountOrLogged() {
        // Either flag alone is enough; for example, a logged-in user with an inactive account
        // still gets VIP streams.
        return isActiveAccount || isLoggedIn;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean getIsDemoEnabled() {
        return isDemoEnabled;
    }

    public boolean getIsActiveAccount() {
        return isActiveAccount;
    }

    public List<String> getFavorites() {
        return favorites;
    }

    public List<String> getRecents() {
        return recents;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public void setIsDemoEnabled(boolean isDemoEnabled) {
        this.isDemoEnabled = isDemoEnabled;
    }

    public void setIsActiveAccount(boolean isActiveAccount) {
        this.isActiveAccount = isActiveAccount;
    }

    public void setFavorites(List<String> favorites) {
        this.favorites = favorites;
    }

    public void setRecents(List<String> recents) {
        this.recents = recents;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
