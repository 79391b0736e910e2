package ru.taldatia.creditmaster2.Class;

/**
 * One product offered after a questionnaire: company name, logo URL, status, product id, group
 * head and rating (a numeric string).
 */
public class AnswerProductList {
    private String company;
    private String url;
    private String status;
    private String id;
    private String head;
    private String rating;

    public AnswerProductList(String company, String url, String status, String id, String head, String rating) {
        this.company = company;
        this.url = url;
        this.status = status;
        this.id = id;
        this.head = head;
        this.rating = rating;
    }

    public String getCompany() {
        return company;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getRating() {
        return rating;
    }
}
