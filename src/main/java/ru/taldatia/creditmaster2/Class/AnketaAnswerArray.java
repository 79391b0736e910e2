package ru.taldatia.creditmaster2.Class;

import android.content.Intent;

/**
 * One answer of a questionnaire page. The type names the field kind (text, phone, date and so
 * on); a type that names none is shown as a choice button.
 */
public class AnketaAnswerArray {
    private String text;
    private String key;
    private String type;
    private boolean end;
    private Intent action;
    private boolean mandatory;

    public AnketaAnswerArray(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public Intent getAction() {
        return action;
    }

    public void setAction(Intent action) {
        this.action = action;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
