package ru.taldatia.creditmaster2.Class;

/**
 * One company found by the company check search: id, name, message and type.
 */
public class CheckClass {
    private String id;
    private String name;
    private String message;
    private String type;

    public CheckClass(String id, String name, String message, String type) {
        this.id = id;
        this.name = name;
        this.message = message;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
