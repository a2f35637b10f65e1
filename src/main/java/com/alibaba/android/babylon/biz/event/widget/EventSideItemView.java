/*
 * Builds a vertical list of menu rows in code. Each add call adds an optional title row, then one
 * row per string with a right-side accessory, and a one-pixel divider between neighbouring rows.
 * Each row's tag is its own text, and later calls use that tag to find a row and change its
 * checkmark, visibility or checkbox. A click first updates checkmarks for Checkmark rows and then
 * reports the title, type and position to the listener. Sizes are kept in static fields that the
 * first instance fills.
 */
package com.alibaba.android.babylon.biz.event.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.BadgeViews;
import unnamed.DisplayUtils;

public class EventSideItemView extends LinearLayout {
    /**
     * Chooses the accessory that addRightImage puts at the right edge of a row.
     */
    public static enum RightImageType {
        Default(0),
        Checkmark(1),
        Checkbox(2);

        final int nativeInt;

        RightImageType(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * position is the index within the contents array of the add call that made the row, not a
     * count over the whole view.
     */
    public static interface SideItemListener{
        public void onItemSelected(String title,RightImageType rightType,int position);
    }
    private SideItemListener listener;
    private Resources  resources;
    private Context    context;

    /**
     * Shared by all instances; -1 means not yet loaded, and the first instance fills them from its
     * own context's resources and density.
     */
    private static int textSize = -1;
    private static int titleSize = -1;
    private static int arrowMargin = -1;
    private static int leftMargin = -1;
    private static int padding = -1;

    /**
     * Loads only the two text sizes; the margins and padding are computed in init from dp values.
     */
    private void loadDimens(Resources resources){
        textSize = resources.getDimensionPixelSize(R.dimen.d6);
        titleSize = resources.getDimensionPixelSize(R.dimen.d8);
    }

    /**
     * Only this constructor sets a listener; views built from XML have none, so their clicks only
     * update checkmarks.
     */
    public EventSideItemView(Context context,SideItemListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    public EventSideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        this.context = context;
        this.resources = context.getResources();
        // textSize alone is the "loaded" flag for all five static sizes.
        if(textSize < 0){
            loadDimens(resources);
            leftMargin = DisplayUtils.dipToPx(context,20.0F);
            padding = DisplayUtils.dipToPx(context,16.0F);
            arrowMargin = DisplayUtils.dipToPx(context,12.0F);
        }

    }

    public void addItemsByResId(int titleResId,int contentsArrayId,RightImageType rightType){
        addItems(resources.getString(titleResId),
                resources.getStringArray(contentsArrayId),rightType);
    }

    public void addItemsByResIdWithTypes(int titleResId,int contentsArrayId,RightImageType[] rightType){
        addItemsWithTypes(resources.getString(titleResId),
                resources.getStringArray(contentsArrayId),rightType);
    }

    /**
     * Null contents adds nothing, and an empty title adds no title row. Three contents give row,
     * divider, row, divider, row.
     */
    public void addItems(final String title,final String[] contents,final RightImageType rightType){
        if(contents == null){
            return;
        }
        if(!TextUtils.isEmpty(title)){
            addTitle(title);
        }
        if(contents.length > 0){
            for(int i = 0;i < contents.length;++i){
                RelativeLayout view = createItemView(contents[i],rightType,true);
                // A final copy of the loop index is captured by the click handler.
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(rightType == RightImageType.Checkmark){
                            updateCheckmarks(position);
                        }
                        if(listener != null){
                            listener.onItemSelected(title, rightType, position);
                        }
                    }
                });

                addView(view);
                if(i < contents.length-1){
                    addView(createDivider());
                }
            }
        }
    }

    public void addItemsWithTypes(final String title,final String[] contents,final RightImageType[] rightType){
        // The two arrays must match in length; three strings with two types add nothing at all,
        // not even the title.
        if(contents == null || rightType == null || contents.length != rightType.length){
            return;
        }
        if(!TextUtils.isEmpty(title)){
            addTitle(title);
        }
        if(contents.length > 0){
            for(int i = 0;i < contents.length;++i){
                RelativeLayout view = createItemView(contents[i],rightType[i],true);
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(rightType[position] == RightImageType.Checkmark){
                            updateCheckmarks(position);
                        }
                        if(listener != null){
                            listener.onItemSelected(title, rightType[position], position);
                        }
                    }
                });

                addView(view);
                if(i < contents.length-1){
                    addView(createDivider());
                }
            }
        }
    }


    /**
     * Works from the string array resource, not from the contents passed to the add methods:
     * selectPosition indexes that array. The row tagged with the selected string gets its
     * accessory shown and every other listed row's accessory is hidden. A position past the
     * array's end changes nothing.
     */
    public void updateCheckmarks(int selectPosition){
        String[] tags = resources.getStringArray(R.array.x);
        if(tags.length > selectPosition){
            for(int i =0;i < tags.length;++i){
                // Matching is by string equality, so a duplicate entry equal to the selected one
                // also keeps its accessory shown.
                if(tags[i].equals(tags[selectPosition])){
                    if(!isArrowVisible(tags[i]))
                        findArrowView(tags[i]).setVisibility(View.VISIBLE);
                }else if(isArrowVisible(tags[i])){
                    findArrowView(tags[i]).setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * Hides or shows the whole row but not the dividers next to it; an unknown tag is ignored.
     */
    public void setTagVisibility(String tag,int visibility){
        View view = findViewWithTag(tag);
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    /**
     * The accessory is found by android.R.id.toggle, which only Default and Checkmark rows carry;
     * returns null for an unknown tag or a row without one.
     */
    private View findArrowView(String tag){
        View view = findViewWithTag(tag);
        if(view != null){
            view = view.findViewById(android.R.id.toggle);
        }
        return view;
    }

    private boolean isArrowVisible(String tag){
        boolean re = false;
        View view = findViewWithTag(tag);
        if(view != null){
            view = view.findViewById(android.R.id.toggle);
            if(view != null && view.getVisibility() == View.VISIBLE){
                re = true;
            }
        }
        return re;
    }

    /**
     * Flips the checkbox of the row tagged tag; the row must exist and have been built as a
     * Checkbox row.
     */
    public void setChecked(String tag){
        CheckBox checkbox = (CheckBox)findViewWithTag(tag).findViewById(R.id.a);
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Calls setChecked only when the state actually differs.
     */
    public void setCheckedState(String tag,boolean checked){
        CheckBox checkbox = (CheckBox)findViewWithTag(tag).findViewById(R.id.a);
        if(checked != checkbox.isChecked()){
            checkbox.setChecked(checked);
        }
    }

    public boolean isChecked(String tag){
        CheckBox checkbox = (CheckBox)findViewWithTag(tag).findViewById(R.id.a);
        return checkbox.isChecked();
    }

    /**
     * The title row's height comes from a dimension resource, and its text is indented by the
     * shared padding.
     */
    private void addTitle(CharSequence charSequence){
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.fc));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(charSequence);
        textView.setTextColor(resources.getColor(R.color.t));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        textView.setPadding(padding,0,0,0);
        addView(textView, lp);
    }

    /**
     * The accessory is added before the text so the text's LEFT_OF rule can point at it. A failure
     * while adding the accessory is logged, and the row is still built without it.
     */
    private RelativeLayout createItemView(CharSequence charSequence,RightImageType rightType,boolean selected){
        RelativeLayout relativeLayout = new RelativeLayout(context);

        try {
            addRightImage(rightType, relativeLayout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelSize(R.dimen.fd));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(charSequence);
        textView.setTextColor(resources.getColor(R.color.b));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lp.leftMargin = leftMargin;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF,android.R.id.toggle);
        relativeLayout.setBackgroundResource(R.drawable.be);
        relativeLayout.addView(textView, lp);
        // This tag is the key for every later lookup; when two rows share the same text,
        // findViewWithTag returns the first one.
        relativeLayout.setTag(charSequence);
        return relativeLayout;
    }

    /**
     * Every accessory is vertically centered against the right edge, inset by arrowMargin. Default
     * and Checkmark rows both get an image with id toggle and differ only in drawable; Checkbox
     * rows get a checkbox with id R.id.a.
     */
    public void addRightImage(RightImageType rightType,RelativeLayout relativeLayout) throws Throwable{

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = arrowMargin;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if(RightImageType.Default == rightType){
            ImageView arrowImage = new ImageView(context);
            arrowImage.setId(android.R.id.toggle);
            arrowImage.setImageResource(R.drawable.a91);
            relativeLayout.addView(arrowImage, lp);
        }else if(RightImageType.Checkmark == rightType){
            ImageView arrowImage = new ImageView(context);
            arrowImage.setId(android.R.id.toggle);
            arrowImage.setImageResource(R.drawable.a92);
            relativeLayout.addView(arrowImage, lp);
        }else if(RightImageType.Checkbox == rightType){
            CheckBox arrowImage = BadgeViews.createCheckBox(context);
            arrowImage.setId(R.id.a);
            relativeLayout.addView(arrowImage,lp);
        }
    }

    /**
     * The divider is one pixel tall and full width. The background color fills it, while the image
     * color is drawn inside the left padding, so the first leftMargin pixels show only the
     * background color.
     */
    private ImageView createDivider(){
        ImageView imageView = new ImageView(context);
        int height = 1;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        imageView.setBackgroundColor(resources.getColor(R.color.co));
        imageView.setImageResource(R.color.cq);
        imageView.setPadding(leftMargin, 0,0, 0);
        imageView.setLayoutParams(lp);
        return imageView;
    }

}
