/*
 * Holds one watermark's settings, the widgets drawn inside it, and its editing state. rect is the
 * current area and baseRect a separate copy taken by saveRectBackup, so restoreRect can return
 * rect to the saved values after edits. setLocationText only stores a string; applyLocationText
 * later copies it into every widget of type text.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public class WatermarkModel {

    /**
     * One element of a watermark: image widgets get imageUrl and imageResourceId, text widgets get
     * editable, and text and location widgets get text, textSize and align.
     */
    public static class Widget {
        private String type;
        private String imageUrl;
        /**
         * 0 means no local drawable was assigned.
         */
        private int imageResourceId;

        /**
         * Position inside the watermark in pixels; null when the JSON rect is missing or does not
         * have four values.
         */
        private Rect rect;

        // Text
        private boolean editable;
        private String text;
        private int textSize;
        private String align;

        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public void setImageUrl(String imageURL) {
            this.imageUrl = imageURL;
        }
        public void setEditable(boolean isEditable) {
            this.editable = isEditable;
        }
        public Rect getRect() {
            return rect;
        }
        public void setRect(Rect rect) {
            this.rect = rect;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public int getTextSize() {
            return textSize;
        }
        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }
        public int getImageResId() {
            return imageResourceId;
        }
        public void setImageResId(int imageResourceId) {
            this.imageResourceId = imageResourceId;
        }
        public String getAlign() {
            return align;
        }
        public void setAlign(String align) {
            this.align = align;
        }
    }

    // ID of the watermark
    private String watermarkId;

    private String name;
    private boolean draggable;
    private boolean resizeable;

    private List<Widget> widgets;
    private String align;

    /**
     * baseRect is written only by saveRectBackup and read only by restoreRect.
     */
    private Rect baseRect;
    private Rect rect;

    private String thumbnailUrl;

    // Whether it is built-in
    private boolean builtIn = false;
    // Built-in watermark resource
    private int thumbnailResId = 0;

    /**
     * Replacement text for text widgets; null makes applyLocationText a no-op.
     */
    private String locationText;

    private boolean edited = false;
    private boolean showLocation = true;

    public String getWatermarkId() {
        return watermarkId;
    }

    public void setWatermarkId(String cid) {
        this.watermarkId = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDraggable(boolean dragable) {
        this.draggable = dragable;
    }

    public void setResizeable(boolean resizeable) {
        this.resizeable = resizeable;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * Returns the stored list itself, so edits made through it are what applyLocationText walks.
     */
    public List<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean isBuildIn) {
        this.builtIn = isBuildIn;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean isEdited) {
        this.edited = isEdited;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setThumbnailUrl(String thumbnailURL) {
        this.thumbnailUrl = thumbnailURL;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public void setThumbnailResId(int thumbnailResourceId) {
        this.thumbnailResId = thumbnailResourceId;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean isShowLocation) {
        this.showLocation = isShowLocation;
    }

    /**
     * save the default location.
     */
    public void saveRectBackup() {
        // With no rect there is nothing to save, so baseRect keeps any earlier backup, or stays
        // null and makes restoreRect do nothing.
        if (rect != null) {
            if (baseRect == null) {
                // baseRect is its own Rect and set copies values, so later changes to rect do not
                // alter the backup.
                baseRect = new Rect();
            }
            // aspect of the watermark.
            baseRect.set(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Restore to default.
     */
    public void restoreRect() {
        if (baseRect != null) {
            if (rect == null) {
                rect = new Rect();
            }
            // Values are copied into the existing rect, so anyone holding that Rect object sees
            // the reset.
            rect.set(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
        }
    }

    /**
     * Modify the text of location watermark.
     * @param text  is new text.
     */
    public void setLocationText(String text) {
        this.locationText = text;
    }

    /**
     * Update the location watermark to apply changes.
     */
    public void applyLocationText() {
        // Returns early on no text or no widgets; below, image and location widgets are skipped,
        // so only type text gets the new string.
        if (locationText == null || widgets == null || widgets.size() <= 0) {
            return;
        }

        // Modify the text of location watermark widgets to apply the edit results.
        for (Widget widget : widgets) {
            if (widget == null) {
                continue;
            }

            if ("text".equals(widget.getType())) {
                widget.setText(locationText);
            }
        }

    }

}
