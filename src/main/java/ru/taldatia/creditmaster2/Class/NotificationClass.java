package ru.taldatia.creditmaster2.Class;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One notification: id, icon, the date text ("" when an earlier row shows that day), title,
 * message and the intent a tap starts (null when the action is unknown).
 */
public class NotificationClass {
    private String id;
    private Drawable icon;
    private String date;
    private String title;
    private String message;
    private Intent intent;

    public NotificationClass(String id, Drawable icon, String date, String title, String message, Intent intent) {
        this.id = id;
        this.icon = icon;
        this.date = date;
        this.title = title;
        this.message = message;
        this.intent = intent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Intent getIntent() {
        return intent;
    }
}
