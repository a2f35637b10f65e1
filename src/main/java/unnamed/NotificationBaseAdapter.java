/*
 * Serves as the base adapter for notification rows. getView inflates or recycles a row, keeps a
 * NotificationViewHolder in its tag and passes it to bindItem, which subclasses override and build
 * from the protected bind helpers here. bindPost decides what the right side of a row shows: it
 * tries the action button first through bindActions, and otherwise picks thumbnail, text or
 * nothing from bit flags in the post type. A click on the action button carries the row position
 * in a keyed tag to onActionClick. Subclasses override onActionClick along with isAccepted and
 * isActionEnabled.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.notification.common.EventNotificationTypeEnum;
import com.alibaba.android.babylon.biz.notification.common.NotificationContentType;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import java.util.Date;

public class NotificationBaseAdapter<T> extends ListItemAdapter<T> {
    public NotificationBaseAdapter(Activity context){
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        NotificationViewHolder holder = null;
        if (row == null) {
            // With a null root, the row's top-level layout attributes from XML are not turned into
            // layout params.
            row = activity.getLayoutInflater().inflate(R.layout.l6, null);
            holder = new NotificationViewHolder();
            holder.avatar = (LWUserAvatarImage) row.findViewById(R.id.qo);
            holder.nicknameView = (TextView) row.findViewById(R.id.abb);
            holder.titleView = (TextView) row.findViewById(R.id.abc);
            holder.emotionIcon = (ImageView) row.findViewById(R.id.abe);
            holder.contentText = (TextView) row.findViewById(R.id.abf);
            holder.timeText = (TextView) row.findViewById(R.id.abg);
            holder.actionButton = (TextView) row.findViewById(R.id.abh);
            holder.richTextView = (TextView) row.findViewById(R.id.abi);
            holder.thumbnailImage = (ImageView) row.findViewById(R.id.abl);
            holder.videoIcon = (ImageView) row.findViewById(R.id.abm);
            holder.audioIcon = (ImageView) row.findViewById(R.id.abn);
            holder.thumbnailLayout = (RelativeLayout) row.findViewById(R.id.abk);
            holder.eventLayout = (RelativeLayout) row.findViewById(R.id.abj);
            
            row.setTag(holder);
            
            // The action button's plain tag holds the holder, which subclass click handlers read
            // back from the clicked view.
            holder.actionButton.setTag(holder);
        } else {
            holder = (NotificationViewHolder) row.getTag();
        }
        
        // Binding runs for new and recycled rows alike, so each bind must reset every view it
        // touches.
        bindItem(position,holder);
        
        return row;
    }
    
    /**
     * 绑定列表项数据
     * @param position
     * @param holder
     */
    protected  void bindItem(int position, NotificationViewHolder holder) {
        
    }
    
    /**
     * 绑定头像
     * @param holder
     * @param userVO
     */
    protected void bindAvatar(final NotificationViewHolder holder, final UserVO userVO) {
        // A null user gets the placeholder image and loses its click listener, so a recycled row
        // cannot open the previous user's page.
        if (userVO != null) {
            holder.avatar.loadAvatar(userVO.getAvatar());

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IntentExtrasCallback adds the user's id and source extras to the Intent it
                    // is given.
                    UriRouter.openPathWithAction(getActivity2(), R.string.vs,IntentExtrasCallback.create(userVO));
                }
            });
        } else {
            holder.avatar.setImageResource(R.drawable.l5);
            holder.avatar.setOnClickListener(null);
        }
    }
    
    /**
     * 绑定时间
     * @param holder
     * @param time
     */
    protected void bindTime(NotificationViewHolder holder, Date time) {
        // A null date clears the text, so a recycled row never shows an old time.
        if (time != null) {
            holder.timeText.setText(DateFormatter.formatRelativeDate(time.getTime()));
        } else {
            holder.timeText.setText("");
        }
    }
    
    /**
     * 绑定昵称
     * @param holder
     * @param userVO
     */
    protected void bindTitle(final NotificationViewHolder holder, final UserVO userVO, String titleContent) {
        // Falls back to the plain name when the nick is null or empty. userVO itself must not be
        // null.
        String sendName = userVO.getNick();
        if (TextUtils.isEmpty(sendName)) {
            sendName = userVO.getName();
        }
        // Concatenating with "" turns a null name into the text null instead of throwing.
        holder.nicknameView.setText("" + sendName);
        String title = "";
        // Strips a leading sender name from the title. For example, with the name "abc" and the
        // title "abc liked it", the result is " liked it". titleContent must not be null.
        if(sendName != null && titleContent.startsWith(sendName)){
            title = titleContent.substring(sendName.length(), titleContent.length());
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText(titleContent);
        }
    }
    
    /**
     * 绑定提醒内容
     * @param holder
     * @param content
     */
    protected void bindContentText(NotificationViewHolder holder, String content,int emotion,String resourceType) {
        // Only a non-positive emotion shows the text; any positive emotion hides it and leaves the
        // display to bindEmotionIcon.
        if(emotion <= 0){
            // Invite, deputy and both application types are held to one line, while every other
            // type wraps to at most four lines.
            if(EventNotificationTypeEnum.INVITE.getValue().equals(resourceType) || 
                    EventNotificationTypeEnum.EVENT_DEPUTY.getValue().equals(resourceType) || 
                    EventNotificationTypeEnum.APPLY_FOR_SUB.getValue().equals(resourceType) || 
                    EventNotificationTypeEnum.APPLY_FOR.getValue().equals(resourceType)){
            	holder.contentText.setMaxLines(1);
            	holder.contentText.setSingleLine(true);
            } else {
            	holder.contentText.setMaxLines(4);
            	holder.contentText.setSingleLine(false);
            }
            
            // Passes the content through EmotionParser with Integer.MAX_VALUE as its limit and 14
            // dp, converted to pixels, as its size.
            CharSequence parsedContent = EmotionParser.applyEmotionsToTextLimited(getActivity2(), content, Integer.MAX_VALUE, DisplayUtils.dpToPx(getActivity2(), 14));
            holder.contentText.setText(parsedContent);
            
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
    }
    
    /**
     * 绑定提醒表情图标
     * @param holder
     * @param content
     * @param resourceType
     * @param userVO
     */
    protected void bindEmotionIcon(NotificationViewHolder holder, final String content, String resourceType, UserVO userVO,final int emotion,int notificationType) {
        // For invite, deputy and sub-application types, the icon depends only on whether the
        // content is non-empty and is a fixed 16 dp drawable; the emotion value is ignored.
        if(EventNotificationTypeEnum.INVITE.getValue().equals(resourceType) ||
                        EventNotificationTypeEnum.EVENT_DEPUTY.getValue().equals(resourceType) ||
                        EventNotificationTypeEnum.APPLY_FOR_SUB.getValue().equals(resourceType)) {
                if(!TextUtils.isEmpty(content)){
                		holder.emotionIcon.setVisibility(View.VISIBLE);
                    holder.emotionIcon.setVisibility(View.VISIBLE);
                    // The size is written into the existing params on each bind, because a
                    // recycled row may still carry the 24 dp size from another type.
                    android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.emotionIcon.getLayoutParams();
    				lp.width = DisplayUtils.dpToPx(activity,16);
    				lp.height = DisplayUtils.dpToPx(activity,16);
                    holder.emotionIcon.setImageResource(R.drawable.a2w);
                } else {
                    holder.emotionIcon.setVisibility(View.GONE);
                }
        } else {
            // Other types show a 24 dp icon for a positive emotion. Notification type 1 uses one
            // fixed drawable; any other type uses the quick-action item at emotion - 1, so emotion
            // 3 picks index 2.
            if(emotion > 0){
            	holder.emotionIcon.setVisibility(View.VISIBLE);
            	android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.emotionIcon.getLayoutParams();
				lp.width = DisplayUtils.dpToPx(activity,24);
				lp.height = DisplayUtils.dpToPx(activity,24);
            	if(notificationType == 1){
            		holder.emotionIcon.setImageResource(R.drawable.a6j);
            	} else {
                	// A quick action is built on each bind only to read one item's icon.
                	QuickAction mQuickAction = QuickActionFactory.createDefaultQuickAction(activity);
                	holder.emotionIcon.setImageDrawable(mQuickAction.getItem(emotion - 1).getIcon());
                }
            } else {
            	holder.emotionIcon.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 绑定提醒的关联文章
     * @param holder
     * @param postType
     * @param resourceType
     */
    protected void bindPost(int position, NotificationViewHolder holder,String postType, String resourceType,String thumbnail,String postContent) {
    	
    	// postType is a decimal bit mask: "5", for example, sets the bits 1 and 4. Null or empty
    	// means 0, which matches no content flag, and a non-numeric value throws
    	// NumberFormatException.
    	int type = 0;
    	if(!TextUtils.isEmpty(postType)){
    		type = Integer.parseInt(postType);
    	}
    	
        // Action rows take the right side first; post content is shown only when bindActions
        // returns false.
        if(!bindActions(position,resourceType,holder)){
            // Flags are tested in order: video or movie, then music or audio together with photo,
            // then photo, news or link, then text. The first match wins, so a mask with both video
            // and photo bits shows the video icon.
            if(hasFlag(NotificationContentType.VIDEO.getValue(), type)||hasFlag(NotificationContentType.MOVIE.getValue(), type)){
            
                showThumbnailLayout(holder);
                showVideoIcon(holder);
                loadThumbnail(thumbnail, holder);
                
            } else if(hasFlag(NotificationContentType.MUSIC.getValue(), type) || (hasFlag(NotificationContentType.AUDIO.getValue(), type) && hasFlag(NotificationContentType.PHOTO.getValue(), type))){
                showThumbnailLayout(holder);
                showAudioIcon(holder);
                loadThumbnail(thumbnail, holder);
            
            } else if(hasFlag(NotificationContentType.PHOTO.getValue(), type)||hasFlag(NotificationContentType.NEWS.getValue(), type)||hasFlag(NotificationContentType.LINK.getValue(), type)){
                showThumbnailLayout(holder);
                hideIcons(holder);
                loadThumbnail(thumbnail, holder);
                
            } else if(hasFlag(NotificationContentType.TEXT.getValue(), type)){
                showTextView(holder);
                
                // 转义表情
                if(!TextUtils.isEmpty(postContent)){
                    showTextView(holder);
                    // Post text uses an 11 dp size, smaller than the 14 dp used for the content
                    // line.
                    CharSequence parsedContent = EmotionParser.applyEmotionsToTextLimited(getActivity2(), postContent, Integer.MAX_VALUE, DisplayUtils.dpToPx(getActivity2(), 11));
                    holder.richTextView.setText(parsedContent);
                } else {
                    // When the text flag is set but the post content is empty, the text area shown
                    // just above is hidden again along with every other area.
                    hideAll(holder);
                }
            } else {
                // A mask with no known flag, including 0, hides every right-side area.
                hideAll(holder);
            }
        }
    }
    
    /**
     * Subclasses return false to keep bindActions from showing the button or the event area.
     */
    protected boolean isActionEnabled() {
        return true;
    }
    
    /**
     * 绑定提醒操作项
     * @param position
     * @param resourceType
     * @param holder
     * @return true if has action, otherwise false
     */
    private boolean bindActions(int position, String resourceType, NotificationViewHolder holder) {
        // The position goes into the keyed tag that ActionClickListener reads. The plain tag is
        // set to the holder on every bind.
        if(isActionEnabled()) {
            holder.actionButton.setTag(R.id.abh, position);
            holder.actionButton.setTag(holder);
            
            // An invite shows the button with one of two labels. When accepted, the button is
            // selected and has no listener; otherwise it gets a new ActionClickListener.
            if(EventNotificationTypeEnum.INVITE.getValue().equals(resourceType)){
                // 活动 邀请
                showActionButton(holder);
                if (isAccepted(position)) {
                    holder.actionButton.setSelected(true);
                    holder.actionButton.setText(R.string.ck);
                    holder.actionButton.setOnClickListener(null);
                } else {
                    holder.actionButton.setSelected(false);
                    holder.actionButton.setText(R.string.cj);
                    holder.actionButton.setOnClickListener(new ActionClickListener());
                }
                // 操作按钮
                return true;
            } else if(EventNotificationTypeEnum.APPLY_FOR_SUB.getValue().equals(resourceType)){
                // 活动 申请代理人
                showActionButton(holder);
                if(isAccepted(position)) {
                    showAccepted(holder);
                } else {
                    showApplyButton(holder);
                }
                // 操作按钮
                return true;
            } else if(EventNotificationTypeEnum.APPLY_FOR.getValue().equals(resourceType)){
                // 活动 申请加入 
                showEventLayout(holder);
                // A join application shows the event area instead of a button and still returns
                // true, so no post content is drawn.
                return true;
            }
        }
        
        // Reached when actions are turned off or the type is none of the three handled ones.
        return false;
    }
    
    private boolean hasFlag(int value, int flag){
        // True when the two masks share any bit. For example, 4 & 6 = 4 gives true, and 4 & 3 = 0
        // gives false.
        return (value & flag) != 0;
    }
    
    /**
     * 加载缩略图
     * @param thumbnail
     * @param holder
     */
    public void loadThumbnail(String thumbnail, final NotificationViewHolder holder) {
        // An empty URL paints a fixed color resource over any image left from a recycled row.
        if(TextUtils.isEmpty(thumbnail)) {
            holder.thumbnailImage.setImageResource(R.color.z);
        } else {
            ImageLoaderManager.getImageLoader().displayImage(
                    thumbnail,
                    holder.thumbnailImage,
                    ImageLoaderManager.getImageOptions().displayOptions,
                    new ImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        
                        @Override
                        public void onProgressUpdate(String imageUri, int progress) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Center-crop is set only after a load completes; a failure or cancel
                            // leaves the scale type as it was.
                            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }
    
    protected boolean isAccepted(int position) {
        // By default nothing counts as accepted; the event adapter overrides this with its
        // extension flag.
        return false;
    }
    
    /**
     * Each of the five area helpers sets all four right-side areas and shows at most one, so the
     * result does not depend on what the row showed before.
     */
    private void showActionButton(NotificationViewHolder holder){
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.richTextView.setVisibility(View.GONE);
        holder.thumbnailLayout.setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.GONE);
    }
    
    private void showTextView(NotificationViewHolder holder){
        holder.actionButton.setVisibility(View.GONE);
        holder.richTextView.setVisibility(View.VISIBLE);
        holder.thumbnailLayout.setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.GONE);
    }
    
    private void showThumbnailLayout(NotificationViewHolder holder){
        holder.actionButton.setVisibility(View.GONE);
        holder.richTextView.setVisibility(View.GONE);
        holder.thumbnailLayout.setVisibility(View.VISIBLE);
        holder.eventLayout.setVisibility(View.GONE);
    }
    
    private void hideAll(NotificationViewHolder holder){
        holder.actionButton.setVisibility(View.GONE);
        holder.richTextView.setVisibility(View.GONE);
        holder.thumbnailLayout.setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.GONE);
    }
    
    private void showEventLayout(NotificationViewHolder holder){
        holder.actionButton.setVisibility(View.GONE);
        holder.richTextView.setVisibility(View.GONE);
        holder.thumbnailLayout.setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The video and audio icons are switched as a pair, so at most one of them is visible.
     */
    private void showVideoIcon(NotificationViewHolder holder){
        holder.videoIcon.setVisibility(View.VISIBLE);
        holder.audioIcon.setVisibility(View.GONE);
    }
    
    private void showAudioIcon(NotificationViewHolder holder){
        holder.videoIcon.setVisibility(View.GONE);
        holder.audioIcon.setVisibility(View.VISIBLE);
    }
    
    private void hideIcons(NotificationViewHolder holder){
        holder.videoIcon.setVisibility(View.GONE);
        holder.audioIcon.setVisibility(View.GONE);
    }
    
    /**
     * Subclasses call this after a successful request. Removing the listener stops further clicks
     * from sending another request.
     */
    protected void showAccepted(NotificationViewHolder holder) {
        holder.actionButton.setSelected(true);
        holder.actionButton.setText(R.string.d3);
        holder.actionButton.setOnClickListener(null);
    }
    
    private void showApplyButton(NotificationViewHolder holder){
        holder.actionButton.setSelected(false);
        holder.actionButton.setText(R.string.d1);
        // A fresh listener is attached on each bind. It reads the position from the button's keyed
        // tag at click time, not from this call.
        holder.actionButton.setOnClickListener(new ActionClickListener());
    }
    
    protected void onActionClick(int position, View v) {
        
    }
    
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the position stored by bindActions, so a recycled button reports the row it is
            // currently bound to. With no tag, nothing is called.
            Integer pos = (Integer) v.getTag(R.id.abh);
            if(pos != null){
                onActionClick(pos, v);
            }
        }
    }
}
