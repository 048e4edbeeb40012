/*
 * Shows the title and message titles as plain text rows, where the SDK's inbox lists messages that
 * open when tapped.
 */
package com.iterable.iterableapi.ui.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iterable.iterableapi.IterableApi;

import java.util.List;

/**
 * Stand-in for the Iterable SDK's inbox screen (see IterableApi): the title, then the inbox's
 * message titles, or the no-messages text when there are none.
 */
public class IterableInboxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("activityTitle");
        String noMessagesTitle = getIntent().getStringExtra("noMessagesTitle");
        setTitle(title != null ? title : "Inbox");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addText(layout, getTitle());
        List<String> messages = IterableApi.getInstance().getInAppManager().getInboxMessageTitles();
        if (messages.isEmpty()) {
            addText(layout, noMessagesTitle != null ? noMessagesTitle : "No saved messages");
        }
        for (String message : messages) {
            addText(layout, message);
        }
        setContentView(layout);
    }

    private void addText(LinearLayout layout, CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }
}
