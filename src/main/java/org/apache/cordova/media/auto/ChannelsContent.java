/*
 * Models the channel catalogue for Android Auto browsing: genres list category ids, categories
 * list channel ids, and both are resolved through maps keyed by decimal id strings.
 * getMediaContent maps a browse parent id onto these levels by range: root, genre ids below 10000,
 * categories as 10000 plus the id, 30000 for favourites and 40000 for recents; getChannelById
 * strips a 20000 offset. A category with more than MAX_CHANNELS_COUNT visible channels is shown as
 * two entries, the second id raised by 2000. Which channels are visible depends on userSettings,
 * which must be set before browsing.
 */
package org.apache.cordova.media.auto;

import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.media.auto.model.Categories;
import org.apache.cordova.media.auto.model.Channel;
import org.apache.cordova.media.auto.model.ConverterToMediaItem;
import org.apache.cordova.media.auto.model.Genre;
import org.apache.cordova.media.auto.model.UserSettings;

public class ChannelsContent {

    /**
     * This genre is hidden from accounts that are not active.
     */
    private static final int NATURE_SOUNDS_ID = 16;
    /**
     * Page size at which a category is split into two browse entries.
     */
    private static final int MAX_CHANNELS_COUNT = 10;

    private List<Genre> genres;
    private List<Categories> categories;
    private List<Channel> channels;
    /**
     * Keys are ids as decimal strings, so int ids are turned into keys with + "" before lookup.
     */
    private Map<String, Categories> categoriesById;
    private Map<String, Channel> channelsById;
    /**
     * favourites and recentPlayedChannels hold channel id strings that are resolved through
     * getChannelById.
     */
    private List<String> favourites;
    private List<String> recentPlayedChannels;

    private UserSettings userSettings;

    public ChannelsContent() {
    }

    //  Genre -> Categories
    private List<Categories> findCategoriesForGenre(Genre genre) {
        // An id missing from categoriesById is skipped.
        List<Categories> result = new ArrayList<>();
        // genre must be non-null; findGenreByID returns null for an unknown genre id.
        List<Integer> categoriesIds = genre.getCategories();
        for (int i = 0; i < categoriesIds.size(); ++i) {
            Categories actualCategory = categoriesById.get(categoriesIds.get(i) + "");
            if (actualCategory != null) {
                result.add(actualCategory);
            }
        }
        return result;
    }

    /**
     * Linear scan, returning the first genre with this id or null.
     */
    private Genre findGenreByID(int id) {
        for (int i = 0; i < genres.size(); ++i) {
            if (genres.get(i).getId() == id) {
                return genres.get(i);
            }
        }
        return null;
    }

