/*
 * Shows an event's public-account menu as a row of equal-width buttons built from a PubEventMenuVO
 * list. setPubButtons inflates one row per button, tagged with its index. For buttons with
 * sub-buttons, it also builds a PubMenuBarView popup stored under that index as a string. A row
 * click either shows that popup or acts on the button directly. A popup click looks up the
 * sub-button by action id in the last clicked button. Actions open a chat, a URL, an event post
 * list or the code scanner, and each click is logged with the event id. The context must be an
 * Activity, because inflation and navigation go through it.
 */
package com.alibaba.android.babylon.biz.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.scan.CaptureActivity;
import com.selrovel.servicecenter.model.PubEventMenuVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionPopupBase;
import unnamed.PubMenuBarView;
import unnamed.StatsTracker;
import unnamed.UrlRouter;

public class EventMenuListLayout extends LinearLayout {

    /**
     * Set only when the constructing context is an Activity; setPubButtons and handleButtonClick
     * dereference it.
     */
    private Activity                      activity;
    private String                        pubTitle;
    private String                        pubUid;
    private String                        eventId;
    private List<PubEventMenuVO>          pubButtons;

    /**
     * Popups keyed by the row index as a string, recreated on each rebuild of the buttons.
     */
    private Map<String, PubMenuBarView>   menuBarViews;
    private PubMenuBarView                currentMenuBarView;
    /**
     * Last top-level button clicked. The sub-menu listener resolves popup actions against it, so
     * it must be set by the row click that opened the popup.
     */
    private PubEventMenuVO                selectedButton;

