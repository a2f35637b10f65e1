/*
 * Holds app-wide selection state in a lazily created singleton: the maximum count, the selected
 * images, their running byte total, and flags for original quality, single mode and never-burn.
 * toggleSelect is the entry point. Selecting goes through addImage, which enforces the maximum and
 * adds to the byte total, and deselecting goes through removeImage, which subtracts from it; both
 * notify the SelectionListener. init sets the context used for the limit toast and the maximum, so
 * it runs before selection starts.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelector {

    /**
     * While this is null, addImage skips the maximum check entirely and always accepts.
     */
    private static Context context;
    private List<ImageFolder> folders;
    private List<ImageItem> currentImages;
    private List<ImageItem> selectedImages;
    private static ImageSelector instance;
    /**
     * Default of 9 until init replaces it.
     */
    private static int maxSelectCount = 9;
    private SelectionListener changeListener;
    private boolean isOrigin = false;
    private boolean isSingle = false;
    private boolean neverBurn = true;
    private boolean showNeverBurn = false;
    /**
     * Images already chosen elsewhere, which count toward the maximum.
     */
    private int preselectedCount = 0;
    /**
     * Bytes of all selected images, taken from each item's size or, when that is 0, from the file
     * length.
     */
    private int selectedSize = 0;

    public boolean isNeverBurn() {
        return neverBurn;
    }

    public void setNeverBurn(boolean neverBurn) {
        this.neverBurn = neverBurn;
    }

    public void setShowNeverBurn(boolean showNeverBurn) {
        this.showNeverBurn = showNeverBurn;
    }

    /**
     * Created on first use without locking.
     */
    public static ImageSelector getInstance() {
        if (instance == null) {
            instance = new ImageSelector();
        }
        return instance;
    }

    public static void init(Context context, int maxCount) {
        getInstance();
        ImageSelector.context = context;
        maxSelectCount = maxCount;
    }

    private ImageSelector() {
        currentImages = new ArrayList<ImageItem>();
        selectedImages = new ArrayList<ImageItem>();
        selectedSize = 0;
    }

    /**
     * Also empties the current images list, not only the selection.
     */
    public void clearSelection() {
        currentImages.clear();
        selectedImages.clear();
        selectedSize = 0;
    }

    public void setChangeListener(SelectionListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setPreselectedCount(int preselectedCount) {
        this.preselectedCount = preselectedCount;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    /**
     * Returns true when the item's state changed; selecting flips the flag only if addImage
     * accepts it, while deselecting always flips it.
     */
    public boolean toggleSelect(ImageItem image) {
        boolean isSelect = false;
        if (image != null) {
            boolean item_isSelect = image.isSelect();
            if (!item_isSelect) {
                boolean result = addImage(image);
                if (result) {
                    image.setSelect(!item_isSelect);
                    isSelect = true;
                }
            } else {
                image.setSelect(!image.isSelect());
                removeImage(image);
                isSelect = true;
            }
        }
        return isSelect;
    }

    private boolean addImage(ImageItem image) {
        // Example: with a maximum of 9 and 2 preselected, a new image is refused once 7 are
        // selected.
        if ((preselectedCount + selectedImages.size()) >= maxSelectCount && context != null) {
            Toast.makeText(context, context.getString(R.string.choose_picture_reach_max, maxSelectCount), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            selectedImages.add(image);
            if (image.getSize() == 0) {
                // A recorded size of 0 falls back to the file length, which is 0 for a missing
                // file.
                long pictureSize = new File(image.getImagePath()).length();
                selectedSize += pictureSize;
            } else {
                selectedSize += image.getSize();
            }
            if (changeListener != null) {
                changeListener.onSelectionChanged();
            }
            return true;
        }
    }

    private void removeImage(ImageItem image) {
        ImageItem temp = null;
        if (selectedImages.size() > 0) {
            for (ImageItem item : selectedImages) {
                // Matches by identity, so only the same ImageItem instance is removed; for any
                // other object the method returns without notifying.
                if (image == item) {
                    temp = item;
                    break;
                }
            }
            if (temp == null) {
                return;
            }
            selectedImages.remove(temp);
            if (changeListener != null) {
                changeListener.onSelectionChanged();
            }
            // The guards keep selectedSize from going negative when the subtracted length differs
            // from the length that was added.
            if (temp.getSize() == 0 && new File(temp.getImagePath()).exists()) {
                long pictureSize = new File(temp.getImagePath()).length();
                if (selectedSize >= pictureSize) {
                    selectedSize -= pictureSize;
                }
            } else {
                if (selectedSize >= temp.getSize()) {
                    selectedSize -= temp.getSize();
                }
            }
        }

    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public void setOrigin(boolean origin) {
        this.isOrigin = origin;
        // Notifies even though the selected set itself is unchanged.
        if (changeListener != null) {
            changeListener.onSelectionChanged();
        }
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    /**
     * Stores the caller's list itself; AlbumLoader passes its freshly loaded items.
     */
    public void setCurrentImages(ArrayList<ImageItem> items) {
        currentImages = items;
    }

    /**
     * Paths come out in the order the images were selected.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        if (selectedImages.size() > 0) {
            for (ImageItem image : selectedImages) {
                paths.add(image.getImagePath());
            }
        }
        return paths;
    }

    /**
     * Returns the live list, so changes made through it bypass selectedSize and the listener.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

}
