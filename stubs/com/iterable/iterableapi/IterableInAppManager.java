/*
 * Keeps messages as bare titles in memory, where the SDK syncs full messages from Iterable's
 * servers.
 */
package com.iterable.iterableapi;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Iterable SDK's in-app messages (see IterableApi). A message that arrives is
 * put in the inbox, unread, and displayed at once unless auto-display is paused; then it waits
 * until display resumes. Nothing the app calls reads a message, so every inbox message is unread.
 */
public class IterableInAppManager {

    public interface Listener {
        void onInboxUpdated();
    }

    private final List<String> inbox = new ArrayList<>();
    private final List<String> waiting = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean autoDisplayPaused;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setAutoDisplayPaused(boolean paused) {
        autoDisplayPaused = paused;
        Log.i(IterableApi.TAG, "in-app auto-display " + (paused ? "paused" : "resumed"));
        while (!autoDisplayPaused && !waiting.isEmpty()) {
            display(waiting.remove(0));
        }
    }

    /**
     * Counts every inbox message, since nothing here marks one read as the SDK does.
     */
    public int getUnreadInboxMessagesCount() {
        return inbox.size();
    }

    public List<String> getInboxMessageTitles() {
        return new ArrayList<>(inbox);
    }

    /**
     * A message arrives from Iterable's servers.
     */
    public void receiveMessage(String title) {
        inbox.add(title);
        Log.i(IterableApi.TAG, "message arrived: " + title);
        if (autoDisplayPaused) {
            waiting.add(title);
            Log.i(IterableApi.TAG, "message waits, auto-display paused: " + title);
        } else {
            display(title);
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onInboxUpdated();
        }
    }

    private void display(String title) {
        Log.i(IterableApi.TAG, "message displayed: " + title);
    }
}
