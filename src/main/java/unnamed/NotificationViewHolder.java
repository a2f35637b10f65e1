/*
 * Holds the child views of one notification row, looked up once at inflation and reused each time
 * the row is recycled.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public class NotificationViewHolder {
    LWUserAvatarImage avatar;
    TextView nicknameView;
    TextView titleView;
    ImageView emotionIcon;
    TextView contentText;
    TextView timeText;
    TextView actionButton;
    TextView richTextView;
    ImageView thumbnailImage;
    ImageView videoIcon;
    ImageView audioIcon;
    RelativeLayout thumbnailLayout;
    RelativeLayout eventLayout;
}
