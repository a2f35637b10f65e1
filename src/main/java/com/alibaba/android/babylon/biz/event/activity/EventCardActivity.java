/*
 * Shows an event's title, the time its code was last refreshed, and a QR image that encodes the
 * event link together with its current code. launch passes the EventVO under "data". onCreate
 * reads it, shows the stored refresh time and starts encoding on a background thread. The share
 * button and menu item 2 copy the event link to the clipboard. onConfirmed asks the server for a
 * new code, then re-encodes the image, stores the new time and caches the event. The inherited
 * bitmap is shared between the encoder thread, the UI update and onDestroy, which recycles it.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.card.CommonCardActivity;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.text.MessageFormat;
import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.ClipboardHelper;
import unnamed.ThreadPools;
import unnamed.PreferenceUtils;
import unnamed.StatsTracker;
import unnamed.QrcodeEncoder;

/**
 * Shows an event's QR card. The fields dateView and bitmap, and showDate, showProgress and
 * dismissProgress, come from CommonCardActivity.
 */
public class EventCardActivity extends CommonCardActivity {

    private EventVO event;
    private ImageView qrCodeView;
    private Button shareButton;
    private TextView titleView;

    /**
     * The event travels as a serializable extra under "data", the same key onCreate reads back.
     */
    public static void launch(Context context, EventVO event) {
        Intent intent = new Intent(context, EventCardActivity.class);
        intent.putExtra("data", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm);
        event = (EventVO) getIntent().getSerializableExtra("data");
        // With no event there is nothing to show, so the activity closes; the return matters
        // because every later line dereferences event.
        if (event == null) {
            finish();
            return;
        }
        dateView = (TextView) findViewById(R.id.x6);
        // Looks up the last refresh time for this event id, defaulting to 0 when the code was
        // never refreshed; handleCode writes the same key, e.g. event id 42 gives "EventQrcode42".
        long lastUpdateTime = PreferenceUtils.getInstance().getLong(
                "EventQrcode" + event.getId(), 0L);
        showDate(lastUpdateTime);

        titleView = (TextView) findViewById(R.id.to);
        titleView.setText(event.getTitle());

        qrCodeView = (ImageView) findViewById(R.id.x5);
        shareButton = (Button) findViewById(R.id.x7);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        setCardTitle();
        generateQrCode();
    }

    /**
     * Does not open a dialog: it copies the event link (without the code) to the clipboard and
     * shows a long toast. The share button and menu item 2 both call it.
     */
    private void showConfirmDialog() {
        ClipboardHelper.copyToClipboard(EventCardActivity.this,
                "http://social.example/event/" + event.getId());
        Toast.makeText(EventCardActivity.this, getResources().getString(R.string.ht),
                Toast.LENGTH_LONG).show();
    }

    private void generateQrCode() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    bitmap = QrcodeEncoder.encode(MessageFormat.format(
                            "http://social.example/event/{0}#{1}", event.getId(), event.getCode()), 540);
                } catch (WriterException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no bitmap exists, for example because the encoder threw before the
                        // first image, the view is left as it is.
                        if (bitmap != null) {
                            qrCodeView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory at once, and clearing the field keeps the
        // UI-thread check from using the recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onConfirmed() {
        // Requests a fresh code for this event; the progress indicator is shown in onPreExecute
        // before the request and hidden in onPostExecute after it.
        Selrovel.getEventService().refreshScode(event.getId(), new SelrovelApiCallback(this) {

            @Override
            public void onSuccess(Object t) {
                handleCode((String) t);
            }

            @Override
            public boolean onPreExecute(ServiceTicket ticket, Map window, Map head) {
                showProgress();
                return super.onPreExecute(ticket, window, head);
            }

            public void handleCode(String t) {
                StatsTracker.clickButton("event_changecode_success");
                // An empty reply counts as failure and only shows the kw toast. A non-empty code
                // replaces the event's code, re-encodes the QR, stores the current time under the
                // key read in onCreate, updates the date label and saves the event to the cache.
                if (!TextUtils.isEmpty(t)) {
                    event.setCode(t);
                    generateQrCode();
                    long now = System.currentTimeMillis();
                    PreferenceUtils.getInstance().getEditor()
                            .putLong("EventQrcode" + event.getId(), now)
                            .commit();
                    showDate(now);
                    SelrovelCacheHelper.getInstance().saveEvent(event);
                    Toast.makeText(EventCardActivity.this, getString(R.string.kx), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EventCardActivity.this, getString(R.string.kw), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissProgress();
            }
        });
    }

    @Override
    protected String getFilePath() {
        return "event_download_qrcode";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds one submenu with id 1 and an icon, holding items 2 and 3 in every case and item 4
        // only when the event's role is 0.
        SubMenu subMenu = menu.addSubMenu(0, 1, 1, "").setIcon(R.drawable.a7);
        subMenu.add(0, 2, 1, getString(R.string.a05));
        subMenu.add(0, 3, 2, getString(R.string.a04));
        if (event.getRole() == 0) {
            subMenu.add(0, 4, 3, getString(R.string.a03));
        }
        MenuItem item = subMenu.getItem();
        // Keeps the submenu's icon in the action bar instead of the overflow.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                showConfirmDialog();
                break;
        }
        // Every id, including 2 after copying, still goes to the parent's handler.
        return super.onOptionsItemSelected(item);
    }

}
