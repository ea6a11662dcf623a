/*
 * Describes one item of the recommended feed. Only the view count can be changed, so a caller can
 * bump it after opening the item.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * One news item of the recommended feed.
 */
public class NewsBean implements Serializable {
    private String id;
    private String title;
    /**
     * An int, unlike most fields; the layout choice per type lies with the caller.
     */
    private int type;
    private String avatar_url;
    private String count_view;
    /**
     * The picture list, wrapped in NewImg objects; it may be null for items without pictures.
     */
    private List<NewImg> img_url;

    /** A picture of the item. */
    public static class NewImg implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCount_view() {
        return count_view;
    }

    /**
     * Takes the new count as text, so the caller does the parsing and increment.
     */
    public void setCount_view(String count_view) {
        this.count_view = count_view;
    }

    public List<NewImg> getImg_url() {
        return img_url;
    }
}
