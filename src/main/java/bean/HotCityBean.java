/*
 * A hot city with just an id and a short name.
 */
package bean;

import java.io.Serializable;

/**
 * A hot city.
 */
public class HotCityBean implements Serializable {
    private String id;
    private String shortname;

    public String getId() {
        return id;
    }

    public String getShortname() {
        return shortname;
    }
}
