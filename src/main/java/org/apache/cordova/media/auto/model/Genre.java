/*
 * Catalogue record for a top-level node, built by ChannelsContentParser and shown as a browsable
 * item whose media id is its own id.
 */
package org.apache.cordova.media.auto.model;

import java.util.List;

/**
 * A top-level node of the catalogue, holding categories by id.
 */
public class Genre {
    private int id;
    private String title;
    /**
     * Ids of Categories records; the parser does not check that they exist.
     */
    private List<Integer> categories;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }
}
