package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 包装一个 PopupWindow：内容视图、窗口参数（宽高自适应、可触摸，点外部关闭）和显示前的准备。
 * 子类负责定位并调用 popupWindow.showAtLocation。
 */
public class PopupBase {

    private final Context context;
    protected PopupWindow popupWindow;
    protected View rootView;
    protected WindowManager windowManager;

    private Drawable background;
    private boolean focusable = true;
    private boolean outsideTouchable = true;

    public PopupBase(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // 点在窗口外时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (this instanceof PopupWindow.OnDismissListener) {
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    public void setContentView(View root) {
        rootView = root;
        popupWindow.setContentView(root);
    }

    public void setContentLayout(int layoutId) {
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        popupWindow.setFocusable(focusable);
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    /**
     * 按当前设置配置窗口：宽高自适应、透明（或设定的）背景、可触摸。
     */
    public void initPopupWindow() {
        popupWindow.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (rootView != null) {
            popupWindow.setContentView(rootView);
        }
    }

    /**
     * 显示前调用；没有内容视图时无法显示。
     */
    protected void preShow() {
        if (rootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        initPopupWindow();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
