/*
 * Carries one offer's data with every field fixed at construction except the logo bitmap, which is
 * the only mutable field and is filled in later through setImage.
 */
package ru.taldatia.creditmaster2.Class;

import android.graphics.Bitmap;

import org.json.JSONArray;

/**
 * One offer of the product selection list. The logo is downloaded from imageUrl once and kept in
 * image, which stays null until the download succeeds.
 */
public class CompanyProductClass {
    private String id;
    private String nameCompany;
    private String imageUrl;
    private double rating;
    private double percent;
    private String url;
    private JSONArray greedInfo;
    private JSONArray promo;
    private String background;
    private String type;
    private String message;
    /**
     * Not a constructor argument, so it is null until setImage is called; readers must check for
     * null before drawing it.
     */
    private Bitmap image;

    /**
     * Neighbouring String and double parameters share types, so swapped arguments still compile.
     */
    public CompanyProductClass(String id, String nameCompany, String imageUrl, double rating, double percent, String url, JSONArray greedInfo, JSONArray promo, String background, String type, String message) {
        this.id = id;
        this.nameCompany = nameCompany;
        this.imageUrl = imageUrl;
        this.rating = rating;
        this.percent = percent;
        this.url = url;
        this.greedInfo = greedInfo;
        this.promo = promo;
        this.background = background;
        this.type = type;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getNameCompany() {
        return nameCompany;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getRating() {
        return rating;
    }

    public double getPercent() {
        return percent;
    }

    /**
     * Returns the stored JSONArray itself, so edits made through it change this offer.
     */
    public JSONArray getGreedInfo() {
        return greedInfo;
    }

    public String getBackground() {
        return background;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Overwrites any earlier bitmap; passing null returns the offer to the not-yet-loaded state.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
