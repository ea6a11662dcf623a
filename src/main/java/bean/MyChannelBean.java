/*
 * Describes a channel the user created, with its counts and creation time as strings. It is
 * read-only after loading.
 */
package bean;

import java.io.Serializable;

/**
 * A channel I created.
 */
public class MyChannelBean implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String logo;
    private String create_time;
    private String thread_num;
    private String follow_num;
    /**
     * The sub-type is a string id, presumably matching ChannelBean.Second ids; nothing here checks
     * that.
     */
    private String group_second_type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getThread_num() {
        return thread_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getGroup_second_type() {
        return group_second_type;
    }
}
