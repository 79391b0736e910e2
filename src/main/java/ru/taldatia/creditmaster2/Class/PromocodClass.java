package ru.taldatia.creditmaster2.Class;

/**
 * One promo code: id, the code, the company link, the steps to use it, company name, name and
 * description.
 */
public class PromocodClass {
    private String id;
    private String code;
    private String link;
    private String steps;
    private String companyName;
    private String name;
    private String description;

    public PromocodClass(String id, String code, String link, String steps, String companyName, String name, String description) {
        this.id = id;
        this.code = code;
        this.link = link;
        this.steps = steps;
        this.companyName = companyName;
        this.name = name;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
