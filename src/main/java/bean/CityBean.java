/*
 * Groups cities under one initial letter, as used for an index-style city picker.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * Cities under one pinyin initial.
 */
public class CityBean implements Serializable {
    private String pinyin;
    /**
     * This list may be null or empty for an initial with no cities.
     */
    private List<City> city;

    /** One city. */
    public static class City implements Serializable {
        private String id;
        private String shortname;

        public String getId() {
            return id;
        }

        public String getShortname() {
            return shortname;
        }
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<City> getCity() {
        return city;
    }
}
