package ru.taldatia.creditmaster2.Class;

/**
 * One product of a company: id, logo URL ("" for none), group head ("" after the first product of
 * a group), name, message and the link it opens.
 */
public class ProductClass {
    private String id;
    private String logo;
    private String head;
    private String name;
    private String message;
    private String link;

    public ProductClass(String id, String logo, String head, String name, String message, String link) {
        this.id = id;
        this.logo = logo;
        this.head = head;
        this.name = name;
        this.message = message;
        this.link = link;
    }

    public String getLogo() {
        return logo;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }
}
