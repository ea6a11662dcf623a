/*
 * Holds the dial's data with no checks of its own: getters return exactly what the setters stored,
 * and the band list is kept as the reference passed in, which the panel reads again on each draw.
 */
package panel;

import java.util.List;

/**
 * What the credit dial shows: the user's score within [totalMin, totalMax], its assessment, the
 * bands, and the texts above, inside and below the dial.
 */
public class SesameModel {
    /**
     * Not clamped here; the panel pins an out-of-range score to an end of the arc but still prints
     * the number as given.
     */
    private int userTotal;
    private String assess;
    /**
     * If totalMax is not above totalMin, the panel puts every band edge and the marker at the
     * arc's start.
     */
    private int totalMin;
    private int totalMax;
    private String firstText;
    private String topText;
    private String fourText;
    /**
     * Bands are drawn in list order with alternating shades; a null list draws no bands.
     */
    private List<SesameItemModel> sesameItemModels;

    public int getUserTotal() {
        return userTotal;
    }

    public void setUserTotal(int userTotal) {
        this.userTotal = userTotal;
    }

    public String getAssess() {
        return assess;
    }

    public void setAssess(String assess) {
        this.assess = assess;
    }

    public int getTotalMin() {
        return totalMin;
    }

    public void setTotalMin(int totalMin) {
        this.totalMin = totalMin;
    }

    public int getTotalMax() {
        return totalMax;
    }

    public void setTotalMax(int totalMax) {
        this.totalMax = totalMax;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getTopText() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public String getFourText() {
        return fourText;
    }

    public void setFourText(String fourText) {
        this.fourText = fourText;
    }

    public List<SesameItemModel> getSesameItemModels() {
        return sesameItemModels;
    }

    public void setSesameItemModels(List<SesameItemModel> sesameItemModels) {
        this.sesameItemModels = sesameItemModels;
    }
}
