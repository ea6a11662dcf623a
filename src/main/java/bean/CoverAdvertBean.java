/*
 * Holds the start screen's cover advert, with three read-only string fields.
 */
package bean;

import java.io.Serializable;

/**
 * The cover advert the start screen shows.
 */
public class CoverAdvertBean implements Serializable {
    private String key;
    private String value;
    private String middle_image_url;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMiddle_image_url() {
        return middle_image_url;
    }
}
