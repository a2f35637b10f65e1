/*
 * Renders a horizontal row of menu buttons, one equal-width cell per top-level button, and
 * dispatches taps on them. setPubButtons rebuilds the cells and, for each button with sub buttons,
 * a popup bar keyed by the cell's index string; the row listener then shows that bar or handles
 * the button directly. handleButtonClick logs a stats event and branches on the button type:
 * "click" notifies the change listener and reports the press through the public platform service,
 * "view" opens the URL, "jump" routes to an event screen, and "scancode" opens a screen for a
 * result. selectedButton is shared by both listeners, so a popup item is always resolved against
 * the last tapped top-level button. pubId and eventId should be set before taps, since both go
 * into the log and the click report.
 */
package com.alibaba.android.babylon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.ClientPubButton;
import com.selrovel.sdk.android.Selrovel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionPopupBase;
import unnamed.SelrovelApiCallback;
import unnamed.PubEventRouteCallbacks;
import unnamed.PubScanRouteCallbacks;
import unnamed.StatsTracker;
import unnamed.PubMenuBarView;
import unnamed.UriRouter;
import unnamed.UrlRouter;

/**
 * Pub menu layout showing one level of menu buttons.
 */
public class PubMenuListLayout extends LinearLayout {

    /**
     * Called from handleButtonClick just before a "click" type button is reported to the platform
     * service.
     */
    public interface PubMenuChangeListener {
        public void onPubMenuChanged();
    }

    private String pubId;
    private String eventId = "";
    private List<ClientPubButton> pubButtons;
    private Activity activity;
    /**
     * Popup bars made by buildSubMenu, keyed by the string form of the top-level button's index; a
     * new map replaces this one on each rebuild in setPubButtons.
     */
    private Map<String, PubMenuBarView> subMenuBars;
    /**
     * The bar shown most recently, kept so it can be dismissed before another bar is shown.
     */
    private PubMenuBarView currentSubMenuBar;
    private PubMenuChangeListener changeListener;
    /**
     * Top-level button from the latest row tap; subMenuClickListener reads its sub buttons.
     */
    private ClientPubButton selectedButton;

    private ActionPopupBase.ActionListener subMenuClickListener = new ActionPopupBase.ActionListener() {
        @Override
        public void onActionClick(ActionPopupBase actionPopup, int index,
                int item) {
            // item is the index given to addAction or addLastAction in buildSubMenu, so it maps
            // straight to a sub button position; the third entry gives item 2 and handles
            // getSub_button().get(2).
            handleButtonClick(selectedButton.getSub_button().get(item));
        }
    };

