/*
 * Describes a picture post. Unlike most beans here, its states and counts are ints. Each picture
 * carries its own caption in Img. Everything is read-only after loading.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * A picture post.
 */
public class PictureBean implements Serializable {
    private String user_id;
    private String username;
    private String title;
    /**
     * These three states are ints, compared as numbers by whoever reads them.
     */
    private int collect_state;
    private int follow_state;
    private int praise_state;
    /**
     * The follow, praise and comment counts need no parsing, but they have no setters either.
     */
    private int count_follow;
    private int count_praise;
    private int count_comment;
    /**
     * One entry per picture, each pairing a URL with its caption; this list may be null.
     */
    private List<Img> img_url;

    /** One picture with its text. */
    public static class Img implements Serializable {
        private String url;
        private String desc;

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public int getCollect_state() {
        return collect_state;
    }

    public int getFollow_state() {
        return follow_state;
    }

    public int getPraise_state() {
        return praise_state;
    }

    public int getCount_follow() {
        return count_follow;
    }

    public int getCount_praise() {
        return count_praise;
    }

    public int getCount_comment() {
        return count_comment;
    }

    public List<Img> getImg_url() {
        return img_url;
    }
}
