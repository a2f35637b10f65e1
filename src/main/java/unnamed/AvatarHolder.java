/*
 * Gives a search result row its avatar image, grid list and icon view. SearchResultItem.bindAvatar
 * resets them before a subclass fills them.
 */
package unnamed;

import android.widget.ImageView;

import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public interface AvatarHolder {
    LWUserAvatarImage getAvatarView();
    CustomGridList getGridList();
    ImageView getIconView();
}
