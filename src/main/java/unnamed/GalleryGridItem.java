/*
 * Wraps one inflated grid cell that shows a video thumbnail and a duration label. The view's tag
 * points back to this object so that code holding only the View can recover it. bind stores the
 * entry, formats its height field as a minutes:seconds label (or clears the label when it is 0),
 * and asks the ThumbnailLoader to load the thumbnail from the file path.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class GalleryGridItem {

    private final View view;
    private final TextView durationText;
    private final ImageView thumbnail;
    private VideoFileEntry currentItem;

    private ThumbnailLoader imageLoader;

    public GalleryGridItem(Context context, ViewGroup parent, ThumbnailLoader imageLoader) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.imageLoader  = imageLoader;
        this.view = inflater.inflate(R2.Layout2.gallery_grid_item,parent,false);
        // Code that reuses cell views can call getTag on the View to get this wrapper back.
        this.view.setTag(this);
        this.thumbnail = (ImageView) this.view.findViewById(R2.Ids.gallery_grid_item_thumbnail);
        this.durationText = (TextView) this.view.findViewById(R2.Ids.gallery_grid_item_desc);

    }

    public View getView(){
        return this.view;
    }

    public void bind(VideoFileEntry data){
        currentItem = data;

        // A zero duration clears the duration text.
        if(currentItem.height != 0){
            updateDurationText();
        }else{
            this.durationText.setText("");
        }

        imageLoader.displayThumbnail(thumbnail, data.file.getAbsolutePath(), data.width,
                R2.Drawable2.import_default_icon);

    }

    public VideoFileEntry getItem(){
        return  this.currentItem;
    }

    /**
     * update the duration text
     */
    public void updateDurationText(){
        if(!(currentItem.height == 0)){
            String secondStr,minuteStr;
            int sec,min,secTime;
            // The height is read as milliseconds and rounded to whole seconds. For example, 75400
            // becomes 75, which prints "1:15", and 5600 becomes 6, which prints "0:06".
            secTime= Math.round(currentItem.height/1000.0f);
            min = 0;
            if(secTime >= 60){
                min = secTime/60;
                sec = secTime%60;
            }else{
               sec = secTime;
            }
            if(sec< 10){
                secondStr = "0"+sec;
            }else{
                secondStr = ""+sec;
            }
            minuteStr = ""+min;
            this.durationText.setText(minuteStr+":"+secondStr);
        }
    }
}
