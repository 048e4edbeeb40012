/*
 * Builds MediaItem objects from catalogue records and gives each kind its own range of media ids,
 * so an id alone tells the browse service what it names. Genres, categories, favourites and
 * recents come out browsable; channels come out playable with a stream URI.
 */
package org.apache.cordova.media.auto.model;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns catalogue entries into browse-tree items, with the media id ranges of ChannelsContent:
 * genres their id, categories 10000 + id, channels 20000 + id, favourites 30000, recents 40000.
 */
public class ConverterToMediaItem {

    public static MediaItem createFavouriteMediaItem() {
        // Fixed ids: these nodes have no catalogue record behind them.
        return createMediaItem("30000", "Favourites", null, MediaItem.FLAG_BROWSABLE);
    }

    public static MediaItem createRecentsMediaItem() {
        return createMediaItem("40000", "Recently played", null, MediaItem.FLAG_BROWSABLE);
    }

    public static List<MediaItem> convertFromGenreToMediaItem(List<Genre> genres) {
        List<MediaItem> result = new ArrayList<>();
        for (Genre genre : genres) {
            // The genre id is used unchanged; for example, genre 7 becomes media id "7".
            result.add(createMediaItem(genre.getId() + "", genre.getTitle(), null, MediaItem.FLAG_BROWSABLE));
        }
        return result;
    }

    public static List<MediaItem> convertFromCategoriesToMediaItem(List<Categories> categories) {
        List<MediaItem> result = new ArrayList<>();
        for (Categories category : categories) {
            // For example, category 12 becomes media id "10012".
            result.add(createMediaItem((10000 + category.getId()) + "", category.getTitle(), null,
                    MediaItem.FLAG_BROWSABLE));
        }
        return result;
    }

    /**
     * A channel plays its VIP stream when isActiveAccountOrLogged is true, else its free stream.
     */
    public static List<MediaItem> convertFromChannelsToMediaItem(List<Channel> channels, boolean isActiveAccountOrLogged) {
        List<MediaItem> result = new ArrayList<>();
        for (Channel channel : channels) {
            // For example, channel 5 for a logged-in user gives media id "20005" with its VIP
            // stream; when the chosen stream is null, the item gets no URI.
            String stream = isActiveAccountOrLogged ? channel.getVipStream() : channel.getFreeStream();
            result.add(createMediaItem((20000 + channel.getId()) + "", channel.getTitle(),
                    stream == null ? null : Uri.parse(stream), MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    private static MediaItem createMediaItem(String mediaId, String title, Uri mediaUri, int flags) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setMediaUri(mediaUri)
                .build();
        // FLAG_BROWSABLE items can be opened to show children; FLAG_PLAYABLE items can be played.
        return new MediaItem(description, flags);
    }
}
