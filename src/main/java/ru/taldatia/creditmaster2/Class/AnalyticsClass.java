package ru.taldatia.creditmaster2.Class;

/**
 * One row of the payment analytics: a title, the sum as the server sent it and the card colour
 * (a Color.parseColor string).
 */
public class AnalyticsClass {
    private String title;
    private String cost;
    private String color;

    public AnalyticsClass(String title, String cost, String color) {
        this.title = title;
        this.cost = cost;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getCost() {
        return cost;
    }

    public String getColor() {
        return color;
    }
}
