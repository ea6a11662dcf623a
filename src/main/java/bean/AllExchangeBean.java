/*
 * Describes an exchanged card: its name, description and logo, plus three usage counts, all kept
 * as strings.
 */
package bean;

import java.io.Serializable;

/**
 * A card I got for points, with how many of it are used.
 */
public class AllExchangeBean implements Serializable {
    private String card_name;
    private String desc;
    private String logo;
    /**
     * Total, used and unused are separate server values; nothing here keeps them consistent with
     * one another.
     */
    private String total_num;
    private String used_num;
    private String unused_num;

    public String getCard_name() {
        return card_name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

    public String getTotal_num() {
        return total_num;
    }

    public String getUsed_num() {
        return used_num;
    }

    public String getUnused_num() {
        return unused_num;
    }
}
