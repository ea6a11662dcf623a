/*
 * Describes a card offered in the points shop, read-only once loaded.
 */
package bean;

import java.io.Serializable;

/**
 * A card that can be exchanged for points.
 */
public class CardListBean implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String logo;
    /**
     * The price in points is a string and must be parsed before any comparison with the user's
     * balance.
     */
    private String pay_score;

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

    public String getPay_score() {
        return pay_score;
    }
}
