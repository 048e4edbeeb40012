/*
 * Plain catalogue record filled by ChannelsContentParser; ConverterToMediaItem turns it into a
 * browsable item whose media id is 10000 plus id.
 */
package org.apache.cordova.media.auto.model;

import java.util.List;

/**
 * A category of a genre, holding channels by id. A split category's second half is a copy that
 * keeps the first half's id as originalId.
 */
public class Categories {
    /**
     * Also the key, as text, in the parser's categoriesById map.
     */
    private int id;
    private String title;
    private List<Integer> channels;
    /**
     * Stays 0 unless setOriginalId is called; the parser never sets it.
     */
    private int originalId;

    /**
     * A copy of the fields; the channel id list is shared.
     */
    public Categories copy() {
        Categories result = new Categories();
        result.id = id;
        result.title = title;
        // The list is shared, not copied: changing it through either object changes both.
        result.channels = channels;
        result.originalId = originalId;
        return result;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }
}
