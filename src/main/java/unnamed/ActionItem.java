/*
 * Holds the data for one popup action: an id, an optional title and icon, a background-drawable
 * flag and an enabled flag. Every constructor ends in the four-argument one.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ActionItem {

    private Drawable icon;
    private String title;
    /**
     * -1 marks an item built without an id, as the no-argument constructor does.
     */
    private int id = -1;

    // when false, clicking this item dismisses the popup
    private boolean enabled;
    private boolean backgroundDrawable = false;


    public ActionItem(int id, String title, Drawable icon, boolean isBackgroundDrawable) {
        this.title = title;
        this.icon = icon;
        this.id = id;
        backgroundDrawable = isBackgroundDrawable;
    }

    public ActionItem(int id, String title, Drawable icon) {
        this(id, title, icon, false);
    }

    public ActionItem() {
        this(-1, null, null);
    }

    public ActionItem(int id, String title) {
        this(id, title, null);
    }

    public ActionItem(int id, Drawable icon) {
        this(id, null, icon);
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getId() {
        return this.id;
    }

    /**
     * No shown code assigns enabled, so this returns Java's default of false.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isBackgroundDrawable() {
        return this.backgroundDrawable;
    }

}
