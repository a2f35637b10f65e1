package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * One row's views, exposed through four holder interfaces.
 */
public class ViewHolder2 implements AvatarHolder, TitleHolder, FooterHolder, PlaceholderHolder {

    public TextView titleView;

    public View headerView;

    public LWUserAvatarImage avatarView;

    public TextView valueView;

    public TextView subtitleView;

    public TextView countView;

    public ImageView imageView;

    public View footerView;

    public TextView extraView;

    public CustomGridList avatarGrid;

    @Override
    public TextView getTextView() {
        return titleView;
    }

    /**
     * getDivider returns headerView, not footerView.
     */
    @Override
    public View getDivider() {
        return headerView;
    }

    @Override
    public LWUserAvatarImage getAvatar() {
        return avatarView;
    }

    @Override
    public CustomGridList getGrid() {
        return avatarGrid;
    }

    @Override
    public ImageView getIcon() {
        return imageView;
    }

    /**
     * Getters map to fields with other names: getSubtitle gives valueView, getTitleView gives
     * subtitleView and getBadge gives extraView. Check which getter a binder uses before changing
     * a field.
     */
    @Override
    public TextView getSubtitle() {
        return valueView;
    }

    @Override
    public TextView getTitleView() {
        return subtitleView;
    }

    @Override
    public TextView getCountView() {
        return countView;
    }

    @Override
    public TextView getBadge() {
        return extraView;
    }

}