    /**
     * Logged-in users see only channels with a VIP stream, logged-out users only channels with a
     * free stream. Channel ids missing from channelsById are skipped. userSettings must be set
     * first.
     */
    private List<Channel> getChannelsBySelectedCategories(int id) {
        List<Channel> result = new ArrayList<>();
        // id must be present in categoriesById, otherwise getChannels is called on null.
        Categories selectedCategories = categoriesById.get(id + "");
        for (int i = 0; i < selectedCategories.getChannels().size(); ++i) {
            Integer channelId = selectedCategories.getChannels().get(i);
            Channel channel = channelsById.get(channelId + "");
            if (channel == null) {
                continue;
            }

            if (getUserSettings().isLoggedIn() && channel.hasVipStream()) {
                result.add(channel);
            } else if (!getUserSettings().isLoggedIn() && channel.hasFreeStream()) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Each category is kept, and a copy is appended after it when its visible channels exceed 10.
     * For example, category 5 with 14 visible channels yields 5 and a copy with id 2005,
     * originalId 5 and the title with " 2" appended. The copy is registered in categoriesById so
     * that id 2005 resolves later, and repeat calls overwrite the same key.
     */
    private List<Categories> separateCategories(List<Categories> categories) {
        List<Categories> result = new ArrayList<>();
        for (int i = 0; i < categories.size(); ++i) {
            Categories category = categories.get(i);
            result.add(category);
            int count = getChannelsBySelectedCategories(category.getId()).size();
            if (count > MAX_CHANNELS_COUNT) {
                Categories additionalCategory = category.copy();
                additionalCategory.setOriginalId(additionalCategory.getId());
                additionalCategory.setId(additionalCategory.getId() + 2000);
                additionalCategory.setTitle(additionalCategory.getTitle() + " 2");
                categoriesById.put(additionalCategory.getId() + "", additionalCategory);
                result.add(additionalCategory);
            }
        }

        return result;
    }

    /**
     * Ids above 10000 lose that offset, so "10005" becomes "5" and "12005" becomes "2005". "2005"
     * resolves only after separateCategories has registered the copy. A non-numeric id throws
     * NumberFormatException.
     */
    public Categories getCategoryById(String categoriesId) {
        if (categoriesId == null) {
            return null;
        }
        int id = Integer.parseInt(categoriesId);
        String idStr = id + "";
        if (id > 10000) {
            idStr = (id - 10000) + "";
        }
        return categoriesById.get(idStr);
    }

    /**
     * Ids above 20000 lose that offset, so "20042" looks up "42"; plain ids such as those in
     * favourites are used as they are.
     */
    public Channel getChannelById(String id) {
        if (id == null) {
            return null;
        }
        int channelId = Integer.parseInt(id);
        String idStr = channelId + "";
        if (channelId > 20000) {
            idStr = (channelId - 20000) + "";
        }
        return channelsById.get(idStr);
    }

    /**
     * Returns the first genre whose list contains the category id, or null.
     */
    public Genre getGenreBySelectedCategory(int categoriesId) {
        for (int i = 0; i < genres.size(); ++i) {
            if (genres.get(i).getCategories().contains(categoriesId)) {
                return genres.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a new filtered list on each call; userSettings must be non-null.
     */
    public List<Genre> getGenres() {
        List<Genre> result = new ArrayList<>();
        for (Genre genre : genres) {
            if (!getUserSettings().getIsActiveAccount() && genre.getId() == NATURE_SOUNDS_ID ) {
                continue;
            }

            result.add(genre);
        }

        return result;
    }

    /**
     * Returns null when the singleton holds no content. At the root the order is recents (if any),
     * then genres, then favourites (if any). Any non-root parentId must be numeric.
     */
    public List<MediaBrowserCompat.MediaItem> getMediaContent(String parentId, boolean isRoot) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        if (AndroidAutoContentManager.getInstance().getLatestContent() == null) {
            return null;
        }
        if (isRoot) {
            if (getRecents().size() > 0) {
                MediaBrowserCompat.MediaItem recentsMediaItem = ConverterToMediaItem.createRecentsMediaItem();
                result.add(recentsMediaItem);
            }

            result.addAll(ConverterToMediaItem.convertFromGenreToMediaItem(getGenres()));
            if (getFavourites() != null && getFavourites().size() > 0) {
                MediaBrowserCompat.MediaItem favMediaItem = ConverterToMediaItem.createFavouriteMediaItem();
                result.add(favMediaItem);
            }
            return result;
        }

        int parentIdInt = Integer.parseInt(parentId);
        //  Favourite channels
        if (parentIdInt == 30000) {
            for (String str : getFavourites()) {
                Channel channel = getChannelById(str);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            result.addAll(ConverterToMediaItem.convertFromChannelsToMediaItem(
                    channels,
                    getUserSettings().getIsActiveAccountOrLogged()
            ));
        } else if (parentIdInt < 10000) {
            //  Find Categories for selected Genre
            List<Categories> selectedCategories = findCategoriesForGenre(findGenreByID(parentIdInt));
            selectedCategories = separateCategories(selectedCategories);
            result.addAll(ConverterToMediaItem.convertFromCategoriesToMediaItem(selectedCategories));
        }
        //  Channels for selected categories
        else if (parentIdInt > 10000 && parentIdInt < 20000) {
            parentIdInt = parentIdInt - 10000;
            boolean isSecondCategory = false;
            if (parentIdInt > 2000) {
                isSecondCategory = true;
                parentIdInt -= 2000;
            }
            List<Channel> selectedChannels = getChannelsBySelectedCategories(parentIdInt, isSecondCategory);
            result = new ArrayList<>();
            result.addAll(ConverterToMediaItem.convertFromChannelsToMediaItem(
                    selectedChannels,
                    getUserSettings().getIsActiveAccountOrLogged()
            ));
        }
        //  Recently played channels
        else if (parentIdInt == 40000) {
            for (String str : getRecents()) {
                Channel channel = getChannelById(str);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            result.addAll(ConverterToMediaItem.convertFromChannelsToMediaItem(
                    channels,
                    getUserSettings().getIsActiveAccountOrLogged()
            ));
        }
        else {
            return null;
        }
        return result;
    }

    /**
     * Never returns null; a missing list is replaced by an empty one that is stored for later
     * calls.
     */
    @NonNull
    public List<String> getRecents() {
        if (recentPlayedChannels == null) {
            recentPlayedChannels = new ArrayList<>();
        }
        return recentPlayedChannels;
    }

    /**
     * Content counts as empty if any of the three lists is null or empty, and the content manager
     * never applies such content.
     */
    public boolean isEmpty() {
        return genres == null || genres.size() == 0 ||
                categories == null || categories.size() == 0 ||
                channels == null || channels.size() == 0;
    }

    /**
     * search must be non-null; the first channel in list order whose title contains it, ignoring
     * case, wins.
     */
    public Channel searchChannel(String search) {
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.getTitle() != null) {
                    if (channel.getTitle().toLowerCase().contains(search.toLowerCase())) {
                        return channel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splits the visible channels at position 10: the first entry gets positions 0 to 9 and the
     * second gets the rest. For example, 14 channels give 10 and 4.
     */
    private List<Channel> getChannelsBySelectedCategories(int categoriesId, boolean isSecondCategory) {
        List<Channel> selectedChannels = getChannelsBySelectedCategories(categoriesId);
        List<Channel> result = new ArrayList<>();
        for (int i = 0; i < selectedChannels.size(); ++i) {
            Channel channel = selectedChannels.get(i);
            if ((i < MAX_CHANNELS_COUNT && !isSecondCategory) || (i >= MAX_CHANNELS_COUNT && isSecondCategory)) {
                result.add(channel);
            }
        }

        return result;
    }

    public List<Categories> getCategories() {
        return categories;
    }

    public Map<String, Categories> getCategoriesById() {
        return categoriesById;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public Map<String, Channel> getChannelsById() {
        return channelsById;
    }

    public List<String> getFavourites() {
        return favourites;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setCategories(List<Categories> categories) {
        this.categories = categories;
    }

    public void setCategoriesById(Map<String, Categories> categoriesById) {
        this.categoriesById = categoriesById;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setChannelsById(Map<String, Channel> channelsById) {
        this.channelsById = channelsById;
    }

    public void setFavourites(List<String> favourites) {
        this.favourites = favourites;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setRecents(@Nullable List<String> recentPlayedChannels) {
        this.recentPlayedChannels = recentPlayedChannels;
    }

    public void setUserSettings(UserSettings value) {
        this.userSettings = value;
    }
}
