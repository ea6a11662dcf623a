/*
 * Maps one cached comment record to the tb_tuicoment table through ORMLite annotations: a
 * generated integer id plus twelve string columns. The columns describe a user, a thread item with
 * its media links, and the comment's text and image. The helper classes build instances with the
 * full constructor, read rows back through the no-argument one, and rely on setId to target an
 * existing row when updating.
 */
package com.hyphenate.easeui.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_tuicoment")
public class TuiComentCache {

    /**
     * The database assigns this id on create; it stays 0 on objects built with the constructor
     * until a row is stored or setId is called.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Column names here must match the strings passed to where().eq in TuiComentCacheHelper, such
     * as user_id and thread_id.
     */
    @DatabaseField(columnName = "user_id")
    private String user_id;

    @DatabaseField(columnName = "username")
    private String username;// 用户昵称

    @DatabaseField(columnName = "avatar")
    private String avatar;//用户头像地址

    @DatabaseField(columnName = "sex")
    private String sex;//用户性别

    @DatabaseField(columnName = "create_time")
    private String create_time;//创建时间

    @DatabaseField(columnName = "thread_id")
    private String thread_id;

    @DatabaseField(columnName = "sketch")
    private String sketch;//文本内容

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "video_url")
    private String video_url;//视频链接地址

    @DatabaseField(columnName = "image_url")
    private String image_url;//图片地址

    /**
     * The column name keeps the same spelling as the field, and queries must use it exactly.
     */
    @DatabaseField(columnName = "coment_conent")
    private String  coment_conent;//评论内容

    @DatabaseField(columnName = "coment_image_url")
    private String  coment_image_url;//评论图片

    /**
     * ORMLite needs this no-argument constructor to create objects when reading rows from the
     * table.
     */
    public TuiComentCache() {
    }

    /**
     * Fills every column except id, so a stored object gets a new generated id unless setId is
     * applied first.
     */
    public TuiComentCache(String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url, String coment_conent, String coment_image_url) {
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
        this.coment_conent = coment_conent;
        this.coment_image_url = coment_image_url;
    }

    public int getId() {
        return id;
    }

    /**
     * TuiComentCacheHelper.UpdatePush copies a stored row's id here so that update rewrites that
     * row instead of creating a new one.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getSketch() {
        return sketch;
    }

    public void setSketch(String sketch) {
        this.sketch = sketch;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getComent_conent() {
        return coment_conent;
    }

    public void setComent_conent(String coment_conent) {
        this.coment_conent = coment_conent;
    }

    public String getComent_image_url() {
        return coment_image_url;
    }

    public void setComent_image_url(String coment_image_url) {
        this.coment_image_url = coment_image_url;
    }

    @Override
    public String toString() {
        // Lists every field including id; the helper classes print these strings in their log
        // output for whole query results.
        return "TuiComentCache{" +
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
                ", coment_conent='" + coment_conent + '\'' +
                ", coment_image_url='" + coment_image_url + '\'' +
                '}';
    }
}
