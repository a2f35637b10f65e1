/*
 * Shows and edits the settings of one event that arrives as a serialized EventVO extra, and sends
 * the edited event back to the caller when the screen closes. onCreate binds the views and then
 * builds each settings row. Each row checks whether the current user is the creator or has role 10
 * to decide if it is visible and clickable. Edits either call the event service directly or open
 * another activity with a request code, and onActivityResult dispatches those codes back into the
 * shared event, restNum and category state. Successful changes are written to the event object,
 * often saved through SelrovelCacheHelper, and broadcast as CommandRequest messages on the main
 * handler.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.android.babylon.biz.moment.task.EventDeleteJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.EventSettingsVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.util.Map;

import unnamed.SelrovelCacheHelper;
import unnamed.PubAccountCache;
import unnamed.SessionDbHelper;
import unnamed.ChatMessageDao;
import unnamed.Logger2;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.StringUtils;
import unnamed.ImagePickerUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.SimpleTextWatcher;
import unnamed.ImageLoaderManager;
import unnamed.StatsTracker;

public class EventSettingsActivity extends BaseActionbarActivity {
    /**
     * The single in-memory copy of the event. Every row reads it, successful edits write to it,
     * and finish() returns it to the caller.
     */
    private EventVO event;
    private Button quitButton;
    private Button deleteButton;
    private SettingItemView coverItem;
    private SettingItemView titleItem;
    private SettingItemView nickItem;
    private String eventId;
    private ImageView coverView;
    private SettingItemView bulletinItem;
    private SettingItemView qrCodeItem;
    private SettingItemView inviteItem;
    private SettingItemView memberItem;
    private SettingItemView subscribeItem;
    private SettingItemView subscribeTipItem;
    private SettingItemView privateItem;
    /**
     * Target of the camera capture, or the URI picked from the album. It is kept across activity
     * results so the crop step and the crop-result fallback can both use it.
     */
    private Uri imageUri = null;
    private Dialog titleDialog = null;
    private View divider;
    private SettingItemView categoryItem;
    private String category = null;
    /**
     * Remaining number of category changes allowed, taken from the event. It is decremented after
     * each successful category update and gates whether the category picker can open.
     */
    private int restNum;
    /**
     * Collects the result extras ("event", and "action" on delete or quit) that finish() hands
     * back with setResult.
     */
    private Intent resultIntent;
    private static final int REQUEST_ALBUM = 10009;
    private TextView tipView;
    /**
     * Starts at 0 and is set only after a successful category update. It is passed to the category
     * picker as the current selection.
     */
    private long categoryId = 0;

    /**
     * Entry point for callers. The result comes back to the caller's onActivityResult under the
     * given requestCode and carries the "event" extra set in finish().
     */
    public static void start(Activity context, EventVO eventVO, int requestCode) {
        Intent intent = new Intent(context, EventSettingsActivity.class);
        intent.putExtra("eventVO", eventVO);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nq);
        resultIntent = new Intent();
        // If the extra is missing, no views are bound or set up, and only the inflated layout is
        // shown.
        event = ((EventVO)getIntent().getSerializableExtra("eventVO"));
        if (event != null) {
            eventId = event.getId();
            category = event.getEventCategory();
            restNum = event.getRestNum();
            // The tag value "2" selects a different title here, and the same check also swaps the
            // row labels in applyContentInsets.
            setTitle(event.getTag() != null && event.getTag().equals("2") ? R.string.a9m : R.string.mm);
            // Must run before setupViews, because every setup method dereferences the view fields
            // bound here.
            applyContentInsets();
            setupViews();
            // The "position" extra jumps straight into EventHideNameActivity. Its result arrives
            // with request code 10045, the same branch that handles nickname edits.
            boolean position = getIntent().getBooleanExtra("position", false);
            if (position) {
                EventHideNameActivity.launch(this, event, 10045);
            }
        }
    }


    /**
     * Binds every view field from the layout. coverView is taken from the cover row's right-side
     * image, not looked up by id. For tag "2" it replaces the row and button labels with a second
     * set of strings.
     */
    private void applyContentInsets() {
        this.quitButton = (Button) this.findViewById(R.id.agv);
        this.deleteButton = (Button) this.findViewById(R.id.agw);
        this.coverItem = (SettingItemView) this.findViewById(R.id.agh);
        this.coverView = this.coverItem.getRightImageView();
        this.titleItem = (SettingItemView) this.findViewById(R.id.agi);
        this.divider = this.findViewById(R.id.agl);
        this.nickItem = (SettingItemView) this.findViewById(R.id.agm);
        this.subscribeItem = (SettingItemView) this.findViewById(R.id.agp);
        this.subscribeTipItem = (SettingItemView) this.findViewById(R.id.agq);
        this.bulletinItem = (SettingItemView) this.findViewById(R.id.agj);
        this.categoryItem = (SettingItemView) this.findViewById(R.id.sz);
        this.qrCodeItem = (SettingItemView) this.findViewById(R.id.agn);
        this.inviteItem = (SettingItemView) this.findViewById(R.id.ago);
        this.memberItem = (SettingItemView) this.findViewById(R.id.agk);
        this.privateItem = (SettingItemView) this.findViewById(R.id.t0);
        this.tipView = (TextView) this.findViewById(R.id.agu);
        if (event.getTag() != null && event.getTag().equals("2")) {
            memberItem.setSettingNameText(getString(R.string.a9o));
            coverItem.setSettingNameText(getString(R.string.a9i));
            qrCodeItem.setSettingNameText(getString(R.string.a9n));
            inviteItem.setSettingNameText(getString(R.string.a9j));
            nickItem.setSettingNameText(getString(R.string.a9l));
            quitButton.setText(getString(R.string.a9p));
            deleteButton.setText(getString(R.string.a9q));

        }
    }

    /**
     * Every exit path goes through here, so the caller always receives RESULT_OK with the current
     * event, including edits made while this screen was open.
     */
    @Override
    public void finish() {
        resultIntent.putExtra("event", event);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely, so a cancelled child activity leaves
        // the state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result from the member list screen: it refreshes the shown member count from
                // "totalMemberCount", which defaults to 0 if the extra is absent.
                case 10004:
                    if (data != null) {
                        int totalMemberCount = data.getIntExtra("totalMemberCount", 0);
                        event.setTotalMemberCount(totalMemberCount);
                        memberItem.setRightContentText(totalMemberCount + " 人");
                    }
                    break;
                // Result from the bulletin editor. It is applied only when it belongs to this
                // event, differs from the current bulletin, and is not an empty-to-empty change.
                // For example, null to "" is skipped, and "a" to "b" calls updateBulletin.
                case 9: {
                    if (data != null) {
                        String eventId = data.getStringExtra("eventId");
                        if (eventId != null && eventId.equals(event.getId())) {
                            String newBulletin = data.getStringExtra("newBulletin").trim();
                            if (!(TextUtils.isEmpty(newBulletin) && TextUtils.isEmpty(event.getBulletin()))
                                    && newBulletin != null && !newBulletin.equals(event.getBulletin())) {
                                updateBulletin(newBulletin);
                            }
                        }
                    }
                    break;
                }
                // Camera (10008) and album (REQUEST_ALBUM) share the crop step. For the camera,
                // imageUri was already set when the capture started. For the album, the picked URI
                // replaces it. The crop writes to a timestamp-named temp file and reports back
                // under 10020.
                case 10008:
                case REQUEST_ALBUM: {
                    if (REQUEST_ALBUM == requestCode) {
                        imageUri = data.getData();
                    }
                    String tempFileName = System.currentTimeMillis() + ".jpg";
                    ImagePickerUtils.cropImage(this, imageUri, false, 10020, tempFileName);
                    break;
                }
                // Crop result: the cropped "image_uri" is preferred. If it is absent, the
                // uncropped imageUri from the capture or album step is uploaded instead.
                case 10020:
                    Uri uri = data.getParcelableExtra("image_uri");
                    if (uri != null) {
                        uploadCover(uri);
                    } else {
                        uploadCover(imageUri);
                    }
                    break;
                // Category picker result. A selected id of 0 means nothing was picked and ends
                // handling. A request is sent only when the name differs from the current
                // category.
                case 1: {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        final long selectedCategoryId = extras.getLong("selectedCategoryId");
                        if (selectedCategoryId == 0) {
                            return;
                        }
                        final String selectedCategoryName = extras.getString("selectedCategory");
                        if (selectedCategoryName != null && !selectedCategoryName.equals(category)) {
                            // The row is disabled while the request is in flight and re-enabled in
                            // onPostExecute. This prevents a second change from being started
                            // concurrently.
                            categoryItem.setClickable(false);

                            Selrovel.getEventService().updateCategory(eventId, String.valueOf(selectedCategoryId), new SelrovelApiCallback<Callback.Void>(this){
                                @Override
                                public void onSuccess(Callback.Void aVoid) {
                                    StatsTracker.clickButton("event_set_category");
                                    category = selectedCategoryName;
                                    categoryId = selectedCategoryId;
                                    categoryItem.setRightContentText(selectedCategoryName);
                                    // Each successful change uses up one allowed change. For
                                    // example, restNum 1 becomes 0, the arrow is hidden, and later
                                    // clicks show a toast instead of opening the picker.
                                    restNum--;
                                    event.setEventCategory(category);
                                    event.setRestNum(restNum);
                                    if (restNum > 0) {
                                        categoryItem.setRightArrowVisiblity(View.VISIBLE);
                                    }
                                    else {
                                        categoryItem.setRightArrowVisiblity(View.INVISIBLE);
                                    }
                                    SelrovelCacheHelper.getInstance().saveEvent(event);
                                }

                                @Override
                                public void onServiceException(ServiceException e) {
                                    Toast.makeText(EventSettingsActivity.this, e.getError(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNetworkException(NetworkException e) {
                                    Toast.makeText(EventSettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPostExecute() {
                                    categoryItem.setClickable(true);
                                }
                            });
                        }
                    }
                    break;
                }
                // Nickname result from EventHideNameActivity. The switch defaults to 2, which
                // makes the row show a fixed string instead of the nickname, the same rule as
                // setupNickname. The change is then broadcast as "event_nickname_modified" and
                // cached.
                case 10045: {
                    String newNickname = data.getStringExtra("hide_content");
                    event.setNewNick(newNickname);

                    int newNickSwitch = data.getIntExtra("nick_switch", 2);
                    event.setNickSwitch(newNickSwitch);

                    String rightContent = event.getNewNick();
                    if (event.getNickSwitch() == 2) {
                        rightContent = getString(R.string.id);
                    }
                    nickItem.setRightContentText(rightContent);

                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_nickname_modified",
                            MapTool.create().put("eventId", event.getId())
                                    .put("newNickname", newNickname)
                                    .put("newNickSwitch", newNickSwitch)
                                    .value()));
                    StatsTracker.clickButton("event_nickname");
                    SelrovelCacheHelper.getInstance().saveEvent(event);
                    break;
                }
                // Result from the private-settings screen: the returned event replaces the
                // in-memory one, which finish() will later hand to the caller.
                case 10044:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        event = (EventVO) bundle.getSerializable("eventVO");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false for a null user. Otherwise it compares the user's id with the uid of the
     * current session.
     */
    private boolean isCurrentUser(UserVO user) {
        if (user == null) {
            return false;
        }
        return user.getId().equals(UserSession.getInstance().getUid());
    }

    /**
     * Loads a thumbnail of the image with a size argument of 1024 and saves it as JPEG at quality
     * 90 under a timestamp-named cache file. It then uploads that file as the new cover. On
     * success the already-decoded bitmap is shown directly, with no reload from the server. An
     * undecodable image only produces a toast.
     */
    private void uploadCover(final Uri uri) {
        final Bitmap bmp = ImageLoaderManager.getCache().loadThumbnail(uri, 1024);
        if (bmp != null) {
            String filePath = System.currentTimeMillis() + ".jpg";
            ImageLoaderManager.getCache().saveBitmap(bmp, 90, filePath);
            final File mFile = ImageLoaderManager.getCache().getCacheFile(filePath);
            Selrovel.getEventService().updateCover(this.eventId, mFile, new SelrovelApiCallback<Callback.Void>(){
                @Override
                public void onSuccess(Callback.Void aVoid) {
                    if (coverView != null) {
                        coverView.setImageBitmap(bmp);
                    }
                }
            });

        } else {
            Toast.makeText(EventSettingsActivity.this, "请选择正确格式的图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupViews() {
        // Creator is decided by comparing the creator's id with the session uid. Admin is decided
        // by role value 10. Together these two flags control which rows can be edited.
        final boolean isCreator = isCurrentUser(event.getCreator());
        final boolean isAdminRole = event.getRole() == 10 ? true : false;

        setupMemberCount();

        if (isCreator) {
            deleteButton.setVisibility(View.VISIBLE);
            // Deletion is only reachable by a long click, and only the creator sees this button.
            // Non-creators get the quit button instead.
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    confirmDelete();
                    return false;
                }
            });
            quitButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.VISIBLE);
            quitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmQuit();
                }
            });
        }


        setupCover(isCreator,isAdminRole);

        setupTitle(isCreator,isAdminRole);

        setupCategory(isCreator,isAdminRole);

        setupNickname();

        setupSubscribe();

        setupSubscribeTip();

        setupInvite(isCreator,isAdminRole);

        setupBulletin(isCreator,isAdminRole);

        setupQrCode(isCreator,isAdminRole);

        setupPrivateItem(event.getEventSettings(), isCreator, isAdminRole);
    }

    /**
     * Only the creator or an admin can see this row. The click listener is attached in both cases,
     * but it can only fire while the row is visible. The settings screen reports back under 10044.
     */
    private void setupPrivateItem(EventSettingsVO settingsVO, boolean isCeator, boolean isAdminRole) {
        if (isCeator || isAdminRole) {
            privateItem.setVisibility(View.VISIBLE);
        } else {
            privateItem.setVisibility(View.GONE);
        }

        privateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventPrivateSettingActivity.startForResult(EventSettingsActivity.this, EventSettingsActivity.this.event, 10044);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setupSubscribe() {
        // Events tagged "3" hide this toggle and use the subscribe-tip row instead (see
        // setupSubscribeTip).
        if ("3".equals(event.getTag())) {
            subscribeItem.setVisibility(View.GONE);

        } else {
            if (event.isSubscribed()) {
                subscribeItem.setCheckboxChecked(true);
            } else {
                subscribeItem.setCheckboxChecked(false);
            }
            subscribeItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Sends the inverse of the current checkbox state. The checkbox itself is
                    // flipped only in onSuccess, so a failed request leaves the UI matching the
                    // server.
                    Selrovel.getEventService().setSubscribe(EventSettingsActivity.this.event.getId(),
                            subscribeItem.isChecked() ? false : true,
                            new SelrovelApiCallback<Callback.Void>() {

                                @Override
                                public void onSuccess(Callback.Void aVoid) {
                                    subscribeItem.setCheckboxChecked(subscribeItem.isChecked() ? false : true);
                                    event.setSubscribed(subscribeItem.isChecked());
                                    // On success it stores "Y" under a key made from the uid, a
                                    // fixed infix and the event id. It uses apply() on Gingerbread
                                    // and later, and the synchronous commit() on older API levels.
                                    SharedPreferences.Editor editor = PreferenceUtils
                                            .getInstance().getEditor();
                                    editor.putString(UserSession.getInstance().getUid()
                                            + "event_alert_status_alert_"
                                            + EventSettingsActivity.this.event.getId(), "Y");
                                    if (DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD))
                                    {
                                        editor.apply();
                                    } else {
                                        editor.commit();
                                    }
                                    SelrovelCacheHelper.getInstance().saveEvent(event);
                                }
                            });
                }

            });
        }
    }

    /**
     * Only for events tagged "3". The checkbox starts checked and is then overwritten by the
     * status fetched from the public platform service.
     */
    private void setupSubscribeTip() {
        if ("3".equals(event.getTag())) {

            subscribeTipItem.setCheckboxChecked(true);

            Selrovel.getPublicPlatformService().getSubscribeTipStatus(event.getId(),
                    new SelrovelApiCallback<Boolean>(this) {
                @Override
                public void onSuccess(Boolean subscribeTipStatus) {

                    if (subscribeTipStatus) {
                        subscribeTipItem.setCheckboxChecked(true);
                    } else {
                        subscribeTipItem.setCheckboxChecked(false);
                    }
                }
            });

            subscribeTipItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                // Requests the opposite of the current state, and flips the checkbox only after
                // the server confirms.
                Selrovel.getPublicPlatformService().updateSubscribeTipStatus(event.getId(), !subscribeTipItem.isChecked(),
                        new SelrovelApiCallback<Boolean>(EventSettingsActivity.this){
                            @Override
                            public void onSuccess(Boolean subscribeTipStatus) {

                                subscribeTipItem.setCheckboxChecked(!subscribeTipItem.isChecked());
                            }
                        });
                }
            });
        }
        else {
            subscribeTipItem.setVisibility(View.GONE);
        }
    }

    /**
     * The member row is shown for every role. Clicking it opens the member list under request
     * 10004, whose result refreshes the count.
     */
    private void setupMemberCount() {
        memberItem.setVisibility(View.VISIBLE);

        memberItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMembers();
            }
        });
        memberItem.setRightContentText(event.getTotalMemberCount() + " 人");
    }

    private void setupCover(boolean isCreator, boolean isAdminRole) {
        if (coverView != null){
            // Requests a 120x120 thumbnail of the cover picture for the small preview on the row.
            String coverUrl = ImageUtils.getThumbnailUrl(event.getCoverPic(), 120, 120);
            ImageLoaderManager.getImageLoader().displayImage(coverUrl, coverView, ImageLoaderManager.getImageOptions().coverOptions);
        }

        if (isCreator || isAdminRole) {
            coverItem.setRightArrowVisiblity(View.VISIBLE);
            coverItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCoverPicker();
                }
            });
        } else {
            coverItem.setRightArrowVisiblity(View.INVISIBLE);
        }
    }

    /**
     * Shows a list from the R.array.r resource. pickerListener maps index 0 to the camera and
     * index 1 to the album.
     */
    protected void showCoverPicker() {
        new AlertDialog.Builder(this).setTitle(R.string.jz)
                .setItems(R.array.r, pickerListener).create()
                .show();
    }

    /**
     * The camera branch stores the capture URI in imageUri right away, because the later camera
     * result (10008) reads it from there, not from the returned Intent.
     */
    protected DialogInterface.OnClickListener pickerListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                imageUri = ImagePickerUtils.captureImage(EventSettingsActivity.this, 10008);
            } else if (which == 1) {
                ImagePickerUtils.openAlbum(EventSettingsActivity.this, REQUEST_ALBUM);
            }
        }
    };

    /**
     * The row text is the custom nickname, or a fixed string when the nick switch is 2. The row
     * and its divider are shown only when the user has checked in to the event, and clicking opens
     * the nickname editor under 10045.
     */
    private void setupNickname() {
        String rightContent = event.getNewNick();
        if (event.getNickSwitch() == 2) {
            rightContent = getString(R.string.id);
        }
        nickItem.setRightContentText(rightContent);
        if (event.isCheckIn()) {
            nickItem.setVisibility(View.VISIBLE);
            nickItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    EventHideNameActivity.launch(EventSettingsActivity.this, event, 10045);
                }
            });
        } else {
            divider.setVisibility(View.GONE);
            nickItem.setVisibility(View.GONE);
        }
    }

    /**
     * Everyone sees the title. Only the creator or an admin gets the arrow and the editor dialog,
     * and others get a bottom-only frame line instead.
     */
    private void setupTitle(boolean isCreator, boolean isAdminRole) {
        titleItem.setRightContentText(event.getTitle());
        if (isCreator || isAdminRole) {
            titleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitleEditor();
                }
            });
            titleItem.setRightArrowVisiblity(View.VISIBLE);
        } else {
            titleItem.setRightArrowVisiblity(View.INVISIBLE);
            titleItem.setLineFrameType(SettingItemView.LineFrameType.BOTTOM);
        }
    }

    /**
     * Unlike the other editable rows, only the creator can change the category, not admins. Tag
     * "2" hides the row at the start, and no branch below makes it visible again.
     */
    private void setupCategory(boolean isCreator, boolean isAdminRole) {
        if ("2".equals(event.getTag())) {
            categoryItem.setVisibility(View.GONE);
        }
        categoryItem.setRightContentText(category);

        if (isCreator ) {
            categoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only while changes remain, with request code 1, the current
                    // name and id, and the remaining count. Otherwise a toast is shown.
                    if (restNum > 0) {
                        EventCategorySetActivity.launch(EventSettingsActivity.this, 1,
                                category, categoryId, restNum);
                    } else {
                        Toast.makeText(EventSettingsActivity.this,
                                EventSettingsActivity.this.getResources().getString(R.string.jt),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            if (restNum > 0) {
                categoryItem.setRightArrowVisiblity(View.VISIBLE);
            } else {
                categoryItem.setRightArrowVisiblity(View.INVISIBLE);
            }
        } else {
            // Non-creators see the category read-only, and the row is hidden when the category is
            // blank.
            if (StringUtils.isBlank(category)) {
                categoryItem.setVisibility(View.GONE);
            } else {
                categoryItem.setRightArrowVisiblity(View.INVISIBLE);
                categoryItem.setLineFrameType(SettingItemView.LineFrameType.BOTTOM);
            }
        }

    }
    /**
     * Invitations are limited to the creator and admins. When the invite row is shown, the member
     * row gets a different background drawable.
     */
    private void setupInvite(boolean isCreator, boolean isAdminRole) {
        if (isCreator || isAdminRole ) {
            inviteItem.setVisibility(View.VISIBLE);
            inviteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event != null) {
                        ChoosePeopleActivity.start(EventSettingsActivity.this, event.getId(), null);
                    }
                }
            });
            memberItem.setBackgroundResource(R.drawable.as);
        } else {
            inviteItem.setVisibility(View.GONE);
        }
    }

    /**
     * The bulletin is set on the row first, but the row stays visible only for the creator or an
     * admin. The editor reports back under request code 9.
     */
    private void setupBulletin(boolean isCreator, boolean isAdminRole) {
        setBulletinText(event.getBulletin());
        if (isCreator || isAdminRole ) {
            bulletinItem.setSettingNameText(getString(R.string.ms));
            bulletinItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.clickButtonWithArgs("event_announcement_click",
                            new String[]{"event_id=" + event.getId()});
                    EventBullentinActivity.start(EventSettingsActivity.this, event, 9);
                }
            });
        } else {
            bulletinItem.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a null or empty bulletin to "", so the row never receives null.
     */
    private void setBulletinText(String bulletin) {
        if (TextUtils.isEmpty(bulletin)) {
            bulletinItem.setRightContentText("");
        } else {
            bulletinItem.setRightContentText(bulletin);
        }
    }

    /**
     * The QR card row is shown to the creator, to admins, or to anyone when the event's open type
     * is 1.
     */
    private void setupQrCode(boolean isCreator, boolean isAdminRole) {
        if (isCreator || isAdminRole  || (event.getOpenType() == 1)) {
            qrCodeItem.setVisibility(View.VISIBLE);
            qrCodeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.clickButton("event_view_qrcode");
                    EventCardActivity.launch(EventSettingsActivity.this, event);
                }
            });
        } else {
            qrCodeItem.setVisibility(View.GONE);
        }
    }

    private void openMembers() {
        EventMemberActivity.start(this, 10004, event);
    }

    /**
     * In this dialog the negative button performs the quit and the positive button only dismisses.
     */
    private void confirmQuit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.mq);
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitEvent();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showTitleEditor() {
        // The dialog is created once and reused. Its content view is re-inflated on every show, so
        // the EditText and its text watcher are fresh each time and watchers do not pile up.
        if (titleDialog == null) {
            titleDialog = new Dialog(this, R.style.cs);
            titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        titleDialog.show();
        titleDialog.setContentView(R.layout.fp);
        final EditText editText = (EditText) titleDialog.findViewById(R.id.sw);
        editText.requestFocus();
        editText.setText(String.valueOf(event.getTitle()));
        editText.setSelection(editText.getText().toString().length());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Titles are capped at 30 characters as the user types.
                limitLength(s, editText, 30);
            }
        });
        Button btnCancel = (Button) titleDialog.findViewById(R.id.hc);
        Button btnConfirm = (Button) titleDialog.findViewById(R.id.hd);
        btnCancel.setOnClickListener(titleDialogListener);
        btnConfirm.setOnClickListener(titleDialogListener);
        titleDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        // Together with SOFT_INPUT_STATE_VISIBLE, these calls try to bring the keyboard up for the
        // focused title field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Trims the text to maxNumber characters and puts the cursor at the end. For example, 32
     * characters with a limit of 30 deletes the range 30 to 32 and places the cursor at 30.
     * Calling setText re-triggers the watcher, but the length is then 30, so the branch does not
     * run again. A toast is shown 50dp from the top.
     */
    private void limitLength(Editable s, EditText textView, int maxNumber) {
        int length = s.toString().length();
        if (length > maxNumber) {
            s.delete(maxNumber, length);//删除多出来的字符
            textView.setText(s);//重新设置内容
            //新的光标所在位置
            textView.setSelection(maxNumber);
            final Toast toast = Toast.makeText(this, "请不要超过" + maxNumber + "个字", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dipToPx(this, 50));
            toast.show();
        }
    }

    private View.OnClickListener titleDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the confirm button (R.id.hd) validates the input. Any other view, such as
            // cancel, goes straight to cancel() at the end.
            if (view.getId() == R.id.hd) {
                EditText editText = (EditText) titleDialog.findViewById(R.id.sw);
                String text = editText.getText().toString().trim();
                // An empty or whitespace-only title shows a toast and returns without closing the
                // dialog, so the user can correct it.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(EventSettingsActivity.this, R.string.nd, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // An unchanged title closes the dialog without a network request.
                if (text.equals(event.getTitle())) {
                    titleDialog.cancel();
                    return;
                }
                updateTitle(text);
            }

            titleDialog.cancel();
        }
    };

    private void confirmDelete() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete action is bound to the negative button, and the positive button only
                // dismisses.
                if (DialogInterface.BUTTON_NEGATIVE == which) {
                    deleteEvent();
                }
                dialog.dismiss();
            }
        };

        // Uses the parent activity as the dialog context when this activity is embedded in one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
        builder.setMessage(R.string.k2);
        builder.setPositiveButton(R.string.h_, listener);
        builder.setNegativeButton(R.string.hb, listener);
        builder.create().show();
    }

    /**
     * Removes the event optimistically. It broadcasts "event_deleted", marks the result with
     * action "doDeleteEvent" and finishes first. It then saves an EventDeleteJob with
     * SendJobService and also calls remove on the event service directly.
     */
    private void deleteEvent() {
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_deleted",
                MapTool.create().put("eventId", eventId).value()));
        Toast.makeText(this, getString(R.string.k5), Toast.LENGTH_SHORT).show();
        // The action extra must be put before finish(), because finish() calls setResult with
        // resultIntent.
        resultIntent.putExtra("action", "doDeleteEvent");
        finish();
        AbsSendJob job = new EventDeleteJob(eventId);
        SendJobService.saveJob(this, job);
        Selrovel.getEventService().remove(eventId, new SelrovelApiCallback<Callback.Void>(){

            @Override
            public void onSuccess(Callback.Void aVoid) {
                StatsTracker.clickButton("event_del_success");
            }
        });
    }

    /**
     * The service update takes every editable field, so the current bulletin, description and
     * extra are resent unchanged alongside the new title. The local title and row change only in
     * onSuccess, then the change is broadcast as "event_title_modified".
     */
    private void updateTitle(final String newTitle) {
        Selrovel.getEventService().update(event.getId(), newTitle,
                event.getBulletin(), event.getDescription(), event.getExtra(),
                new SelrovelApiCallback<Callback.Void>(this) {

                    @Override
                    public void onSuccess(Callback.Void aVoid) {
                        event.setTitle(newTitle);
                        titleItem.setRightContentText(event.getTitle());
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_title_modified",
                                MapTool.create().put("eventId", event.getId())
                                        .put("newTitle", newTitle)
                                        .value()));
                        StatsTracker.clickButton("event_changetitle_success");
                    }
                });
    }

    /**
     * Same full-field update as updateTitle, with only the bulletin changed. On success the row,
     * the event and the cache are updated.
     */
    private void updateBulletin(final String newBulletin) {
        Selrovel.getEventService().update(event.getId(), event.getTitle(),
                newBulletin, event.getDescription(), event.getExtra(),
                new SelrovelApiCallback<Callback.Void>(this) {
                    @Override
                    public void onSuccess(Callback.Void aVoid) {
                        StatsTracker.clickButtonWithArgs("event_modify_announcement", new String[]{"event_id=" + event.getId()});
                        setBulletinText(newBulletin);
                        event.setBulletin(newBulletin);
                        SelrovelCacheHelper.getInstance().saveEvent(event);
                    }
                });
    }

    /**
     * Leaving the event removes it from the user's favorites. On success it looks up the event's
     * public account id and clears that account locally. It then toasts, broadcasts
     * "event_deleted" and finishes with action "doDeleteEvent".
     */
    private void quitEvent() {
        Selrovel.getEventService().removeFavorite(event.getId(), new SelrovelApiCallback<Callback.Void>(this) {

            @Override
            public void onSuccess(Callback.Void aVoid) {
                //离开话题时删除公共账号
                Selrovel.getPublicPlatformService().getPubIdByEventId(eventId, new SelrovelApiCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        String pubId = map.get("value");
                        Logger2.debug("selrovel", "pubId " + pubId);
                        // An empty or missing "value" entry means there is no linked public
                        // account, and the cleanup is skipped.
                        if (!TextUtils.isEmpty(pubId)) {
                            PubAccountCache.delete(BBLApplication.getInstance(), UserSession.getInstance().getUid(), pubId, true);
                            updateSession(pubId);
                        }
                    }
                });


                String tip = "退出扎堆成功";
                // The toast text depends on the tag: events tagged "2" get a different message.
                if (event.getTag() != null && event.getTag().equals("2"))
                    tip = "退出小区成功";
                Toast.makeText(EventSettingsActivity.this, tip,
                        Toast.LENGTH_SHORT).show();

                MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_deleted",
                        MapTool.create().put("eventId", eventId).value()));

                resultIntent.putExtra("action", "doDeleteEvent");
                finish();
                StatsTracker.clickButton("event_quit_success");
            }

        });
    }

    /**
     * Deletes the public-platform session for this pub id. The session list is told to refresh
     * only if that delete succeeded, but the stored messages are removed in either case.
     */
    private void updateSession(String pubId) {
        boolean isSuccess = SessionDbHelper.deleteSession(this, UserSession.getInstance().getUid(), SessionModel.SessionType.PublicPlatform, pubId);
        if (isSuccess) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_session_list", MapTool.create().put("sessionId", pubId).value()));
        }
        removeSession(pubId);
    }

    /**
     * Deletes the stored chat messages whose conversation id is the public account id, using the
     * fixed remaining arguments shown.
     */
    private void removeSession(String pubId) {
        ChatMessageDao.deleteByConversationId("", pubId, "1", false);
    }

}
