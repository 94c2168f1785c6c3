/*
 * Holds a decoration cost breakdown as six strings, one each for bedroom, parlour, kitchen,
 * toilet, other and total, all set and read through plain accessors.
 */
package com.lorlaren.decoration.bean;

public class DecorationCalculationResult {
    private String bedroom;
    private String parlour;
    private String kitchen;
    private String toilet;
    private String other;
    /**
     * Stored as given, because nothing here sums the five room values into it, so callers must
     * keep it consistent with them.
     */
    private String total;

    public String getBedroom() {
        return bedroom;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public String getParlour() {
        return parlour;
    }

    public void setParlour(String parlour) {
        this.parlour = parlour;
    }

    public String getKitchen() {
        return kitchen;
    }

    public void setKitchen(String kitchen) {
        this.kitchen = kitchen;
    }

    public String getToilet() {
        return toilet;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
