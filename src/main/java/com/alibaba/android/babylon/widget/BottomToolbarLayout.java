/*
 * Vertical layout with a weighted content area on top and a bottom panel that holds tool views
 * stacked in one FrameLayout. Content is inflated once through a ViewStub, either from the
 * styleable attribute at index 0 or through inflateContent. Each tool view is added at the next
 * container slot and recorded under its id as a ToolPref. showTool looks the id up, makes that
 * slot visible and gives every other recorded slot its inactive visibility, then shows the panel
 * and notifies the observer. hideToolbar hides the whole panel.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.Logger2;
import unnamed.ResourceIds4;

public class BottomToolbarLayout extends LinearLayout {

    private static final String                       TAG               = BottomToolbarLayout.class.getSimpleName();

    private ViewStub                                  contentStub       = null;
    private FrameLayout                               contentContainer  = null;
    /**
     * Keyed by the tool id as a string and created lazily by the first add, so the show methods
     * treat null and empty the same.
     */
    private HashMap<String, ToolPref>                 toolPrefs;
    /**
     * Container slot for the next added tool; it matches the child position only while tools are
     * added through the add methods alone.
     */
    private int                                       nextToolIndex     = 0;

    private BottomToolbarObserver                     observer          = null;

    public interface BottomToolbarObserver {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * visibilityWhenInactive is applied to the tool's view whenever a different tool is shown.
     */
    static final class ToolPref {

        public int visibilityWhenInactive;
        public int index;

        public ToolPref(int index, int visibleAttsWhenNotCurrent){
            visibilityWhenInactive = visibleAttsWhenNotCurrent;
            this.index = index;
        }
    }

    public BottomToolbarLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        initViews();
        if(attrs != null){
            readAttributes(getContext(), attrs);
        }
    }

    public BottomToolbarLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initViews();
    }

    public void setBottomToolbarObserver(BottomToolbarObserver observer){
        this.observer = observer;
    }

    /**
     * Hook run before the content stub is added, so any views a subclass adds to the container
     * here sit above the content area.
     */
    protected void setupToolbar(LinearLayout container, Context context){
    }

    private void initViews(){
        setOrientation(VERTICAL);
        setupToolbar(this, getContext());
        contentStub = new ViewStub(getContext());
        contentContainer = new FrameLayout(getContext());
        contentContainer.setId(getBottomToolbarContentId());

        // Height 0 with weight 1 lets the content area take all the height the bottom panel
        // leaves.
        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        contentParams.weight = 1;
        contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        contentStub.setBackgroundColor(Color.WHITE);

        addView(contentStub, contentParams);

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(contentContainer, param);
        contentContainer.setVisibility(GONE);
    }

    public int getBottomToolbarContentId(){
        return R.id.l;
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                ResourceIds4.EmotionPanelStyleable.BottomToolbarLayout
        );
        for(int i = 0; i < typedArray.getIndexCount(); i++){
            int attr = typedArray.getIndex(i);
            if(attr == 0){
                // The layout id from attribute index 0 replaces the stub at construction time.
                int contentId = typedArray.getResourceId(attr, -1);
                inflateContent(contentId);
            }
        }
        typedArray.recycle();
    }

    public View inflateContent(int layoutId){
        View view = null;
        try{
            contentStub.setLayoutResource(layoutId);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            contentStub.setInflatedId(-1);
            // A ViewStub inflates only once: afterwards it has no parent and inflate throws, so
            // later calls log the error and return null.
            view = contentStub.inflate();
        }catch(Throwable tr){
            Logger2.error(TAG, "ContentViewStub inflate error-------------->>", tr);
        }
        return view;
    }

    public void addToolView(int toolId, View toolView){
        addToolViewWithVisibility(toolId, toolView, View.GONE);
    }

    /**
     * height should be a fixed number.
     *
     * @param toolId
     * @param toolView
     * @param height
     */
    public void addToolViewWithHeight(int toolId, View toolView, int height){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        contentContainer.addView(toolView, nextToolIndex, params);

        if(toolPrefs == null){
            toolPrefs = new HashMap<String, ToolPref>();
        }

        // Unlike addToolViewWithVisibility, this always records GONE as the inactive visibility,
        // the same as addToolView.
        toolPrefs.put(String.valueOf(toolId), new ToolPref(nextToolIndex, View.GONE));
        nextToolIndex++;
    }

    public void addToolViewWithVisibility(int toolId, View toolView, int visibility){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentContainer.addView(toolView, nextToolIndex, params);

        if(toolPrefs == null){
            toolPrefs = new HashMap<String, ToolPref>();
        }

        // A repeated toolId overwrites the earlier ToolPref, but the earlier view stays in the
        // container and nextToolIndex still advances.
        toolPrefs.put(String.valueOf(toolId), new ToolPref(nextToolIndex, visibility));
        nextToolIndex++;
    }

    public void showTool(int toolId){
        if(toolPrefs == null || toolPrefs.size() == 0){
            return;
        }
        ToolPref pref = toolPrefs.get(String.valueOf(toolId));
        if(pref != null){
            showToolAt(pref.index);
        }
    }

    public void hideToolbar(){
        // The observer hears only real changes here, whereas showToolAt notifies it on every call.
        if(contentContainer.getVisibility() != GONE){
            contentContainer.setVisibility(GONE);
            if(observer != null){
                observer.onVisibilityChanged(false);
            }
        }
    }

    private void showToolAt(int index){
        if(toolPrefs == null || toolPrefs.size() == 0){
            return;
        }

        Iterator<ToolPref> iterator = toolPrefs.values().iterator();
        while(iterator.hasNext()){
            ToolPref pref = iterator.next();
            if(pref.index <= contentContainer.getChildCount()){
                if(pref.index == index){
                    contentContainer.getChildAt(pref.index).setVisibility(VISIBLE);
                }else{
                    contentContainer.getChildAt(pref.index).setVisibility(pref.visibilityWhenInactive);
                }
            }
        }

        // The panel itself is made visible after its children are set, even if it already was.
        contentContainer.setVisibility(VISIBLE);
        if(observer != null){
            observer.onVisibilityChanged(true);
        }
    }

    public boolean isToolbarShowing(){
        return contentContainer.getVisibility() == VISIBLE;
    }

    public int getBottomToolbarHeight(){
        // Last measured height, which is 0 until the panel has been measured.
        return contentContainer.getMeasuredHeight();
    }

    protected View getBottomToolbarLayout(){
        return contentContainer;
    }
}
