/*
 * Carries one suggested channel as plain String fields, read and written only through matching
 * getters and setters, with a toString that lists every field. Implementing Serializable lets it
 * travel through Java serialization, for example as an Intent extra. No value is parsed or checked
 * here, so numeric fields stay text and may be null.
 */
package bean;

import java.io.Serializable;

public class SuggestChannelBean implements Serializable {
    private String  id;
    private String  name;
    private String  group_type_id ;
    private String  local ;
    private String  area_num ;
    /**
     * Coordinates are Strings too; callers must parse lng and lat before any arithmetic, and a
     * null or empty value will not parse.
     */
    private String  lng ;
    private String  lat ;
    /**
     * Kept exactly as received; no date type or format is enforced.
     */
    private String  create_time ;
    private String  desc ;
    private String  logo ;
    private String  user_id ;
    /**
     * Counts are text as well, so "12" must be parsed before it is incremented or compared;
     * compared as strings, "9" sorts after "12".
     */
    private String  follow_num ;
    private String  thread_num ;
    private String  group_second_type ;

    /**
     * Also a String, not a boolean: "1" when the signed-in user created the group, "0" when
     * not.
     */
    private String  is_group_master  ;

    /**
     * Returns the raw flag string, so compare it with "1" rather than treating it as a boolean.
     */
    public String getIs_group_master() {
        return is_group_master;
    }

    public void setIs_group_master(String is_group_master) {
        this.is_group_master = is_group_master;
    }

    public String getGroup_second_type() {
        return group_second_type;
    }

    public void setGroup_second_type(String group_second_type) {
        this.group_second_type = group_second_type;
    }

    public String getThread_num() {
        return thread_num;
    }

    public void setThread_num(String thread_num) {
        this.thread_num = thread_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getArea_num() {
        return area_num;
    }

    public void setArea_num(String area_num) {
        this.area_num = area_num;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getGroup_type_id() {
        return group_type_id;
    }

    public void setGroup_type_id(String group_type_id) {
        this.group_type_id = group_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Wraps every value in single quotes and prints null as 'null', so a missing field shows as
     * name='null' and cannot be told apart from the text null.
     */
    @Override
    public String toString() {
        return "SuggestChannelBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", group_type_id='" + group_type_id + '\'' +
                ", local='" + local + '\'' +
                ", area_num='" + area_num + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", create_time='" + create_time + '\'' +
                ", desc='" + desc + '\'' +
                ", logo='" + logo + '\'' +
                ", user_id='" + user_id + '\'' +
                ", follow_num='" + follow_num + '\'' +
                ", thread_num='" + thread_num + '\'' +
                ", group_second_type='" + group_second_type + '\'' +
                ", is_group_master='" + is_group_master + '\'' +
                '}';
    }
}
