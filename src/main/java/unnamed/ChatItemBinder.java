/*
 * Template for chat rows: createView builds the view, and the final bindView first sets the
 * created-time label and then calls bindContent, so subclasses supply only the label view and the
 * content binding.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.model.ChatModel;

public abstract class ChatItemBinder {

    public abstract View createView(Activity activity, ChatModel chatModel);

    public final void bindView(Activity activity, int position, ChatModel chatModel,
            boolean isShowCreatedTime) {
        setCreatedTime(isShowCreatedTime, getCreatedView(), chatModel);
        bindContent(activity, chatModel, position);
    }

    /**
     * A null label is skipped; a hidden label uses GONE, so it takes no space.
     */
    protected final void setCreatedTime(boolean isShowCreatedTime, TextView gmtCreated, ChatModel chatModel) {
        if (gmtCreated != null) {
            if (isShowCreatedTime) {
                gmtCreated.setVisibility(View.VISIBLE);
                gmtCreated.setText(DateFormatter.formatRelativeDate(chatModel.getLstModify()));
            } else {
                gmtCreated.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏创建时间
     */
    public void hideCreatedTime() {
        // INVISIBLE keeps the label's space, unlike the GONE used when binding.
        TextView gmtCreated = getCreatedView();
        if (gmtCreated != null) {
            gmtCreated.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract TextView getCreatedView();

    protected abstract void bindContent(Activity activity, ChatModel chatModel, int position);

    public abstract void setContextMenuListener(View.OnCreateContextMenuListener listener);
}
