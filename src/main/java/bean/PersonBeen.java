/*
 * Holds the signed-in user's own home page: profile, contact number, counts, points and an advice
 * entry. All values are strings. Only unused_num can be changed, so the card badge can drop after
 * a card is used without reloading the whole profile.
 */
package bean;

import java.io.Serializable;

/**
 * The signed-in user's home data: profile, counts, points and cards.
 */
public class PersonBeen implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String describe;
    private String sex;
    private String birthday;
    /**
     * The user's phone number; keep it to the own-profile screen.
     */
    private String mobile;
    private String follow_num;
    private String fans_num;
    private String thread_num;
    private String collect_num;
    /**
     * The point balance, as a string, named exactly as the server names it.
     */
    private String score_1;
    /**
     * The number of unused cards, the one value that can be changed in place.
     */
    private String unused_num;
    /**
     * These three fields describe one linked advice entry: id, title and address.
     */
    private String advice_id;
    private String advice_name;
    private String advice_url;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescribe() {
        return describe;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public String getThread_num() {
        return thread_num;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public String getScore_1() {
        return score_1;
    }

    public String getUnused_num() {
        return unused_num;
    }

    /**
     * Takes a string, so a caller parses the old count, lowers it and writes back the text.
     */
    public void setUnused_num(String unused_num) {
        this.unused_num = unused_num;
    }

    public String getAdvice_id() {
        return advice_id;
    }

    public String getAdvice_name() {
        return advice_name;
    }

    public String getAdvice_url() {
        return advice_url;
    }
}
