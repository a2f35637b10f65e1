/*
 * Lets the signed-in user edit their own profile fields, avatar and extra photos, and shows the
 * account's binding and password status. onCreate binds the cached profile page at once, then asks
 * the user service for a fresh copy and rebinds the screen when it arrives. Every field edit goes
 * through updateProfile, which resends all current field values so that only the chosen one
 * changes. It then writes the server's reply into the in-memory page, both caches and preferences.
 * Avatar changes run from camera or album to crop, then thumbnail and upload, keyed by request
 * codes 10008, 10009 and 10020. pictureUrls keeps the avatar URL at index 0 and the extra photo
 * URLs after it, and several methods rely on that layout.
 */
package com.alibaba.android.babylon.biz.profile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.login.WritePasswordActivity;
import com.alibaba.android.babylon.widget.LwGridView;
import com.alibaba.android.babylon.biz.profile.widget.MyDateTimePickerDialog;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.alibaba.fastjson.JSONArray;
import com.selrovel.openapi.model.EightPicUserPageVO;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BitmapThumbnailer;
import unnamed.ContactProfileUpdater;
import unnamed.DialogUtils;
import unnamed.DisplayUtils;
import unnamed.ImagePickerUtils;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * 编辑个人资料
 */
@SuppressLint("NewApi")
public class EditProfileActivity extends BaseActionbarActivity {

    /**
     * Profile page bound to the views. It starts as the cached copy or an empty object and is
     * wholly replaced by the server copy. After each successful update it is patched field by
     * field, so its gender value is what later updates resend.
     */
    private EightPicUserPageVO userPage;

    private TextView nameView;
    private TextView genderView;
    private TextView cityView;
    private TextView birthdayView;

    private TextView briefView;// 个性签名

    private RelativeLayout nameLayout;// 昵称

    private RelativeLayout genderLayout;// 性别

    private RelativeLayout cityLayout;// 城市

    private RelativeLayout birthdayLayout;// 生日

    private RelativeLayout briefLayout;// 签名

    //// 手机登陆相关
    private RelativeLayout passwordLayout;// 密码

    private TextView passwordView;// 密码状态

    private View phoneBindView;// 手机绑定

    private TextView accountView;// 账号

    private TextView accountStatusView;// 账号状态

    private ProgressDialog progressDialog;

    private String userId;

    // 生日选择框的初始日期
    public int pickerYear;
    public int pickerMonth;
    public int pickerDay;

    private CircularRemoteImageView avatarView;

    private ImageView pictureView;

    private LwGridView photoGridView;// 相册
    /**
     * Avatar URL at index 0, taken from the launch intent, followed by the extra photo URLs.
     * refreshPictures and the avatar upload both assume index 0 exists.
     */
    private List<String> pictureUrls = new ArrayList<String>();
    /**
     * refreshPictures points this field at the list it is given instead of copying it.
     */
    private List<String> extraPicUrls = new ArrayList<String>();// 额外的图片url
    private String placeholder = "";
    /**
     * Grid position chosen for deletion, where -1 means none. Position 0 is the avatar, so
     * position n maps to extraPicUrls index n - 1.
     */
    private int selectedPicIndex = -1;

