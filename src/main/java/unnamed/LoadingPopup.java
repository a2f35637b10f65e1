/*
 * Wraps a fixed-size PopupWindow that shows a text message centred in an anchor view's window.
 * Callers must call setAnchor before show(), which otherwise throws; setMessage takes a string
 * resource id. The popup's content is inflated in the constructor, so setMessage works before the
 * popup is shown.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * Non-focusable popup that shows a loading message over an anchor view.
 */
public class LoadingPopup {

    public LoadingPopup(Context context){
        this.context = context;
        this.initView();
    }

    private PopupWindow popupWindow;
    private Context context;
    private Context getContext(){
        return this.context;
    }

    private View anchorView;
    private View contentView;

    //loading view widget
    private TextView messageView;

    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Inflates the content once and keeps messageView for setMessage. The window is fixed at 150
     * by 152 dp and takes neither touches nor focus.
     */
    private void initView(){
        popupWindow = new PopupWindow(getContext());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dz, null);

        messageView = (TextView)contentView.findViewById(R.id.r_);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.um));

        popupWindow.setContentView(contentView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popupWindow.setWidth(DisplayUtils.dip2px(getContext(),150));
        popupWindow.setHeight(DisplayUtils.dip2px(getContext(),152));
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);
    }

    public void setMessage(int message){
        if(messageView != null)
            messageView.setText(message);
    }

    public void setAnchor(View achor, int offsetX, int offsetY){
        this.anchorView = achor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void show(){
        if(anchorView == null)
            throw new IllegalStateException("setShowAnchor was not call to set show anchor!!");

        // Gravity.CENTER places the popup at the centre of the anchor's window, shifted by the
        // stored offsets; the anchor view only identifies the window.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER | Gravity.CENTER, offsetX, offsetY);
    }

    public void dismiss(){
        // Any Throwable from dismissing is swallowed, so callers never receive an error from this
        // method.
        try{
            popupWindow.dismiss();
        }catch (Throwable t){

        }
    }

    public boolean isShowing(){
        // Returns false when no popup window exists.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

}
