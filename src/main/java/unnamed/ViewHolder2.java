/*
 * Holds one row's views, set by SessionListAdapter4.createRow, and hands them to item binders
 * through four holder interfaces.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public class ViewHolder2 implements AvatarHolder, TitleHolder, FooterHolder, PlaceholderHolder {

    /**
     * Serves as the group title through getGroupTitleView, not as the row title.
     */
    public TextView titleView;

    /**
     * Made visible by the items together with the group title on the first row of a group.
     */
    public View headerView;

    public LWUserAvatarImage avatarView;

    public TextView valueView;

    public TextView subtitleView;

    public TextView countView;

    public ImageView imageView;

    public TextView footerView;

    public TextView extraView;

    /**
     * Used by GroupChatItem for multi-avatar headers in place of avatarView.
     */
    public CustomGridList avatarGrid;

    @Override
    public TextView getGroupTitleView() {
        return titleView;
    }

    @Override
    public View getGroupHeaderView() {
        return headerView;
    }

    @Override
    public LWUserAvatarImage getAvatarView() {
        return avatarView;
    }

    @Override
    public CustomGridList getGridList() {
        return avatarGrid;
    }

    @Override
    public ImageView getIconView() {
        // Reached as the icon view; EventNoticeItem makes it visible.
        return imageView;
    }

    /**
     * Getters map to fields with other names: getTitleView gives subtitleView, getContentView
     * gives extraView, getTimeView gives valueView and getLabelView gives footerView. Check which
     * getter a binder uses before changing a field.
     */
    @Override
    public TextView getTitleView() {
        return subtitleView;
    }

    @Override
    public TextView getContentView() {
        return extraView;
    }

    @Override
    public TextView getCountView() {
        // Of the five text getters from getTitleView on, only this one returns the field of the
        // same name.
        return countView;
    }

    @Override
    public TextView getTimeView() {
        return valueView;
    }

    @Override
    public TextView getLabelView() {
        return footerView;
    }

}
