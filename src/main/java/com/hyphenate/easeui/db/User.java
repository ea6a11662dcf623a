/*
 * Maps a device user to a row of tb_user through ORMLite. Each annotated field is a column.
 * ORMLite uses the empty constructor to build objects from query results, and the six-argument
 * constructor fills every column except the generated id.
 */
package com.hyphenate.easeui.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for table tb_user: the signed-in users of this device, keyed by user_id.
 */
@DatabaseTable(tableName = "tb_user")
public class User {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String user_id;

    @DatabaseField(columnName = "mobile")
    private String mobile;

    /**
     * The password is stored exactly as it was passed to the constructor; this class neither
     * changes nor checks it.
     */
    @DatabaseField(columnName = "password")
    private String password;

    @DatabaseField(columnName = "avatar_url")
    private String avatar_url;

    @DatabaseField(columnName = "created_at")
    private String created_at;

    @DatabaseField(columnName = "updated_at")
    private String updated_at;

    public User() {
    }

    /**
     * created_at and updated_at are stored as the strings passed in, without parsing.
     */
    public User(String user_id, String mobile, String password, String avatar_url, String created_at, String updated_at) {
        this.user_id = user_id;
        this.mobile = mobile;
        this.password = password;
        this.avatar_url = avatar_url;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    /**
     * The printed form lists every column except password.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                '}';
    }
}
