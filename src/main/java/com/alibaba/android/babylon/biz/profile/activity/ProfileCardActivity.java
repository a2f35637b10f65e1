/*
 * Shows the signed-in user's name, avatar and a QR code for a profile link built from the user id.
 * The code is drawn on a main-thread Handler, after a 500 ms delay on first show or at once on
 * retry. The avatar bitmap, taken only from the image loader's memory cache or else a bundled
 * icon, is laid over the code as a logo. The finished bitmap lives in the inherited bitmap field,
 * is reused by later retries and is recycled in onDestroy. A failure shows an error image whose
 * tap starts a new attempt.
 */
package com.alibaba.android.babylon.biz.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.card.CommonCardActivity;
import com.alibaba.android.babylon.biz.image.PicViewActivity;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import java.text.MessageFormat;

import unnamed.ImageLoaderManager;
import unnamed.QrcodeEncoder;
import unnamed.UserSession;

public class ProfileCardActivity extends CommonCardActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in onCreate on the main thread, so the QR task and the view updates it makes all run
     * on that thread.
     */
    private Handler handler = null;

    private UserVO user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_card);

        handler = new Handler();

        user = UserSession.getInstance().getUserVO();
        // loadAvatarBitmap later rewrites this field through toDisplayUrl, so an avatar tap after
        // QR generation opens the converted URL.
        avatarUrl = UserSession.getInstance().getUserAvatar();

        dateView = (TextView) findViewById(R.id.profile_card_lastmodify);
        // The last-modified date view is not used on this card.
        dateView.setVisibility(View.GONE);
        nameView = (TextView) findViewById(R.id.profile_name);
        avatarView = (LWUserAvatarImage) findViewById(R.id.iv_profile_avatar);
        qrCodeImage = (ImageView) findViewById(R.id.qr_code_image);
        qrErrorImage = (ImageView) findViewById(R.id.qr_code_error_image);
        qrErrorDesc = (TextView) findViewById(R.id.qr_code_error_desc);

        nameView.setText(user.getName());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setCardTitle();
        avatarView.loadAvatar(avatarUrl);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicViewActivity.startViewer(ProfileCardActivity.this, avatarUrl);
            }
        });

        // True gives the delayed first attempt, letting the screen draw before encoding.
        generateQrCode(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with only a title, so onOptionsItemSelected matches it by that title.
        menu.add(getString(R.string.download)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The download title is checked first, and the item is still passed to the base class
        // either way.
        if (getString(R.string.download).equals(item.getTitle())) {
            applyContentInsets();
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    private TextView nameView;
    private LWUserAvatarImage avatarView;
    private ImageView qrCodeImage;
    private ImageView qrErrorImage;
    private TextView qrErrorDesc;

    private ProgressBar progressBar;

    private String avatarUrl;

    private View.OnClickListener retryListener = null;

    /**
     * Shows only the spinner, hiding both the code and the error views.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        qrCodeImage.setVisibility(View.GONE);
        qrErrorImage.setVisibility(View.GONE);
        qrErrorDesc.setVisibility(View.GONE);
    }

    /**
     * Only the memory cache is checked, keyed by the display form of the URL; an empty URL or a
     * cache miss yields the bundled icon, so the result is not null unless the decode fails.
     */
    private Bitmap loadAvatarBitmap() {
        Bitmap result = null;

        //try load true avatar image
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = LWUserAvatarImage.toDisplayUrl(avatarUrl);
            result = ImageLoaderManager.getImageLoader().getBitmapFromMemory(avatarUrl);
        }

        //fallback to placeholder image
        if (result == null) {
            result = BitmapFactory.decodeResource(getResources(), R.drawable.selrovel_icon);
        }

        return result;
    }

    private void generateQrCode(boolean isDelay) {

        showLoading();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                // The code is built only once. If addLogo throws after createQrCode succeeded,
                // bitmap keeps the logo-less code, and a retry shows that one.
                if (bitmap == null) {
                    try {
                        bitmap = QrcodeEncoder.encode(
                                MessageFormat.format(
                                        "http://profile.example/u/{0}#{1}",
                                        user.getId(), ""), 540,
                                Integer.valueOf(getResources().getColor(R.color.qr_code_paint1)),
                                Integer.valueOf(-1512212));

                        final Bitmap logo = loadAvatarBitmap();
                        bitmap = QrcodeEncoder.addLogo(bitmap, logo, 77, 77);
                    } catch (Throwable e) {
                        isError = true;
                    }
                }

                // When bitmap was already set, isError stays false and the cached code is shown
                // without encoding again.
                if (isError) {
                    showQrError();
                } else {
                    showQrCode();
                }
            }
        };

        // Delay is 500 ms on first show; a retry posts with no delay.
        if (isDelay) {
            handler.postDelayed(task, 500L);
        } else {
            handler.post(task);
        }

    }

    private void showQrCode() {
        // Setting the image is guarded, and a failure routes to the error view.
        if (bitmap != null) {
            try {
                qrCodeImage.setImageBitmap(bitmap);
            } catch (Throwable e) {
                showQrError();
            }
        }

        qrCodeImage.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        qrErrorImage.setVisibility(View.GONE);
        qrErrorDesc.setVisibility(View.GONE);
    }

    private void showQrError() {
        qrCodeImage.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        qrErrorImage.setVisibility(View.VISIBLE);
        qrErrorImage.setImageResource(R.drawable.album_no_comment);
        qrErrorDesc.setVisibility(View.VISIBLE);

        //attach listener when necessary
        if (retryListener == null) {
            // Created once and kept, so repeated failures reuse one listener that retries without
            // delay.
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateQrCode(false);
                }
            };

            qrErrorImage.setOnClickListener(retryListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shared bitmap is recycled and cleared only here, at the end of the activity.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onConfirmed() {

    }

    /**
     * Fixed file name handed to the base card class.
     */
    @Override
    protected String getFilePath() {
        return "qrcard_download";
    }

}