    public EventMenuListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

    }

    public List<PubEventMenuVO> getPubButtons() {
        return pubButtons;
    }

    /**
     * Action ids equal the sub-button indices assigned in addSubMenuBar, so get(actionId) returns
     * the chosen sub-button.
     */
    private ActionPopupBase.ActionListener subMenuListener = new ActionPopupBase.ActionListener() {

                                                      @Override
                                                      public void onActionClick(
                                                              ActionPopupBase source,
                                                              int pos,
                                                              int actionId) {
                                                          PubEventMenuVO subButton = selectedButton
                                                                  .getSub_button()
                                                                  .get(actionId);
                                                          handleButtonClick(subButton);
                                                      }
                                                  };

    /**
     * The row tag is the Integer index set in setPubButtons. Its string form is also the
     * menuBarViews key. A new popup is shown only when none exists, the current one is hidden, or
     * it belongs to another row. A second click on the row whose popup is showing leaves that
     * popup unchanged.
     */
    private OnClickListener       rowClickListener = new OnClickListener() {

                                                       @Override
                                                       public void onClick(
                                                               View v) {
                                                           String tag = v.getTag()
                                                                   .toString();
                                                           Integer position = Integer
                                                                   .valueOf(tag);
                                                           selectedButton = pubButtons
                                                                   .get(position);
                                                           if (selectedButton
                                                                   .getSub_button() != null
                                                                   && selectedButton
                                                                           .getSub_button()
                                                                           .size() > 0) {
                                                               if (currentMenuBarView == null
                                                                       || !currentMenuBarView
                                                                               .isShowing()
                                                                       || !tag.equals(currentMenuBarView
                                                                               .getMenuTag())) {
                                                                   // Closes another row's popup first, so at most one
                                                                   // popup from this layout is open.
                                                                   if (currentMenuBarView != null) {
                                                                       currentMenuBarView
                                                                               .dismiss();
                                                                   }
                                                                   currentMenuBarView = menuBarViews
                                                                           .get(tag);
                                                                   currentMenuBarView
                                                                           .show(v);
                                                               }
                                                           } else {
                                                               handleButtonClick(selectedButton);
                                                           }
                                                       }
                                                   };

    /**
     * Logs the click with its type and the event id, then dispatches on the type. "click", "view"
     * and "jump" match case-sensitively, while "map" and "scancode" ignore case. Any other type is
     * only logged.
     */
    private void handleButtonClick(PubEventMenuVO pubButton) {
        StatsTracker
                .clickButtonWithArgs("pub_event_menu_click",
                        new String[] { "type=" + pubButton.getType(),
                                "event_id=" + eventId });
        if ("click".equals(pubButton.getType())) {
            PubAccountChatListActivity.openWithMenu(activity, pubUid,
                    pubTitle, pubButton.getKey(), pubButton.getName());
            activity.overridePendingTransition(R.anim.ad, R.anim.af);
        } else if ("view".equals(pubButton.getType())) {
            String url = pubButton.getUrl();
            UrlRouter.openUrl(activity, url);
        } else if ("jump".equals(pubButton.getType())) {
            String target = pubButton.getTarget();
            // Only targets with the prefix "event_" open a post list. The 6-character prefix is
            // cut, so "event_123" opens event "123". Other targets do nothing.
            if (target != null && target.startsWith("event_")
                    && activity != null) {
                EventPostListActivity.start(activity, target.substring(6));
            }
        } else if ("map".equalsIgnoreCase(pubButton.getType())) {
            // 地图类型不做处理
        } else if ("scancode".equalsIgnoreCase(pubButton.getType())) {
            // Opens the scanner with a fixed action string plus the button's key and type.
            CaptureActivity.launchWithMenu(activity,
                    "com.alibaba.android.selrovel.pp.qrcode",
                    pubButton.getKey(), pubButton.getType());
        }

    }

    public void setPubTitle(String pubTitle) {
        this.pubTitle = pubTitle;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPubButtons(List<PubEventMenuVO> pubButtons) {
        // Skips the rebuild when the new list equals the current one element by element. Otherwise
        // all rows and popups are rebuilt.
        if (this.pubButtons != null && this.pubButtons.equals(pubButtons)) {
            return;
        }
        removeAllViews();
        menuBarViews = new HashMap<String, PubMenuBarView>();
        this.pubButtons = pubButtons;
        if (pubButtons != null && pubButtons.size() > 0) {
            // The public-account uid comes from the first button. A null or empty list keeps the
            // previous uid and leaves the layout empty.
            this.pubUid = pubButtons.get(0).getPubUid();
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        int position = 0;
        if (pubButtons != null) {
            for (PubEventMenuVO pubButton : pubButtons) {
                View row = inflater.inflate(R.layout.ls, null);
                TextView txt = (TextView) row.findViewById(R.id.acv);
                txt.setText(pubButton.getName());
                // Weight 1 with zero width splits the row evenly. For example, three buttons each
                // take a third of the width.
                LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                lp.weight = 1;
                lp.width = 0;
                // The index tag links the row to both pubButtons and its popup key.
                row.setTag(position);
                row.setOnClickListener(rowClickListener);
                addView(row, lp);
                if (pubButton.getSub_button() != null
                        && pubButton.getSub_button().size() > 0) {
                    addSubMenuBar(pubButton, String.valueOf(position));
                } else {
                    // Rows without sub-buttons hide their R.id.acu child.
                    View v = row.findViewById(R.id.acu);
                    v.setVisibility(View.GONE);
                }
                position++;
            }
        }

    }

    /**
     * Requires a non-empty sub-button list, which the caller checks. The first n-1 entries use
     * addAction and the last uses addLastAction, so ids match indices. For example, three
     * sub-buttons give ids 0 and 1, then 2 as the last.
     */
    private void addSubMenuBar(PubEventMenuVO button, String tag) {
        PubMenuBarView pubMenuBarView = new PubMenuBarView(getContext(), tag,
                R.layout.g9, false);
        int i = 0;
        for (; i < button.getSub_button().size() - 1; i++) {
            pubMenuBarView.addAction(i, button.getSub_button().get(i)
                    .getName());
        }
        // 最后一项单独添加
        pubMenuBarView.addLastAction(i, button.getSub_button().get(i).getName());
        pubMenuBarView.setFocusable(false);
        // All popups share one listener, which relies on selectedButton to know their parent.
        pubMenuBarView.setOnActionClickListener(subMenuListener);
        menuBarViews.put(tag, pubMenuBarView);
    }
}
