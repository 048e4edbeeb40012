/*
 * Tracks one period of use by the time of its last activity, which updateLastActivityAt moves to
 * the present.
 */
package org.apache.cordova.media.auto.model;

/**
 * One period of use. It stays active while its last activity is less than 30 minutes old.
 */
public class UsageSession {
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private static final long MAX_IDLE_MILLIS = 30 * 60 * 1000;

    private String id;
    private long createdAt;
    private long lastActivityAt;

    public boolean isActive() {
        // The test is strictly less than: activity 29 minutes ago is active, but exactly 30
        // minutes ago is not; a lastActivityAt left at 0 is never active.
        return System.currentTimeMillis() - lastActivityAt < MAX_IDLE_MILLIS;
    }

    public void updateLastActivityAt() {
        lastActivityAt = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastActivityAt(long lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }
}
