/*
 * Concrete news frame that supplies the frame layout and finds its content stub and create-time
 * text view by id within that layout.
 */
package com.alibaba.android.babylon.biz.im.pp.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class NewsFrameView extends AbsNewsFrameView{

    private TextView createTimeView;

    public NewsFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsFrameView(Context context) {
        super(context);
    }

    @Override
    public TextView getCreateTimeTextView() {
        // The create-time view is looked up once and then cached. The stub is not cached, because
        // it leaves the hierarchy once inflated.
        if(null == createTimeView) {
            createTimeView = (TextView) findViewById(R.id.pq);
        }
        return createTimeView;
    }

    @Override
    protected ViewStub getContentStubView() {
        return (ViewStub) findViewById(R.id.pt);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jk;
    }
}
