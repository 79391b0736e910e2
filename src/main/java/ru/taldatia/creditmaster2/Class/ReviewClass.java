package ru.taldatia.creditmaster2.Class;

/**
 * One review of a company or product: id, the author's id, name and avatar URL, message, the
 * shown date ("" when an earlier review shows that day), source and rating.
 */
public class ReviewClass {
    private String id;
    private String creatorId;
    private String creatorName;
    private String creatorIconUrl;
    private String message;
    private String dateCreate;
    private String source;
    private double rang;

    public ReviewClass(String id, String creatorId, String creatorName, String creatorIconUrl, String message, String dateCreate, String source, double rang) {
        this.id = id;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.creatorIconUrl = creatorIconUrl;
        this.message = message;
        this.dateCreate = dateCreate;
        this.source = source;
        this.rang = rang;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorIconUrl() {
        return creatorIconUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getDateCreate() {
        return dateCreate;
    }
}
