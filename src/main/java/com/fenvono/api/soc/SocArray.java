package com.fenvono.api.soc;

/**
 * Utils class for arrays of messages, links, etc
 */
public class SocArray {
    private String message = "";
    private String image = "";
    private String url = "";
    private String tags = "";

    /**
     * Set message
     *
     * @param message String
     */
    public SocArray setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set image
     *
     * @param image String
     */
    public SocArray setImage(String image) {
        this.image = image;
        return this;
    }

    /**
     * Set link
     *
     * @param link String
     */
    public SocArray setLink(String link) {
        // Stored as url; getLink reads it back.
        this.url = link;
        return this;
    }

    /**
     * Set tags
     *
     * @param tags String
     */
    public SocArray setTags(String tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Get message
     *
     * @return String
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Get image
     *
     * @return String
     */
    public String getImage() {
        return this.image;
    }

    /**
     * Get link
     *
     * @return String
     */
    public String getLink() {
        return this.url;
    }

    /**
     * Get tags
     *
     * @return String
     */
    public String getTags() {
        return this.tags;
    }
}