    /**
     * Stores the tapped position before opening the context menu, so the delete action later knows
     * which photo to remove.
     */
    final AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPicIndex = position;
            photoGridView.showContextMenu();
        }
    };

    /**
     * Thumbnail file made from the cropped image. handleCropResult sets it and applyContentInsets
     * uploads it, so that order must hold.
     */
    private File avatarFile;

    /**
     * uid is the key for the cached page, and userAvatar becomes the first entry of pictureUrls,
     * which is shown as the avatar.
     */
    public static void start(Context context, String uid, String avatar) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("userAvatar", avatar);
        context.startActivity(intent);
    }

    /**
     * Takes the same extras as start. Leaving with back always hands the caller RESULT_OK, because
     * onBackPressed sets it unconditionally.
     */
    public static void startForResult(Activity activity, String uid, String avatar, int requestCode) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("userAvatar", avatar);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f7);
        // initPictureList must run before refreshPictures, which reads index 0. initAvatar must
        // also run first, since refreshPictures loads that URL into avatarView.
        initPictureList();
        initAvatar();

        setTitle(getString(R.string.j1));

        nameView = (TextView) findViewById(R.id.ll);
        genderView = (TextView) findViewById(R.id.lo);
        cityView = (TextView) findViewById(R.id.fo);
        briefView = (TextView) findViewById(R.id.fr);
        birthdayView = (TextView) findViewById(R.id.va);

        nameLayout = (RelativeLayout) findViewById(R.id.v5);
        nameLayout.setOnClickListener(nameClickListener);

        genderLayout = (RelativeLayout) findViewById(R.id.lm);
        genderLayout.setOnClickListener(genderClickListener);

        cityLayout = (RelativeLayout) findViewById(R.id.vc);
        cityLayout.setOnClickListener(cityClickListener);

        birthdayLayout = (RelativeLayout) findViewById(R.id.v9);
        birthdayLayout.setOnClickListener(birthdayClickListener);

        briefLayout = (RelativeLayout) findViewById(R.id.vf);
        briefLayout.setOnClickListener(briefClickListener);

        //// phone login
        passwordLayout = (RelativeLayout) findViewById(R.id.vm);
        passwordView = (TextView) findViewById(R.id.vn);

        phoneBindView = findViewById(R.id.vi);
        accountView = (TextView) findViewById(R.id.vk);
        accountStatusView = (TextView) findViewById(R.id.vj);

        phoneBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = UserSession.getInstance().getMobile();
                // An empty mobile number goes through the notice dialog, which starts
                // PhoneLoginActivity with type 3. A bound number starts it directly with type 2.
                if (TextUtils.isEmpty(mobile)) {
                    showEmailDeprecatedDialog();
                } else {
                    PhoneLoginActivity.startWithType(EditProfileActivity.this, 2);
                }
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hasPassword = UserSession.getInstance().hasLwPassword();
                // WritePasswordActivity gets type 3 when a password is already set and type 2 when
                // none is.
                if (hasPassword) {
                    WritePasswordActivity.startWithType(EditProfileActivity.this, 3);
                } else {
                    WritePasswordActivity.startWithType(EditProfileActivity.this, 2);
                }
            }
        });

        // userId must be read before loadUserPage, which uses it as the cache key.
        userId = getIntent().getStringExtra("uid");

        // Cached data is bound first without re-saving (needSave false), so the screen shows
        // something while the server request from loadUserPageFromServer is in flight.
        userPage = loadUserPage();
        refreshPictures(userPage.getExtraPics());
        bindUserPage(userPage, false);
        loadUserPageFromServer(userId);

        // The picker defaults to today's date. showBirthdayPicker overrides it whenever the
        // birthday field has text.
        Calendar c = Calendar.getInstance();
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status text is refreshed on every resume, so a password set in WritePasswordActivity
        // shows once the user returns.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            boolean hasPassword = UserSession.getInstance().hasLwPassword();
            if (hasPassword) {
                passwordView.setText(getString(R.string.a6q));
            } else {
                passwordView.setText(getString(R.string.a2y));
            }
        }

        // When isTaobaoAccount is true, phone binding is disabled and the password row is hidden.
        // The account text uses the nick and falls back to the login id when the nick is empty.
        if (UserSession.getInstance().isTaobaoAccount()) {  // 淘宝账号
            String taobaoId = UserSession.getInstance().getTaobaoNick();
            if (TextUtils.isEmpty(taobaoId)) {
                taobaoId = UserSession.getInstance().getLoginId();
            }
            phoneBindView.setEnabled(false);
            passwordLayout.setVisibility(View.GONE);
            accountView.setText(taobaoId);
            accountStatusView.setText(R.string.a5j);
            findViewById(R.id.vl).setVisibility(View.INVISIBLE);
        } else {
            // When getLwAccount is empty, the account view keeps its previous text.
            String lwAccount = UserSession.getInstance().getLwAccount();
            accountStatusView.setText(R.string.st);
            if (!TextUtils.isEmpty(lwAccount)) {
                accountView.setText(lwAccount);
            }
        }
    }

    private void initPictureList() {
        String url = getIntent().getStringExtra("userAvatar");
        // A missing extra adds null here, but the list still gains the first element that later
        // code requires.
        pictureUrls.add(url);
    }

    private void initAvatar() {
        avatarView = (CircularRemoteImageView) findViewById(R.id.i1);
        pictureView = (ImageView) findViewById(R.id.v4);
        // Both image views share the menu built in onCreateContextMenu, and a plain tap on the
        // avatar opens that menu as well.
        registerForContextMenu(avatarView);
        registerForContextMenu(pictureView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarView.showContextMenu();
            }
        });
    }

    private Uri cameraImageUri;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 (camera) and 2 (album) match the cases in onContextItemSelected.
        menu.setHeaderTitle(R.string.gm);
        menu.add(0, 1, 0, R.string.a5e);
        menu.add(0, 2, 0, R.string.gf);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 1:
                // The capture URI is stored because the camera branch of onActivityResult ignores
                // the result intent and crops from this URI instead.
                cameraImageUri = ImagePickerUtils.captureImage(this, 10008);
                break;
            case 2:
                ImagePickerUtils.openAlbum(this, 10009);
                break;
            case 3:// 删除照片
                showDeletePicDialog();
                break;
            default:
                // Unknown ids fall back to the base handling and return its result.
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 显示删除照片对话框
     */
    private void showDeletePicDialog() {
        String message = getString(R.string.a4w);
        String done = getString(R.string.uc);
        String cancel = getString(R.string.a);
        // The photo is removed only after the user confirms, through deleteSelectedPic.
        DialogUtils.showConfirmDialog(this, null, message, done, cancel, new DialogUtils.ConfirmCallback() {

            @Override
            public void onConfirm() {
                deleteSelectedPic();
            }
        });
    }

    /**
     * 删除照片
     */
    private void deleteSelectedPic() {
        showProgress(getString(R.string.i5));
        // 移除额外的照片
        if (selectedPicIndex > 0 && extraPicUrls.size() >= selectedPicIndex) {
            // For example, selectedPicIndex 2 needs at least two extras and removes
            // extraPicUrls[1]. Index 0 (the avatar) and -1 are skipped. The progress shown above
            // is dismissed by the updateExtraPics callbacks.
            extraPicUrls.remove(selectedPicIndex - 1);
            updateExtraPics();
        }
    }

    private void updateExtraPics() {
        // The remaining URLs are sent as one JSON array string, so the server receives the whole
        // list rather than just the removed item.
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(extraPicUrls);
        Selrovel.getUserService().updateExtraPic(jsonArray.toString(), new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void result) {
                // On success the list is shown and stored in the eight-picture cache through
                // saveExtraPics.
                dismissProgress();
                // select pic ok
                refreshPictures(extraPicUrls);
                // save to database
                saveExtraPics();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // On failure the local list, already changed, is still shown but is not written to
                // the cache.
                super.onNetworkException(e);
                dismissProgress();
                refreshPictures(extraPicUrls);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                dismissProgress();
                refreshPictures(extraPicUrls);
            }
        });
    }

    private EightPicUserPageVO loadUserPage() {
        EightPicUserPageVO result = SelrovelCacheHelper.getInstance().getEightPicUserPage(userId);
        // A cache miss yields an empty page object, so onCreate can call its getters without null
        // checks.
        if (null == result) {
            result = new EightPicUserPageVO();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Handler handler = new Handler();

    /**
     * 监听按钮点击，选择生日
     */
    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            showBirthdayPicker();
        }
    };

    /**
     * 监听按钮点击事件，选择性别
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showGenderDialog();
        }
    };

    /**
     * 监听按钮点击事件，编辑昵称
     */
    private View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nickname edits use mode 3, which caps input at 20 characters while typing.
            showEditDialog(nameView, 3, "修改昵称", nameView.getText().toString());
        }
    };

    /**
     * 监听按钮点击事件，编辑地区
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.iz);
            // Request code 3 returns the chosen city in the "cityr" extra, which onActivityResult
            // handles.
            MultiStageCitySelector.startForResult(EditProfileActivity.this, title, 3);
        }
    };

    /**
     * 监听按钮点击事件，编辑签名
     */
    private View.OnClickListener briefClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Signature edits use mode 2, which caps input at 50 characters while typing.
            showEditDialog(briefView, 2, "更改签名", briefView.getText().toString());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // The file name is built from the current time, so each crop writes to a new name.
            String tempFileName = System.currentTimeMillis() + ".jpg";
            switch (requestCode) {
                case 10008:// 相机
                    if (null != cameraImageUri) {
                        // Camera and album results both go on to the crop step with request code
                        // 10020.
                        ImagePickerUtils.cropImage(this, cameraImageUri, false, 10020, tempFileName);
                    }
                    break;
                case 10009:// 相册
                    if (null != data) {
                        Uri uri = data.getData();
                        if (null != uri) {
                            ImagePickerUtils.cropImage(this, uri, false, 10020, tempFileName);
                        }
                    }
                    break;
                case 10020:
                    // After the crop, the thumbnail is uploaded and the page's extra pictures are
                    // written to the cache.
                    handleCropResult(data);
                    saveExtraPics();
                    break;
                case 3: {// 更新地区
                    // A null result intent yields an empty city, which is still sent.
                    String city = (data == null ? "" : data.getStringExtra("cityr"));
                    // Gender comes from userPage rather than genderView, because the view holds
                    // display text while updates send "male" or "female".
                    updateProfile(nameView.getText().toString(), userPage.getGender(), birthdayView.getText().toString(),
                            city, "", briefView.getText().toString());
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED && 10020 == requestCode && data != null) {
            // A cancelled crop may carry an error_reason extra, which is shown as a toast when it
            // is non-empty.
            String errorReason = data.getStringExtra("error_reason");
            if (!TextUtils.isEmpty(errorReason)) {
                Toast.makeText(this, errorReason, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理裁剪结果
     *
     * @param data
     */
    private void handleCropResult(Intent data) {
        // Reads the cropped image URI from the image_uri extra.
        Uri uri = data.getParcelableExtra("image_uri");
        if (null != uri) {
            // Makes a thumbnail file using the 800 and 600 size arguments. The upload starts only
            // if that file exists and decodes to a bitmap, so an unreadable image sends no
            // request.
            avatarFile = BitmapThumbnailer.createThumbnailFile(this, uri, 800, 600);
            if (null != avatarFile) {
                Bitmap bitmap = ImageUtils.loadBitmap(avatarFile.getAbsolutePath());
                if (null != bitmap) {
                    showProgress(getString(R.string.a6r));
                    applyContentInsets();
                }
            }
        }
    }

    public void applyContentInsets() {
        // Uploads the avatarFile set by handleCropResult.
        Selrovel.getUserService().uploadAvatar(avatarFile, new SelrovelApiCallback<UserProfileVO>() {
            @Override
            public void onSuccess(UserProfileVO result) {
                dismissProgress();
                // Replaces index 0 so the avatar slot stays ahead of the extra photos.
                pictureUrls.remove(0);
                pictureUrls.add(0, result.getAvatarBig());
                avatarView.loadImage(result.getAvatarBig());
                // Stores the big avatar URL in preferences, updates the contact record with the
                // small one, and broadcasts avatar_change_drawer so local receivers of that action
                // can refresh.
                PreferenceUtils.getInstance().putString2("userAvatar", result.getAvatarBig());
                String uid = result.getId();
                String avatar = result.getAvatar();
                ContactProfileUpdater.updateAvatar(uid, avatar);
                StatsTracker.clickButton("profile_avatar_edit_success");
                Intent broadCastIntent = new Intent("avatar_change_drawer");
                LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(broadCastIntent);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                dismissProgress();
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                dismissProgress();
            }
        });
    }

    private void showProgress(String message) {
        // Does nothing while the activity is finishing. progressDialog holds only the latest
        // dialog, and dismissProgress closes that one.
        if (!isFinishing()) {
            progressDialog = DialogUtils.showProgressDialog(this, null, message, true, true);
        }
    }

    private void dismissProgress() {
        DialogUtils.dismissProgressDialog(progressDialog);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Back always reports RESULT_OK with an empty intent, whether or not anything changed.
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 显示生日选择框
     */
    private void showBirthdayPicker() {
        String birthday = birthdayView.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            // 分隔年月日
            String[] str = birthday.split("-");
            // DATE格式为：yyyy-MM-dd
            pickerYear = Integer.valueOf(str[0]);
            // The text needs three numeric parts separated by "-". Its month is one-based while
            // the picker's is zero-based, so for example the text y-5-12 gives pickerMonth 4 and
            // pickerDay 12.
            pickerMonth = Integer.valueOf(str[1]) - 1;
            pickerDay = Integer.valueOf(str[2]);
        }

        MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(EditProfileActivity.this,
                new MyDateTimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // Picks go through onBirthdayPicked, which rejects future dates before
                        // updating.
                        onBirthdayPicked(year, monthOfYear, dayOfMonth);
                    }
                }, pickerYear, pickerMonth, pickerDay);
        dialog.show();
    }

    /**
     * 显示性别选择框
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        // Choice 0 sends "male" and any other choice sends "female"; all other fields are copied
        // from the views.
        builder.setItems(R.array.o, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 先更新选择的字段，其他字段不变
                    updateProfile(nameView.getText().toString(), "male", birthdayView.getText().toString(),
                            cityView.getText().toString(), "", briefView.getText().toString());
                } else {
                    // 先更新选择的字段，其他字段不变
                    updateProfile(nameView.getText().toString(), "female", birthdayView.getText().toString(),
                            cityView.getText().toString(), "", briefView.getText().toString());
                }
            }
        });
        builder.create().show();
    }

    /**
     * 显示输入框
     *
     * @param which 0 更改城市 2 更改签名 3 更改昵称
     */
    private void showEditDialog(final TextView view, final int which, String title, String content) {
        // which 0 is city, 2 is signature and 3 is nickname; any other value saves nothing.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.ni, null);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.sw);
        // Only modes 3 and 2 get a typing cap. The city branch has no cap at input and is checked
        // on save instead.
        if (which == 3) {
            limitLength(editText, 20);
        } else if (which == 2) {
            limitLength(editText, 50);
        }
        editText.setText(content);
        // The button labelled with the confirm text sits in the negative slot and performs the
        // save. The other button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setView(textEntryView).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String content = editText.getText().toString();
                if (which == 0) {//更改城市
                    // A trimmed length over 20 shows a toast and sends nothing.
                    if (content.trim().length() > 20) {
                        Toast.makeText(EditProfileActivity.this, "城市名最多可输入20个字", Toast.LENGTH_SHORT).show();
                    } else {
                        updateProfile(nameView.getText().toString(), userPage.getGender(), birthdayView.getText().toString(),
                                content.trim(), "", briefView.getText().toString());
                    }
                } else if (which == 2) {//更改签名
                    if (content.trim().length() > 50) {
                        Toast.makeText(EditProfileActivity.this, "介绍最多可输入50个字", Toast.LENGTH_SHORT).show();
                    } else {
                        updateProfile(nameView.getText().toString(), userPage.getGender(), birthdayView.getText().toString(),
                                cityView.getText().toString(), "", content.trim());
                    }
                } else if (which == 3) {//更改昵称
                    // The nickname is sent untrimmed, and updateProfile validates it before any
                    // request.
                    updateProfile(content, userPage.getGender(), birthdayView.getText().toString(),
                            cityView.getText().toString(), "", briefView.getText().toString());
                }
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create().show();
    }

    /**
     * 限制输入框内容的长度
     * @param editText
     * @param length
     */
    private void limitLength(final EditText editText, final int length) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncates to the limit after each change. For example, with length 20, pasting
                // 25 characters deletes positions 20 to 25 and leaves 20. The deletion fires this
                // callback again, which finds the text within the limit and stops. Length counts
                // Java chars, not code points.
                if (s.toString().length() > length) {
                    s.delete(length, s.toString().length());
                }
            }
        });
    }

    /**
     * 生日选择监听
     *
     * @param mYear  年份
     * @param mMonth 月
     * @param mDay   日
     */
    protected void onBirthdayPicked(int mYear, int mMonth, int mDay) {

        // 判断生日不能设置成当前时间之后
        Calendar calendar = Calendar.getInstance();
        // Compares the year first, then the month, then the day against today. For example, a pick
        // in the same year and month with a day one past today's sets isFutureDate. An earlier
        // year is accepted with no further checks.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        boolean isFutureDate = false;
        if (mYear > year) {
            isFutureDate = true;
        } else if (mYear == year) {
            if (mMonth > month) {
                isFutureDate = true;
            } else if (mMonth == month) {
                if (mDay > day) {
                    isFutureDate = true;
                }
            }
        }
        if (isFutureDate) {
            Toast.makeText(EditProfileActivity.this, "生日不能设置成未来", Toast.LENGTH_SHORT).show();
            return;
        }

        // 设置生日
        String birthday = mYear + "-" + (mMonth + 1) + "-" + mDay;
        // The birthday is built without zero padding, so zero-based month 4 and day 7 become
        // y-5-7. showBirthdayPicker's split still parses that form.
        updateProfile(nameView.getText().toString(), userPage.getGender(), birthday, cityView.getText().toString(), "",
                briefView.getText().toString());

    }

    /**
     * 更新个人资料
     *
     * @param name     昵称
     * @param gender   性别
     * @param birthday 生日
     * @param city     城市
     * @param company  公司
     * @param brief    个性签名
     */
    private void updateProfile(String name, String gender, String birthday, String city, String company,
                               String brief) {

        // validateName returns a message for a bad name and null for a good one; when it returns a
        // message, nothing is sent.
        String msg = StringUtils.validateName(name);
        if (null != msg) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {

            // An empty birthday is replaced with today's date in %tF form (yyyy-MM-dd), so the
            // request always carries a birthday.
            if (TextUtils.isEmpty(birthday)) {
                Calendar cal = Calendar.getInstance();
                birthday = String.format("%tF", cal);
            }

            // Every caller in this class passes "" as company.
            Selrovel.getUserService().updateUserProfile(name, gender, birthday, city, company, brief,
                    new SelrovelApiCallback<UserProfileVO>(EditProfileActivity.this) {
                        @Override
                        public void onSuccess(UserProfileVO result) {
                            Toast.makeText(EditProfileActivity.this, "更新资料成功", Toast.LENGTH_SHORT).show();
                            // Copies the five edited fields from the reply, so the page shows what
                            // the server stored.
                            userPage.setName(result.getName());
                            userPage.setCity(result.getCity());
                            userPage.setBrief(result.getBrief());
                            userPage.setGender(result.getGender());
                            userPage.setBirthday(result.getBirthday());

                            SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
                            // Stores the name encrypted by UserSession. apply writes
                            // asynchronously on Gingerbread and later, and commit writes
                            // synchronously on older versions.
                            editor.putString("name", UserSession.encrypt(result.getName()));
                            if (DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }

                            // showUserPage rebinds the views and saves to the eight-picture cache,
                            // and updateCachedUserPage mirrors the fields into the plain page
                            // cache.
                            showUserPage(userPage);
                            updateCachedUserPage(result);

                            String uid = result.getId();
                            String avatar = result.getAvatar();
                            ContactProfileUpdater.updateAvatar(uid, avatar);
                            StatsTracker.clickButton("profile_edit_success");
                            // Lets local listeners for user_name_change_drawer reload the name.
                            Intent broadCastIntent = new Intent("user_name_change_drawer");
                            LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(broadCastIntent);
                        }
                    });
        }
    }

    private void updateCachedUserPage(UserProfileVO result) {
        UserPageVO oldProfile = SelrovelCacheHelper.getInstance().getUserPage(result.getId());
        // Only an existing cached page is patched; a missing one is not created from this partial
        // data.
        if (oldProfile != null) {
            oldProfile.setName(result.getName());
            oldProfile.setCity(result.getCity());
            oldProfile.setBrief(result.getBrief());
            oldProfile.setGender(result.getGender());
            oldProfile.setBirthday(result.getBirthday());

            SelrovelCacheHelper.getInstance().saveUserPage(oldProfile);
        }
    }

    private void showUserPage(EightPicUserPageVO result) {
        bindUserPage(result, true);
    }

    private void bindUserPage(EightPicUserPageVO result, boolean needSave) {
        // Saving only when asked avoids writing cached data straight back to the cache.
        if (needSave) {
            SelrovelCacheHelper.getInstance().saveEightPicUserPage(result);
        }
        nameView.setText(result.getName());
        cityView.setText(result.getCity());
        briefView.setText(result.getBrief());
        birthdayView.setText(result.getBirthday());
        // The gender text is set only for "female" or "male"; any other value leaves the previous
        // text.
        if ("female".equals(result.getGender())) {
            genderView.setText("女");
        }
        if ("male".equals(result.getGender())) {
            genderView.setText("男");
        }
    }

    private void showEmailDeprecatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您好，邮箱用户将于不久后停用，请您及时关联手机账号。");
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog's single button closes it and starts PhoneLoginActivity with type 3.
                PhoneLoginActivity.startWithType(EditProfileActivity.this, 3);
            }
        });
        builder.create().show();
    }

    /**
     * A DatePickerDialog that re-applies its own title field after the base class handles each
     * date change, so whatever title the base handling sets is replaced.
     */
    public class CustomDatePickerDialog extends DatePickerDialog {

        private String title;

        protected CustomDatePickerDialog() {
            super(null);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(title);
        }
    }

    private void refreshPictures(List<String> list) {
        // Keeps index 0 (the avatar) and rebuilds the rest from list. A null list leaves
        // extraPicUrls unchanged and drops the extras from pictureUrls. pictureUrls must already
        // hold its first element.
        String url = pictureUrls.get(0);
        pictureUrls.clear();
        pictureUrls.add(url);
        if (null != list) {
            extraPicUrls = list;
            pictureUrls.addAll(extraPicUrls);
        }
        // 头像
        avatarView.loadImage(url);
    }

    private void saveExtraPics() {
        // Writes the current extras into the page and saves the whole page to the eight-picture
        // cache.
        userPage.setExtraPics(extraPicUrls);
        SelrovelCacheHelper.getInstance().saveEightPicUserPage(userPage);
    }

    private void loadUserPageFromServer(String uid) {
        Selrovel.getUserService().getEightPicUserPage("", 0, "",
                new SelrovelApiCallback<EightPicUserPageVO>(EditProfileActivity.this) {

                    @Override
                    public void onSuccess(EightPicUserPageVO result) {
                        // A non-null reply replaces the page wholesale, refreshes the pictures,
                        // and saves and rebinds the page. A null reply keeps the cached view.
                        if (result != null) {
                            userPage = result;
                            refreshPictures(userPage.getExtraPics());
                            showUserPage(userPage);
                        }
                    }

                });
    }

    /**
     * Opens the profile card screen and records a my_QR click.
     */
    public void gotoQRCode(View view) {
        ProfileCardActivity.start(this);
        StatsTracker.clickButton("my_QR");
    }

}
