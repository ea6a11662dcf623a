package com.hyphenate.easeui.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for table tb_pushcache: a saved draft, keyed by the time it was saved (current_time, epoch milliseconds). Its title is kept in nick_name.
 */
@DatabaseTable(tableName = "tb_pushcache")
public class PushCache {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "avatar_account")
    private String avatar_account;

    @DatabaseField(columnName = "nick_name")
    private String nick_name;

    @DatabaseField(columnName = "message_content")
    private String message_content;

    @DatabaseField(columnName = "head_img")
    private String head_img;

    @DatabaseField(columnName = "head_account")
    private String head_account;

    @DatabaseField(columnName = "current_time")
    private long current_time;

    /**
     * No-argument constructor used by ORMLite to build rows it reads back.
     */
    public PushCache() {
    }

    /**
     * Leaves id at 0 so create() lets the database assign it; to update an existing row, call setId first.
     */
    public PushCache(String avatar_account, String nick_name, String message_content, String head_img, String head_account, long current_time) {
        this.avatar_account = avatar_account;
        this.nick_name = nick_name;
        this.message_content = message_content;
        this.head_img = head_img;
        this.head_account = head_account;
        this.current_time = current_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The draft's title, kept in the nick_name column.
     */
    public String getTitle() {
        return nick_name;
    }

    /**
     * What the draft carries: its pictures' paths joined by commas, or its video's path.
     */
    public String getMessage_content() {
        return message_content;
    }

    /**
     * A video draft's cover picture; empty for a picture draft.
     */
    public String getHead_img() {
        return head_img;
    }

    /**
     * The channel the draft is for.
     */
    public String getHead_account() {
        return head_account;
    }

    public long getCurrent_time() {
        return current_time;
    }

    @Override
    public String toString() {
        return "PushCache{" +
                "id=" + id +
                ", avatar_account='" + avatar_account + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", message_content='" + message_content + '\'' +
                ", head_img='" + head_img + '\'' +
                ", head_account='" + head_account + '\'' +
                ", current_time='" + current_time + '\'' +
                '}';
    }
}
