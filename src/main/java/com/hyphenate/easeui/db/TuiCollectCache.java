/*
 * Maps one pushed notice that someone collected the user's post to a row of its table. A row
 * records who collected the post (id, name, avatar, sex, time) and which post it was (id, sketch,
 * type, video and image addresses). Rows come from pushed notices and are read back through the
 * getters; sex, create_time, type and video_url have no getter here.
 */
package com.hyphenate.easeui.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for table tb_tuicollect: a pushed "collected my post" notice. Every column except the generated id is stored as text.
 */
@DatabaseTable(tableName = "tb_tuicollect")
public class TuiCollectCache {

    /**
     * The database assigns this key on insert, and ORMLite writes it back into the field after
     * create; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String user_id;

    @DatabaseField(columnName = "username")
    private String username;

    @DatabaseField(columnName = "avatar")
    private String avatar;

    @DatabaseField(columnName = "sex")
    private String sex;

    /**
     * The time is kept exactly as the push sent it; nothing here parses or checks its format.
     */
    @DatabaseField(columnName = "create_time")
    private String create_time;

    @DatabaseField(columnName = "thread_id")
    private String thread_id;

    @DatabaseField(columnName = "sketch")
    private String sketch;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "video_url")
    private String video_url;

    @DatabaseField(columnName = "image_url")
    private String image_url;

    /**
     * No-argument constructor used by ORMLite to build rows it reads back.
     */
    public TuiCollectCache() {
    }

    /**
     * Leaves id at 0 so create() lets the database assign it; to update an existing row, call setId first.
     */
    public TuiCollectCache(String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url) {
        // Each argument goes to the field of the same name in the order listed; a null argument is
        // stored as a null column.
        this.user_id = user_id;
        this.username = username;
        this.avatar = avatar;
        this.sex = sex;
        this.create_time = create_time;
        this.thread_id = thread_id;
        this.sketch = sketch;
        this.type = type;
        this.video_url = video_url;
        this.image_url = image_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThread_id() {
        return thread_id;
    }

    public String getSketch() {
        return sketch;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Lists all eleven fields by name and puts every value except id in quotes; a null field
     * prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "TuiCollectCache{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", create_time='" + create_time + '\'' +
                ", thread_id='" + thread_id + '\'' +
                ", sketch='" + sketch + '\'' +
                ", type='" + type + '\'' +
                ", video_url='" + video_url + '\'' +
                ", image_url='" + image_url + '\'' +
                '}';
    }
}
