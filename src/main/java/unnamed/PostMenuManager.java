/*
 * Manages the create-post menu. createMenu inflates a popup layout, and attachContainer wires an
 * existing view that uses the same item ids, so the text-and-picture, voice and video entries act
 * alike in both. Text-and-picture runs the caller's listener, voice opens a bottom-sheet picker
 * that is built on first use and offers camera or album, and video starts a system capture intent.
 * updateMenu later shows, hides and enables these entries from an operation map and a list of
 * publish buttons, and slides between the main and alternate layouts, recording the state in
 * expanded. updateMenu has no effect until createMenu has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.selrovel.servicecenter.model.PubEventMenuVO;

import java.util.List;
import java.util.Map;

public class PostMenuManager {

    /**
     * Views found in the caller's container by attachContainer; they stay null until it is called,
     * and updateMenu styles them only when containerView is set.
     */
    private ViewGroup containerView;
    private View containerTextPicItem;
    private View containerVoiceItem;
    private View containerVideoItem;
    private View createFeedLayout;
    /**
     * Popup items found by createMenu; each createMenu call replaces them with views from a new
     * popup.
     */
    private View textPicItem;
    private View voiceItem;
    private View videoItem;
    private InflatingLayout menuPopup;
    private View menuLayout;
    private Activity activity;
    /**
     * Whether the alternate layout is showing; the menu and back clicks set it, and updateMenu
     * reads it to restore that layout on its next call.
     */
    private boolean expanded = false;
    /**
     * Built on the first showPicker call that passes its checks, then reused on later calls.
     */
    private BottomSheetPopup pickerPopup;
    private View pickerLayout;
    private TextView textPicTitle;
    private TextView voiceTitle;
    private TextView videoTitle;
    private TextView textPicSub;
    private TextView voiceSub;
    private TextView videoSub;
    /**
     * Selects only which stats event name showPicker and startVideoCapture log.
     */
    private boolean isEvent;
    private View createFeedAltLayout;
    private View backButton;
    private View divider;
    /**
     * Container text views are looked up once; their null check also controls when updateMenu
     * looks up the popup text views.
     */
    private TextView containerTextPicTitle;
    private TextView containerVoiceTitle;
    private TextView containerVideoTitle;
    private TextView containerTextPicSub;
    private TextView containerVoiceSub;
    private TextView containerVideoSub;
    /**
     * User id under which the new-video notice flag is cached.
     */
    private String currentUid;

    public PostMenuManager(Activity activity, String uid) {
        this(activity, uid, false);
    }

    public PostMenuManager(Activity activity, String uid, boolean isEvent) {
        this.activity = activity;
        this.currentUid = uid;
        this.isEvent = isEvent;

    }

    /**
     * The divider is looked up and made visible only when showline is true.
     */
    public InflatingLayout createMenu(View.OnClickListener shareListener, boolean showline) {
        menuPopup = new InflatingLayout(this.activity, R.layout.kt, R.id.a_k);
        textPicItem = menuPopup.findViewById(R.id.a_l);
        textPicItem.setOnClickListener(shareListener);
        voiceItem = menuPopup.findViewById(R.id.a_o);
        voiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        videoItem = menuPopup.findViewById(R.id.a_r);
        videoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startVideoCapture();
            }
        });
        if (showline) {
            divider = menuPopup.findViewById(R.id.zi);
            divider.setVisibility(View.VISIBLE);
        }
        createFeedLayout = menuPopup.findViewById(R.id.a_k);
        menuLayout = menuPopup.findViewById(R.id.a_u);
        backButton = menuPopup.findViewById(R.id.a_w);
        createFeedAltLayout = menuPopup.findViewById(R.id.a_v);
        return menuPopup;
    }

    /**
     * Gives the caller's view the same three item behaviours as the popup and returns the view it
     * was given.
     */
    public ViewGroup attachContainer(ViewGroup view, View.OnClickListener shareListener) {
        containerView = view;
        containerTextPicItem = containerView.findViewById(R.id.a_l);
        containerTextPicItem.setOnClickListener(shareListener);
        containerVoiceItem = containerView.findViewById(R.id.a_o);
        containerVoiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        containerVideoItem = containerView.findViewById(R.id.a_r);
        containerVideoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startVideoCapture();
            }
        });
        return containerView;
    }

    /**
     * Checks run in order: either CallUtils condition shows its toast and stops, the stats click
     * is logged only after both pass, and an API level below 8 shows a message and stops before
     * any sheet is built.
     */
    private void showPicker() {
        if(CallUtils.isRingingSuppressed()){
            CallUtils.showCallFailedToast(activity);
            return;
        }else if(CallUtils.isHeadsetAttached()){
            CallUtils.showCallErrorToast(activity);
            return;
        }

        if (isEvent) {
            StatsTracker.clickButton("event_soundpic_post_click");
        } else {
            StatsTracker.clickButton("story_soundpic_post_click");
        }

        if (!DisplayUtils.isApiAtLeast(8)) {
            Toast.makeText(activity, activity.getString(R.string.y7), Toast.LENGTH_SHORT).show();
            return;
        }
        // The sheet and its three button listeners are created once; later calls only show it
        // again.
        if (pickerPopup == null) {
             pickerLayout = activity.getLayoutInflater().inflate(R.layout.en, null);
            pickerPopup = new BottomSheetPopup(pickerLayout, pickerLayout.findViewById(R.id.u8),
                    pickerLayout.findViewById(R.id.u7), FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            View takeAPictureBtn = pickerLayout.findViewById(R.id.u9);
            View chooseAPictureBtn = pickerLayout.findViewById(R.id.u_);
            View cancelBtn = pickerLayout.findViewById(R.id.ua);

            takeAPictureBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {

                    // Request code 108 goes to whichever of the three activity types hosts this
                    // manager; for any other activity the tap only dismisses the sheet.
                    if (PostMenuManager.this.activity instanceof MomentActivity) {
                        ((MomentActivity) PostMenuManager.this.activity).createImageUri(108);
                    } else if (PostMenuManager.this.activity instanceof EventPostListActivity) {
                        ((EventPostListActivity) PostMenuManager.this.activity)
                                .openCamera(108);
                    } else if (PostMenuManager.this.activity instanceof ProfileActivity) {
                        ((ProfileActivity) PostMenuManager.this.activity)
                                .handleMenuItem(108);
                    }
                    pickerPopup.dismiss();
                }
            });

            chooseAPictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album is opened with request code 109, distinct from the camera's 108.
                    ImagePickerUtils.openAlbum(PostMenuManager.this.activity, 109);
                    pickerPopup.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerPopup.dismiss();
                }
            });

        }

        pickerPopup.showWithAnimation(pickerLayout);

    }

    /**
     * Logs the click, clears the new-video notice flag, then either warns that the system is too
     * old or launches the capture intent.
     */
    private void startVideoCapture() {
        if (isEvent) {
            StatsTracker.clickButton("event_post_video_click");
        } else {
            StatsTracker.clickButton("story_post_video");
        }
        // Clear the "new video" notice flag once the user has tapped video.
        if(SelrovelCacheHelper.getInstance().getBooleanStatus(
                currentUid, "new_notice_create_vedio", true)){
            // The flag reads as true when it was never stored, so the first tap writes false and
            // later taps skip the write.
            SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(currentUid, "new_notice_create_vedio",
                    false);
        }

        // Below API 9 a centred long toast is shown instead of starting capture.
        if (!DisplayUtils.isApiAtLeast(9)) {
            BabylonToast toast = BabylonToast.makeText(activity,
                    "手机系统不支持短片,赶紧更新吧", Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER);
            toast.show(true);
        } else {
            if (isEvent) {
            }
            try {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The extras request low quality, at most 9 seconds and at most 10 * 1024 * 1024 =
                // 10,485,760 bytes. The result comes back to the activity under request code 273.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 9);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1024 * 1024L);
                intent.putExtra("android.intent.extra.fullScreen", false);
                activity.startActivityForResult(intent, 273);
            } catch (Exception e) {
                // Any failure to start, such as no app handling the capture action, is logged and
                // shown as a long toast instead of propagating.
                Logger2.error("GreateFeedViewManager", e.toString());
                Toast.makeText(activity, activity.getString(R.string.er),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void updateMenu(Map<String, Boolean> operationMap, List<PubEventMenuVO> pubButtons,
                           String pubTitle, String eventId) {
        // Every step below works on the popup from createMenu, so without one the call does
        // nothing.
        if (menuPopup != null) {
            // Post entries show when the map exists and at least one of postVideo, postVoice or
            // postTextPic is not denied, and the publish menu shows when pubButtons is non-empty.
            // For example, a map denying all three with two buttons reaches only the menu-only
            // branch.
            boolean showCreateFeedLayout = operationMap != null
                    && (!FeedPermissions.isOperationDenied(operationMap, "postVideo")
                    || !FeedPermissions.isOperationDenied(operationMap, "postVoice") || !FeedPermissions
                    .isOperationDenied(operationMap, "postTextPic"));
            boolean showMenuLayout = pubButtons != null && pubButtons.size() != 0;
            if (showCreateFeedLayout && showMenuLayout) {
                // With both present, the saved expanded flag decides which of the two layouts is
                // visible, and the menu and back controls switch between them.
                if (expanded) {
                    createFeedAltLayout.setVisibility(View.VISIBLE);
                    createFeedLayout.setVisibility(View.GONE);
                } else {
                    createFeedLayout.setVisibility(View.VISIBLE);
                    createFeedAltLayout.setVisibility(View.GONE);
                }
                backButton.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the alternate layout sets expanded and enables the top
                        // ActivityTracker history entry when its type is 1; the back button
                        // reverses both.
                        expanded = true;
                        if (!ActivityTracker.history.isEmpty()) {
                            TaskInfo topEntry = ActivityTracker.history.peek();
                            if (topEntry.type == 1)
                                topEntry.enabled = true;
                        }
                        createFeedAltLayout.setVisibility(View.VISIBLE);
                        // Slides the alternate layout in from one own width to the right over 200
                        // ms; the main layout is hidden only when the slide ends, so both are
                        // visible during it.
                        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(200);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                createFeedLayout.setVisibility(View.GONE);
                            }
                        });
                        createFeedAltLayout.startAnimation(anim);
                    }
                });
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expanded = false;
                        if (!ActivityTracker.history.isEmpty()) {
                            TaskInfo topEntry = ActivityTracker.history.peek();
                            if (topEntry.type == 1)
                                topEntry.enabled = false;
                        }
                        // The main layout is shown before the alternate one slides back out to the
                        // right, and the alternate layout is hidden only when that slide ends.
                        createFeedLayout.setVisibility(View.VISIBLE);
                        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(200);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                createFeedAltLayout.setVisibility(View.GONE);
                            }
                        });
                        createFeedAltLayout.startAnimation(anim);
                    }
                });
            } else if (showCreateFeedLayout) {
                createFeedLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                createFeedAltLayout.setVisibility(View.GONE);
            } else if (showMenuLayout) {
                // With only the publish menu, the alternate layout is shown directly and the back
                // button is hidden, because the main layout is hidden too.
                createFeedLayout.setVisibility(View.GONE);
                createFeedAltLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            } else {
                createFeedLayout.setVisibility(View.GONE);
                createFeedAltLayout.setVisibility(View.GONE);
            }
            if (showCreateFeedLayout) {
                // Popup text views are looked up while the container title is still null: on every
                // call when no container is attached, and otherwise only until the first call that
                // fills the container fields.
                if (containerTextPicTitle == null) {
                    textPicTitle = (TextView) menuPopup.findViewById(R.id.a_n);
                    textPicSub = (TextView) menuPopup.findViewById(R.id.a_m);
                    voiceTitle = (TextView) menuPopup.findViewById(R.id.a_q);
                    voiceSub = (TextView) menuPopup.findViewById(R.id.a_p);
                    videoTitle = (TextView) menuPopup.findViewById(R.id.a_t);
                    videoSub = (TextView) menuPopup.findViewById(R.id.a_s);
                }
                // A denied operation greys out and disables its entry; in each colour and drawable
                // pair the first value is the enabled look and the second the disabled one.
                styleItem(FeedPermissions.isOperationDenied(operationMap, "postTextPic"), textPicItem,
                        textPicTitle, textPicSub, activity.getResources().getColor(R.color.az),
                        activity.getResources().getColor(R.color.gq),
                        R.drawable.a5e, R.drawable.a5f);
                styleItem(FeedPermissions.isOperationDenied(operationMap, "postVoice"), voiceItem, voiceTitle,
                        voiceSub, activity.getResources().getColor(R.color.az),
                        activity.getResources().getColor(R.color.gq),
                        R.drawable.a5g, R.drawable.a5h);
                styleItem(FeedPermissions.isOperationDenied(operationMap, "postVideo"), videoItem, videoTitle,
                        videoSub, activity.getResources().getColor(R.color.az),
                        activity.getResources().getColor(R.color.gq),
                        R.drawable.a4m, R.drawable.a4n);
                // The container copy gets identical styling only after attachContainer has been
                // called.
                if (containerView != null) {
                    if (containerTextPicTitle == null) {
                        containerTextPicTitle = (TextView) containerView.findViewById(R.id.a_n);
                        containerTextPicSub = (TextView) containerView.findViewById(R.id.a_m);
                        containerVoiceTitle = (TextView) containerView.findViewById(R.id.a_q);
                        containerVoiceSub = (TextView) containerView.findViewById(R.id.a_p);
                        containerVideoTitle = (TextView) containerView.findViewById(R.id.a_t);
                        containerVideoSub = (TextView) containerView.findViewById(R.id.a_s);
                    }
                    styleItem(FeedPermissions.isOperationDenied(operationMap, "postTextPic"),
                            containerTextPicItem, containerTextPicTitle, containerTextPicSub,
                            activity.getResources().getColor(R.color.az),
                            activity.getResources().getColor(R.color.gq),
                            R.drawable.a5e, R.drawable.a5f);
                    styleItem(FeedPermissions.isOperationDenied(operationMap, "postVoice"),
                            containerVoiceItem, containerVoiceTitle, containerVoiceSub,
                            activity.getResources().getColor(R.color.az),
                            activity.getResources().getColor(R.color.gq),
                            R.drawable.a5g, R.drawable.a5h);
                    styleItem(FeedPermissions.isOperationDenied(operationMap, "postVideo"),
                            containerVideoItem, containerVideoTitle, containerVideoSub,
                            activity.getResources().getColor(R.color.az),
                            activity.getResources().getColor(R.color.gq),
                            R.drawable.a4m, R.drawable.a4n);
                }
            }
        }
    }

    /**
     * The title gets the chosen colour and the second text view gets the chosen drawable as its
     * background; setEnabled(false) stops a denied entry from reacting to taps.
     */
    private void styleItem(boolean isForbid, View view, TextView text, TextView icon, int defaultColor,
                           int disableColor, int defaultIcon, int disableIcon) {
        if (isForbid) {
            text.setTextColor(disableColor);
            icon.setBackgroundResource(disableIcon);
            view.setEnabled(false);
        } else {
            text.setTextColor(defaultColor);
            icon.setBackgroundResource(defaultIcon);
            view.setEnabled(true);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Lets the host restore the expanded state; updateMenu applies it on its next call.
     */
    public void setExpanded(boolean showMenu) {
        expanded = showMenu;
    }
}
