package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * The tip that points at the attach button of a chat the first time its panel is opened: it
 * tells what the panel holds. Shown once for each kind of chat.
 */
public class MenuHelper {
    private static final String PREF_PREFIX = "chat_attach_menu_tip_shown#";

    private final Context context;
    private String conversationType = "";
    private PopupWindow popup;

    public MenuHelper(Context context) {
        this.context = context;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType == null ? "" : conversationType;
    }

    /**
     * True while the tip was not shown yet for this kind of chat.
     */
    public boolean shouldShow() {
        return !PreferenceUtils.getInstance().getBoolean(key(), false);
    }

    /**
     * Shows the tip below the anchor (on the given chat screen) and remembers that it was shown.
     */
    public void show(View anchor, Class<?> screen) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        TextView tip = new TextView(context);
        tip.setText(R.string.chat_attach_menu_tip);
        tip.setPadding(24, 16, 24, 16);
        tip.setBackgroundColor(0xEE333333);
        tip.setTextColor(0xFFFFFFFF);
        popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor);
        PreferenceUtils.getInstance().putBoolean2(key(), true);
    }

    private String key() {
        return PREF_PREFIX + conversationType;
    }
}