    private OnClickListener rowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in setPubButtons; its string form is also the key
            // into subMenuBars.
            String tag = v.getTag().toString();
            int index = Integer.valueOf(tag);
            selectedButton = pubButtons.get(index);
            if (selectedButton.getSub_button() != null && selectedButton.getSub_button().size() > 0) {
                // A bar is shown only when none is open or another cell's bar is open; tapping the
                // cell whose bar is already showing does nothing here.
                if (currentSubMenuBar == null || !currentSubMenuBar.isShowing() || !tag.equals(currentSubMenuBar.getMenuTag())) {
                    if (currentSubMenuBar != null) {
                        // Dismiss the previous bar so at most one popup is visible at a time.
                        currentSubMenuBar.dismiss();
                    }
                    currentSubMenuBar = subMenuBars.get(tag);
                    currentSubMenuBar.show(v);
                }
            }
            else {
                handleButtonClick(selectedButton);
            }
        }

    };

    public PubMenuListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // activity stays null for any other context; setPubButtons takes its inflater from it and
        // the "jump" branch checks it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public List<ClientPubButton> getPubButtons() {
        return pubButtons;
    }

    public void setPubMenuChangeListener(PubMenuChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void handleButtonClick(ClientPubButton btn) {

        // Every tap is logged, including types that none of the branches below handle.
        StatsTracker.clickButtonWithArgs("pub_event_menu_click", new String[] {
                "type=" + btn.getType(),
                "event_id=" + eventId,
                "sources=session",
                "pub_id=" + pubId
        });

        if ("click".equals(btn.getType())) {
            if (this.changeListener != null) {
                this.changeListener.onPubMenuChanged();
            }
            // The key and name identify the pressed button to the platform service, together with
            // pubId.
            final String key = btn.getKey();

            Selrovel.getPublicPlatformService().clickMenuButton(pubId, key,
                    btn.getName(), new SelrovelApiCallback() {
                        public void handleResult(Map<String, Object> result) {
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((Map<String, Object>) result);
                        }
                    });
        }
        else if ("view".equals(btn.getType())) {
            String url = btn.getUrl();
            UrlRouter.openUrl(activity, url);
        }
        else if ("jump".equals(btn.getType())) {
            String target = btn.getTarget();
            // Only targets with the "event_" prefix are routed; putEventParam strips that same
            // prefix.
            if (target != null && target.startsWith("event_")) {
                if (activity != null) {
                    UriRouter.openPathWithAction(activity, R.string.vl, PubEventRouteCallbacks.create(this, target));
                    // Applies custom enter and exit animations to the screen just opened.
                    activity.overridePendingTransition(R.anim.ad, R.anim.af);
                }
            }
        }
        else if ("map".equalsIgnoreCase(btn.getType())) {
            // map buttons are ignored
        }
        else if ("scancode".equalsIgnoreCase(btn.getType())) {
            // 10001 is the request code the scan result returns with; fillQrcodeIntent shows the
            // extras a scan intent carries for a button.
            UriRouter.openPathForResult(activity, R.string.uo, 10001, PubScanRouteCallbacks.create(btn));
        }
    }

    public void putEventParam(String key, Intent intent) {
        // Keeps what follows the prefix, so "event_42" puts "42" under "eventId"; a key shorter
        // than the prefix makes substring throw.
        intent.putExtra("eventId", key.substring("event_".length()));
    }

    /**
     * As convenient method for fill data-model to intent
     * @param btn The selected menu button.
     * @param intent Output parameter for info to be scanned
     */
    public static void fillQrcodeIntent(ClientPubButton btn, /*OUT*/Intent intent) {
        // The key and type come back in the result so the handler can tell which button started
        // the scan.
        intent.setAction("com.alibaba.android.selrovel.pp.qrcode");
        intent.putExtra("launchForResult", true);
        intent.putExtra("MENU_BUTTON_NAME", btn.getKey());
        intent.putExtra("MENU_BUTTON_TYPE", btn.getType());
    }


    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPubButtons(List<ClientPubButton> pubButtons) {
        // The list is compared with equals, so passing an equal list keeps the existing cells and
        // bars untouched.
        if (this.pubButtons == null || !this.pubButtons.equals(pubButtons)) {
            removeAllViews();

            subMenuBars = new HashMap<String, PubMenuBarView>();
            this.pubButtons = pubButtons;
            LayoutInflater inflater = activity.getLayoutInflater();

            int i = 0;
            for (ClientPubButton btn : this.pubButtons) {
                View convertView = inflater.inflate(R.layout.ls, null);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.acv);
                tvTitle.setText(btn.getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                        );
                // Width 0 with weight 1 splits the row equally; with three buttons each cell gets
                // a third.
                params.weight = 1.0f;
                params.width = 0;
                // An Integer tag that the row listener parses back to find the button.
                convertView.setTag(i);
                convertView.setOnClickListener(rowClickListener);
                this.addView(convertView, params);

                // Only buttons with sub buttons get a bar; the rest hide the acu view in their
                // cell.
                if (btn.getSub_button() != null && btn.getSub_button().size() > 0) {
                    buildSubMenu(btn, String.valueOf(i));
                }
                else {
                    convertView.findViewById(R.id.acu).setVisibility(View.GONE);
                }
                i++;
            }
        }
    }

    /**
     * Needs at least one sub button. Every item but the last goes through addAction and the last
     * through addLastAction. For example, 3 sub buttons give addAction 0 and 1, then addLastAction 2.
     */
    private void buildSubMenu(ClientPubButton btn, String tag) {
        PubMenuBarView pubMenuBarView = new PubMenuBarView(getContext(), tag, R.layout.g9, false);
        int i = 0;
        for (; i < btn.getSub_button().size() - 1; i++) {
            pubMenuBarView.addAction(i, btn.getSub_button().get(i).getName());
        }
        pubMenuBarView.addLastAction(i, btn.getSub_button().get(i).getName());
        pubMenuBarView.setAlignRight(false);
        // One listener serves every bar, which is why it depends on selectedButton rather than on
        // the bar's tag.
        pubMenuBarView.setActionListener(subMenuClickListener);
        subMenuBars.put(tag, pubMenuBarView);
    }

}
