package com.iterable.iterableapi;

import android.net.Uri;

/**
 * Stand-in for the Iterable SDK's link handler (see IterableApi). Returns whether the app took
 * the link.
 */
public interface IterableUrlHandler {
    boolean handleIterableURL(Uri uri, IterableActionContext actionContext);
}
