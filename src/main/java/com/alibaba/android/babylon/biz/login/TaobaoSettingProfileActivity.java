/*
 * Final profile step, where a user sets a nickname, a gender and an optional avatar. It runs
 * either after login (type 1) or to finish phone registration (type 2). Avatar selection chains
 * activity results: the camera or the album, then the crop, and then a thumbnail decoded into the
 * image view. Submitting validates the nickname and gender, uploads the avatar when one exists,
 * and then submitProfile sends either a profile login or a mobile registration with the uploaded
 * picture URL. A network or service failure during the upload still submits the profile, only
 * without a picture.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.ut.device.UTDevice;

import java.io.File;
import java.util.Map;

import unnamed.BitmapThumbnailer;
import unnamed.DisplayUtils;
import unnamed.ImagePickerUtils;
import unnamed.SelrovelApiCallback;
import unnamed.SecurityTokenProvider;
import unnamed.StringUtils;
import unnamed.StatsTracker;

public class TaobaoSettingProfileActivity extends AbsLoginActivity implements View.OnClickListener {
    
    private TextView titleText;
    private Button submitButton;
    private ImageView avatarPlaceholder;
    /**
     * Set when the camera is launched and read when its result (10008) arrives, so the captured
     * photo can be cropped.
     */
    protected Uri cameraUri;
    
    private EditText nicknameEdit;
    private TextView genderText;
    private RelativeLayout genderLayout;
    
    /**
     * Thumbnail file made by setAvatar; when it is non-null, submit uploads it before sending the
     * profile.
     */
    private File avatarFile;
    /**
     * Decoded preview of avatarFile; onDestroy recycles it.
     */
    private Bitmap avatarBitmap;
    private CircularRemoteImageView avatarImage;

    /**
     * 1 for login and 2 for registration, taken from the launcher. If the extra is missing it is
     * 0, and submitProfile then sends nothing.
     */
    private int type;
    private String loginId;
    private String password;
    private String mobile;
    private String token;
    /**
     * Stays null until a choice is made in the gender dialog; submit stops while it is blank.
     */
    private String gender;

    /**
     * Login mode (type 1): loginId and token reach loginWithProfile on submit.
     */
    public static void startLogin(Context context, String loginId, String taobaoNick, String token) {
        Intent intent = new Intent(context, TaobaoSettingProfileActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("loginId", loginId);
        intent.putExtra("token", token);
        intent.putExtra("taobaoNick", taobaoNick);
        context.startActivity(intent);
    }
    
    /**
     * Registration mode (type 2): also sets forRegister, so the title shows the (4/4) step.
     */
    public static void startRegister(Context context, String password, String mobile, String token) {
        Intent intent = new Intent(context, TaobaoSettingProfileActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("password", password);
        intent.putExtra("token", token);
        intent.putExtra("mobile", mobile);
        intent.putExtra("forRegister", true);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        titleText = (TextView) findViewById(R.id.m1);
        boolean forRegister = getIntent().getBooleanExtra("forRegister", false);
        if (forRegister) {
            titleText.setText(getString(R.string.pw) + "(4/4)");
        } else {
            titleText.setText(getString(R.string.pw));
        }
        
        submitButton = (Button) findViewById(R.id.lp);
        submitButton.setOnClickListener(this);
        avatarPlaceholder = (ImageView) findViewById(R.id.lk);
        avatarPlaceholder.setOnClickListener(this);
        avatarImage = (CircularRemoteImageView) findViewById(R.id.lj);
        avatarImage.setOnClickListener(this);
        
        
        nicknameEdit = (EditText) findViewById(R.id.ll);
        genderLayout = (RelativeLayout) findViewById(R.id.lm);
        genderLayout.setOnClickListener(genderClickListener);
        genderText = (TextView) findViewById(R.id.lo);
        
        type = getIntent().getIntExtra("type", 0);
        token = getIntent().getStringExtra("token");
        // Only the fields for the chosen mode are read, and the others stay null.
        if (type == 1) {
            loginId = getIntent().getStringExtra("loginId");
        } else if (type == 2) {
            password = getIntent().getStringExtra("password");
            mobile = getIntent().getStringExtra("mobile");
        }
        
        StatsTracker.clickButton("register_nickname");
    }
    
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TaobaoSettingProfileActivity.this);
            builder.setTitle("请选择性别");
            
            builder.setItems(R.array.o, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 of R.array.o maps to male and every other index maps to female. The
                    // value sent is the English word, while the label shows the Chinese one.
                    if (which == 0) {
                        gender = "male";
                        genderText.setText("男");
                    } else {
                        gender = "female";
                        genderText.setText("女");
                    }
                }
            });
            
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Frees the preview bitmap's memory, and then clears the reference so nothing uses the
        // recycled object.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks for confirmation first.
        showExitConfirm(getString(R.string.qv));
    }
    
    private void showExitConfirm(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // The negative button closes the dialog and finishes the screen; the positive button only
        // closes the dialog and stays here.
        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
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
    
    public void setAvatar(Uri uri) {
        // Makes a thumbnail file from the cropped image, with 800 and 600 as size arguments, and
        // then decodes it for display. If decoding fails, the placeholder stays visible, but
        // avatarFile is already set and will still be uploaded on submit.
        avatarFile = BitmapThumbnailer.createThumbnailFile(this, uri, 800, 600);
        if (avatarFile != null) {
            avatarBitmap = ImageUtils.decodeBitmap(avatarFile.getAbsolutePath());
            if (avatarBitmap != null) {
                avatarPlaceholder.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);
                avatarImage.setImageBitmap(avatarBitmap);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled camera, album or crop step stops here.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // The crop output gets a fresh name on each result, the current millis plus ".jpg".
        String tempFileName = System.currentTimeMillis() + ".jpg";
        switch (requestCode){
            // Camera result: data is not read. The photo is found through cameraUri, saved when
            // the camera was launched, and then sent to the crop under 10020.
            case 10008:
                if (cameraUri != null) {
                    ImagePickerUtils.cropImage(this, cameraUri, false, 10020, tempFileName);
                }
                break;
            // Album result: the picked image's URI comes back in data and is cropped the same way.
            case 10009:
                if (data != null) {
                    Uri mUri = data.getData();
                    if(mUri != null) {
                        ImagePickerUtils.cropImage(this, mUri, false, 10020, tempFileName);
                    }
                }
                break;
            // Crop result: the cropped image URI arrives in the "image_uri" extra and becomes the
            // avatar.
            case 10020:
                Uri uri = (Uri)data.getParcelableExtra("image_uri");
                if (uri != null) {
                    setAvatar(uri);
                }
                break;
        }
    }

    @Override
    protected int applyContentInsets() {
        return R.layout.bk;
    }

    private void submitProfile(String name, String headUrl) {
        // Type 1 completes login with the profile. Type 2 registers the mobile account with a
        // device id and a security token fetched at call time, and LoginCallback receives the
        // mobile number and password for handling the response.
        if (type == 1) {
            loginWithProfile(loginId, name, headUrl, gender, token);
        } else if (type == 2) {
            final String utdid = UTDevice.getUtdid(this);
            final String security_token = SecurityTokenProvider.getSecurityToken(this);
            Selrovel.mobileRegister(mobile, token, password, name, headUrl, utdid, security_token, gender, new LoginCallback(this, null, mobile, password, null, null));
        }
    }
    
    protected DialogInterface.OnClickListener avatarDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 starts the camera and keeps its output URI, and item 1 opens the album. The
            // request codes must match those in onActivityResult.
            if (which == 0) {
                cameraUri = ImagePickerUtils.captureImage(TaobaoSettingProfileActivity.this, 10008);
            } else if (which == 1) {
                ImagePickerUtils.openAlbum(TaobaoSettingProfileActivity.this, 10009);
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.lj:
            case R.id.lk:
                new AlertDialog.Builder(TaobaoSettingProfileActivity.this).setTitle(R.string.a30)
                    .setItems(R.array.r, avatarDialogListener).create().show();
                break;
            case R.id.lp :
                DisplayUtils.hideSoftInput(this);
                // The nickname is trimmed, then must be non-empty and 2 to 20 characters long. "
                // a " trims to "a" and fails with the length message, while " ab " becomes "ab"
                // and passes.
                String name = nicknameEdit.getText().toString() == null ? "" : nicknameEdit.getText().toString().trim();
                String errorMsg = null;
                if (TextUtils.isEmpty(name)) {
                    errorMsg = "昵称不能为空";
                } else if (name.length() < 2 || name.length() > 20) {
                    errorMsg = "昵称必须由2-20位的中文、数字、字母以及_组成";
                }
                if (errorMsg != null) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
                
                // Gender is checked after the nickname, so a bad nickname is reported first.
                if (StringUtils.isBlank(gender)) {
                    Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // With an avatar file, the upload runs first and the profile is submitted from its
                // callback. Without one, the profile is submitted at once with a null picture.
                if (avatarFile != null) {
                    // Final copy of the nickname, so the asynchronous callback can use it.
                    final String s = name;
                    Selrovel.getUploadService().uploadImage(avatarFile,
                            new SelrovelApiCallback<Map<String, Object>>(TaobaoSettingProfileActivity.this, true, "", "正在上传头像...") {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            handleUploadResult(result);
                        }
                        
                        @SuppressWarnings("unchecked")
                        public void handleUploadResult(Map<String, Object> result) {
                            // Expects "content" to be a map that holds "bigImage". Missing content
                            // submits with no picture, and a missing bigImage passes null.
                            Object contentObj = result.get("content");
                            if (contentObj != null) {
                                String picture = (String)((Map<String, Object>) contentObj).get("bigImage");
                                submitProfile(s, picture);
                            } else submitProfile(s, null);
                        }

                        @Override
                        public void onNetworkException(NetworkException ne) {
                            // The base handling runs first, and then the profile is submitted
                            // anyway with no picture, so a failed upload does not block login or
                            // registration.
                            super.onNetworkException(ne);
                            submitProfile(s, null);
                        }

                        @Override
                        public void onServiceException(ServiceException se) {
                            super.onServiceException(se);
                            submitProfile(s, null);
                        }
                        
                        
                    });
                } else submitProfile(name, null);
                
                break;
        }
    }
}
