/*
 * Maps one pushed follow notice to a row of tb_tuifollow through ORMLite. The annotated fields are
 * the columns. The no-argument constructor lets ORMLite build instances when it reads rows, and
 * the five-argument constructor fills every column except id for a new row.
 */
package com.hyphenate.easeui.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for table tb_tuifollow: a pushed "followed me" notice, one row per user_id.
 */
@DatabaseTable(tableName = "tb_tuifollow")
public class TuiFollowCache {

    /**
     * The database assigns this key when the row is created; a new object holds 0 here until
     * ORMLite writes the generated value back after the insert.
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
     * create_time is kept as the text the notice carried; nothing in this class parses or checks
     * it.
     */
    @DatabaseField(columnName = "create_time")
    private String create_time;

    public TuiFollowCache() {
    }

    public TuiFollowCache(String user_id, String username, String avatar, String sex, String create_time) {
        this.user_id = user_id;
        this.username = username;
        this.avatar = avatar;
        this.sex = sex;
        this.create_time = create_time;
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

    public String getCreate_time() {
        return create_time;
    }

    @Override
    public String toString() {
        return "TuiFollowCache{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }
}
