/*
 * Shows a single-row placeholder for a list with no results. It has an optional image, top and
 * bottom tip texts and an action button. Each getView call re-applies every field to the row, so
 * setter changes show up on the next redraw.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

@SuppressLint("NewApi")
public class EmptyStateAdapter extends BaseAdapter {

    private Context context;

    //no results
    private String tipTopText;
    private String tipBottomText;
    /**
     * Zero or below means no image.
     */
    private int drawableId;

    //action button
    private String actionText;
    /**
     * Holds the button from the most recent getView call.
     */
    private TextView actionView;

    public EmptyStateAdapter(Context context, int pic, String tipTop, String tipBottom) {
        super();
        this.context = context;
        this.tipTopText = tipTop;
        this.tipBottomText = tipBottom;
        this.drawableId = pic;
    }


    @Override
    public int getCount() {
        // The placeholder is always exactly one row, whatever the data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {

            // Inflated without a parent. A recycled convertView is reused, which is why every
            // branch below sets visibility both ways.
            convertView = LayoutInflater.from(context).inflate(R.layout.j6, null);
        }
        ImageView iconNoResultPic = (ImageView)convertView.findViewById(R.id.a6o);
        // For a positive id the image is shown. Otherwise the background is cleared and the image
        // hidden, so a recycled row does not keep an older picture.
        if (drawableId > 0) {
            iconNoResultPic.setBackgroundResource(drawableId);
            iconNoResultPic.setVisibility(View.VISIBLE);
        }else{
            // setBackground exists only from Jelly Bean on, so older platforms use
            // setBackgroundDrawable.
            if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                iconNoResultPic.setBackground(null);
            }else{
                iconNoResultPic.setBackgroundDrawable(null);
            }
            iconNoResultPic.setVisibility(View.GONE);
        }

        TextView noResultTipBottom = (TextView)convertView.findViewById(R.id.a6q);
        TextView noResultTipTop = (TextView)convertView.findViewById(R.id.a6p);
        // Null or empty text hides the line rather than showing a blank gap.
        if(!TextUtils.isEmpty(tipTopText)){
            noResultTipTop.setText(tipTopText);
            noResultTipTop.setVisibility(View.VISIBLE);
        }else{
            noResultTipTop.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(tipBottomText)){
            noResultTipBottom.setText(tipBottomText);
            noResultTipBottom.setVisibility(View.VISIBLE);
        }else{
            noResultTipBottom.setVisibility(View.GONE);
        }

        actionView = (TextView) convertView.findViewById(R.id.a6r);
        // With no actionText the button is hidden, but the click listener is still attached.
        if (!TextUtils.isEmpty(actionText)) {
            actionView.setText(actionText);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick();
            }
        });
        return convertView;
    }


   public void setTipTopText(String tipTopStr) {
       this.tipTopText = tipTopStr;
   }

    public void setTipBottomText(String tipBottomStr) {
        this.tipBottomText = tipBottomStr;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * Does nothing here; a subclass can override it to react to the action button.
     */
    public void onActionClick() {
    }
}
