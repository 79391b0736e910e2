package ru.taldatia.creditmaster2.Class;

/**
 * The tag put on a questionnaire field: the answer key and whether the field must be filled.
 * toString gives the key, so the tag can stand for the key in the submitted JSON.
 */
public class TagClass {
    private String tag;
    private boolean mandatory;

    public TagClass(String tag, boolean mandatory) {
        this.tag = tag;
        this.mandatory = mandatory;
    }

    public String getTag() {
        return tag;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public String toString() {
        return tag;
    }
}
