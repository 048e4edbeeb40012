/*
 * Publishes a media session token and answers Android Auto's browse and search requests from the
 * content manager's latest catalogue. onCreate registers a logout callback with the manager; it
 * makes subscribers of the root reload, which runs onLoadChildren again. Every request reads the
 * manager afresh, so a newer catalogue shows up on the next load.
 */
package org.apache.cordova.media.auto;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.media.auto.model.Channel;
import org.apache.cordova.media.auto.model.ConverterToMediaItem;

/**
 * Serves the catalogue to Android Auto as a media-browse tree. A logout tells Android Auto that
 * the root changed.
 */
public class AndroidAutoService extends MediaBrowserServiceCompat {
    public static final String ROOT_ID = "root";

    private MediaSessionCompat session;

    @Override
    public void onCreate() {
        super.onCreate();
        // The session is created before setSessionToken, which needs its token, and it is released
        // in onDestroy.
        session = new MediaSessionCompat(this, "AndroidAutoService");
        setSessionToken(session.getSessionToken());
        AndroidAutoContentManager.getInstance().setCallback(new AndroidAutoContentManager.AndroidAutoContentManagerCallback() {
            @Override
            public void onLoggedOut() {
                notifyChildrenChanged(ROOT_ID);
            }
        });
    }

    @Override
    public void onDestroy() {
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client package gets the same root, and onLoadChildren compares against this id to
        // tell a root request apart.
        return new BrowserRoot(ROOT_ID, null);
    }

    /**
     * No children while there is no catalogue, or for an id the tree doesn't hold.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaItem>> result) {
        ChannelsContent content = AndroidAutoContentManager.getInstance().getLatestContentSync();
        List<MediaItem> items = content == null ? null : content.getMediaContent(parentId, ROOT_ID.equals(parentId));
        // Sends an empty list rather than null, because a browser client would treat a null result
        // as an error.
        result.sendResult(items == null ? new ArrayList<MediaItem>() : items);
    }

    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull Result<List<MediaItem>> result) {
        AndroidAutoContentManager manager = AndroidAutoContentManager.getInstance();
        Channel channel = manager.searchChannel(query);
        // The streams follow the same rule as browsing: VIP streams when the account is active or
        // the user is logged in.
        result.sendResult(channel == null ? new ArrayList<MediaItem>()
                : ConverterToMediaItem.convertFromChannelsToMediaItem(Collections.singletonList(channel),
                        manager.getUserSettings().getIsActiveAccountOrLogged()));
    }
}
