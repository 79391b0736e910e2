/*
 * Holds one calculator loan offer as values set once by the constructor and read through getters;
 * it has no setters.
 */
package ru.taldatia.creditmaster2.Class;

/**
 * One loan offer of the calculator: company id, icon URL, name, rating, the requested amount and
 * days, the daily percent and the link.
 */
public class MFOClass {
    private String companyId;
    private String icon;
    private String name;
    private double rating;
    /**
     * cost, days and percent are multiplied as simple daily interest: cost 5000, percent 0.5 and
     * days 20 give 5000 * 0.5 / 100 * 20 = 500 of interest, 5500 in total.
     */
    private double cost;
    private double days;
    private double percent;
    private String link;

    /**
     * rating, cost, days and percent are neighbouring doubles, so swapping two of them still
     * compiles.
     */
    public MFOClass(String companyId, String icon, String name, double rating, double cost, double days, double percent, String link) {
        this.companyId = companyId;
        this.icon = icon;
        this.name = name;
        this.rating = rating;
        this.cost = cost;
        this.days = days;
        this.percent = percent;
        this.link = link;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public double getRating() {
        return rating;
    }

    public double getCost() {
        return cost;
    }

    public double getDays() {
        return days;
    }

    public double getPercent() {
        return percent;
    }

    public String getLink() {
        return link;
    }
}
