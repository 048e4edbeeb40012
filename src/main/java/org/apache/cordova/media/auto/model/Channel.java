/*
 * Catalogue record for one station, built by ChannelsContentParser and turned into a playable item
 * whose media id is 20000 plus id.
 */
package org.apache.cordova.media.auto.model;

/**
 * A playable station, with a free stream, a VIP stream, or both.
 */
public class Channel {
    private int id;
    private String title;
    /**
     * Either stream may be null when the catalogue JSON leaves it out or gives JSON null.
     */
    private String freeStream;
    private String vipStream;

    public boolean hasFreeStream() {
        // An empty string counts as no stream, the same as null.
        return freeStream != null && !freeStream.isEmpty();
    }

    public boolean hasVipStream() {
        return vipStream != null && !vipStream.isEmpty();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFreeStream() {
        return freeStream;
    }

    public String getVipStream() {
        return vipStream;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFreeStream(String freeStream) {
        this.freeStream = freeStream;
    }

    public void setVipStream(String vipStream) {
        this.vipStream = vipStream;
    }
}
