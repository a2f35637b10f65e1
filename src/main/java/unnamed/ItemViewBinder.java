/*
 * Four binding steps that SessionListAdapter4.getView calls for each row in this order, each given
 * the same ViewHolder2 through a narrower holder interface.
 */
package unnamed;

import android.app.Activity;

public interface ItemViewBinder {

    /**
     * Header
     */
    void bindHeader(Activity context, PlaceholderHolder holder, int position);

    /**
     * Avatar
     */
    void bindAvatar(Activity context, AvatarHolder holder, int position);

    /**
     * Detail
     */
    void bindDetail(Activity context, TitleHolder holder, int position);

    /**
     * Footer
     */
    void bindFooter(Activity context, FooterHolder holder, int position);

}
