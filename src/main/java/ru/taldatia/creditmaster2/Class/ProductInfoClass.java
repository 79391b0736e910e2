package ru.taldatia.creditmaster2.Class;

/**
 * One row of a product's information group: a head and its message.
 */
public class ProductInfoClass {
    private String head;
    private String message;

    public ProductInfoClass(String head, String message) {
        this.head = head;
        this.message = message;
    }

    public String getHead() {
        return head;
    }

    public String getMessage() {
        return message;
    }
}
