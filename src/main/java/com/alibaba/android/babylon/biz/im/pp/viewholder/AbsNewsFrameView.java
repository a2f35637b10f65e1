/*
 * Base frame for a news message: subclasses supply the frame layout, a ViewStub for the content
 * area and a create-time text view. Construction first inflates the frame into this view. When the
 * view comes from XML, it then reads a layout resource attribute and inflates that layout into the
 * stub, so getContentStubView must already find the stub at that point.
 */
package com.alibaba.android.babylon.biz.im.pp.viewholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ResourceIds4;

public abstract class AbsNewsFrameView extends RelativeLayout{

    public AbsNewsFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        applyAttributes(context, attrs);
    }

    private void initView() {
        // Child views never take focus, so the frame as a whole stays the focus target.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Runs from the constructor, so getLayoutId is called on a subclass before that subclass's
        // own fields are initialised.
        LayoutInflater.from(getContext()).inflate(getLayoutId(),this);
    }

    private void applyAttributes(Context context, AttributeSet attrs){
        int layoutResId;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.BottomToolbarLayout);
        for(int i = 0, iLen = typedArray.getIndexCount(); i < iLen; i += 1) {
            int attrResId = typedArray.getIndex(i);
            // Only attribute index 0 of the styleable is handled. A missing resource reads as -1,
            // and then nothing is inflated.
            switch (attrResId) {
                case 0:
                    layoutResId = typedArray.getResourceId(attrResId, -1);
                    if(layoutResId != -1) {
                        setContentLayoutResource(layoutResId);
                    }
                    break;
           default:
                    break;
            }
        }
        // Any error from recycle() is swallowed, so attribute reading never fails construction.
        try {
            typedArray.recycle();
        }catch (Throwable t){

        }

    }

    public AbsNewsFrameView(Context context) {
        super(context);
        initView();
    }

    public void setContentLayoutResource(int layoutResId) {
        ViewStub viewStub = getContentStubView();
        if(null != viewStub) {
            viewStub.setLayoutResource(layoutResId);
            // With -1 the inflated root keeps its own id. inflate() replaces the stub, so a later
            // call finds no stub and inflates nothing.
            viewStub.setInflatedId(-1);
            viewStub.inflate();
        }
    }

    protected abstract ViewStub getContentStubView();

    protected abstract int getLayoutId();

    public abstract TextView getCreateTimeTextView();

}
