package ru.taldatia.creditmaster2.Class;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One cell of a main screen section: a menu tile (title, icon, intent), an article (name,
 * intent) or a hot offer (name, bigImage URL, description, product id). Fields a kind does not
 * use are null or "".
 */
public class ItemModel {
    private String title;
    private String name;
    private String background;
    private Drawable icon;
    private Bitmap image;
    private String bigImage;
    private String description;
    private Intent intent;
    private String id;

    public ItemModel(String title, String name, String background, Drawable icon, Bitmap image, String bigImage, String description, Intent intent, String id) {
        this.title = title;
        this.name = name;
        this.background = background;
        this.icon = icon;
        this.image = image;
        this.bigImage = bigImage;
        this.description = description;
        this.intent = intent;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getDescription() {
        return description;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getId() {
        return id;
    }
}
