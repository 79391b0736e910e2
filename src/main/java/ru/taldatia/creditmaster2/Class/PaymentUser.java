package ru.taldatia.creditmaster2.Class;

/**
 * One payment of the user: id, status text, the shown date ("" when an earlier row shows that
 * day), cost, note (the payment name) and the date as stored on the server.
 */
public class PaymentUser {
    private String id;
    private String status;
    private String dateCreate;
    private String cost;
    private String note;
    private String dateSQL;

    public PaymentUser(String id, String status, String dateCreate, String cost, String note, String dateSQL) {
        this.id = id;
        this.status = status;
        this.dateCreate = dateCreate;
        this.cost = cost;
        this.note = note;
        this.dateSQL = dateSQL;
    }

    public String getId() {
        return id;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public String getCost() {
        return cost;
    }

    public String getNote() {
        return note;
    }

    public String getDateSQL() {
        return dateSQL;
    }
}
