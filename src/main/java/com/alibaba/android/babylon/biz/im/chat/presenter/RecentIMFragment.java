/*
 * Lists the current user's recent chat sessions so that content handed in by the launching Intent
 * can be forwarded to one of them. The Intent's action, and for ACTION_SEND its MIME type, picks
 * the route. Tapping the share header opens ChooseSinglePeopleActivity with a matching action,
 * while tapping a session row opens a confirm or repeat dialog carrying that session's details.
 * Both paths read the intent and intentExtras fields captured in onActivityCreated and write into
 * the same intentExtras Bundle, so keys put there by one tap stay in it for later launches.
 * Results from launched screens come back through onActivityResult, which may finish the host.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.ShareEnum;
import com.selrovel.sdk.service.LWAPIService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultListener;
import unnamed.InflatingLayout;
import unnamed.SessionAdapter;
import unnamed.SessionDbHelper;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * Implements ActivityResultListener; onActivityResult below handles request codes 100 and 10 and
 * ignores all others.
 */
public class RecentIMFragment extends FragmentBase implements ActivityResultListener {
    protected ListView listView;
    private SessionAdapter adapter;
    private InflatingLayout shareHeaderView;
    private InflatingLayout hintHeaderView;
    /**
     * The host's launching Intent; its action selects the branch taken in both the share-header
     * click handler and onRecentItemClick.
     */
    private Intent intent;
    /**
     * The extras of that Intent, or a new empty Bundle, so the click handlers can put keys into it
     * without a null check; the same Bundle is added to on every tap and handed to each launched
     * screen.
     */
    private Bundle intentExtras;

    /**
     * Public so other views can use it to jump the list back to position 0, which is the share
     * header.
     */
    public View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            scrollToTop();
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A result of -1 starts MainActionBarActivity and finishes the host, but the rest of
            // this setup still runs in the same call.
            if (-1 == LWAPIService.getInstance().restructMessage(getActivity())) { // redirect to main
                MainActionBarActivity.start(getActivity());
                getActivity().finish();
            }

            intent = hostActivity.getIntent();
            if (intent != null) {
                intentExtras = intent.getExtras();
            }
            // Covers both a null Intent and an Intent that carries no extras.
            if (intentExtras == null) {
                intentExtras = new Bundle();
            }

            // The list and its adapter must exist before loadSessions, which writes into that
            // adapter.
            initListView();
            String currentUserId = UserSession.getInstance().getUid();
            // With no signed-in uid the list keeps its two headers and shows no sessions.
            if (!TextUtils.isEmpty(currentUserId)) {
                loadSessions(currentUserId);
            }
        } catch (final Throwable t) {
            // do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with leavePage in onPause under the same page name, so each visible period is
        // reported once.
        StatsTracker.enterPage("RecentIMF");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.leavePage("RecentIMF");
    }

    /**
     * Called from initListView before setAdapter, which ListView on older platform versions
     * requires for header views; being added first, this header sits at position 0.
     */
    private void initShareHeader() {
        shareHeaderView = new InflatingLayout(this.getActivity(), R.layout.m2,
                                              R.id.rg);
        listView.addHeaderView(shareHeaderView, null, true);

        TextView text = (TextView) shareHeaderView.findViewById(R.id.rh);
        text.setText(getActivity().getString(R.string.i2));

        // Maps the incoming action to the action ChooseSinglePeopleActivity is launched with,
        // passing intentExtras along; an action not listed here makes the tap do nothing.
        shareHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if ("com.selrovel.recent.im.news.repeat.friend".equals(
                        intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,
                        "com.selrovel.choose.single.people.news.repeat.friend");
                } else if ("com.selrovel.recent.im.introduce.friend".equals(
                        intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,
                        "com.selrovel.choose.single.people.introduce.friend");
                    StatsTracker.clickButton("pub_recommend_success");
                } else if ("com.selrovel.recent.im.image.repeat.friend".equals(
                        intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,
                        "com.selrovel.choose.single.people.image.repeat.friend");
                } else if("com.selrovel.recent.im.magicface.repeat.friend".equals(intent.getAction())){
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,"com.selrovel.choose.single.people.magicface.repeat.friend");
                } else if("com.selrovel.recent.im.content.repeat.friend".equals(intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,"com.selrovel.choose.single.people.content.repeat.friend");
                }else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    // For ACTION_SEND the MIME type prefix chooses between text and image; any
                    // other type does nothing on tap.
                    if (intent.getType().startsWith("text")) {
                        // Copies the shared text from Intent.EXTRA_TEXT into the "content" key of
                        // the forwarded Bundle.
                        intentExtras.putString("content", intentExtras.getString(Intent.EXTRA_TEXT));
                        ChooseSinglePeopleActivity.launch(hostActivity,
                            intentExtras,
                            "com.selrovel.choose.single.people.content.repeat.friend");
                    } else if (intent.getType().startsWith("image")) {
                        // A single shared stream is wrapped in a list so that ACTION_SEND and
                        // ACTION_SEND_MULTIPLE both hand images over under the same "picUrls" key;
                        // a missing stream yields an empty list.
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        ArrayList<Uri> picUrls = new ArrayList<Uri>();
                        if (imageUri != null) {
                            picUrls.add(imageUri);
                        }
                        intentExtras.putParcelableArrayList("picUrls", picUrls);
                        ChooseSinglePeopleActivity.launch(hostActivity,
                            intentExtras,
                            "com.selrovel.choose.single.people.image.action.send.friend");
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                           && intent.getType().startsWith("image")) {
                    intentExtras.putParcelableArrayList("picUrls", intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                    ChooseSinglePeopleActivity.launch(hostActivity,
                        intentExtras,
                        "com.selrovel.choose.single.people.image.action.send.friend");
                } else if ("com.selrovel.recent.im.share.sdk".equals(intent.getAction())) {
                    // Copies the share-SDK fields from the Intent into the Bundle before launching
                    // the chooser.
                    putShareParams(intentExtras, intent);
                    ChooseSinglePeopleActivity.launch(hostActivity,
                                                      intentExtras, "com.selrovel.recent.im.share.sdk.choose");
                } else if ("com.selrovel.recent.im.eventcard.repeat.friend".equals(
                        intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,
                                                      "com.selrovel.choose.single.people.eventcard.repeat.friend");
                } else if ("com.selrovel.recent.im.lbs.repeat.friend".equals(intent.getAction())) {
                    // The only route started for a result, with request code 100, which
                    // onActivityResult checks for a "close" flag.
                    ChooseSinglePeopleActivity.launchForResult(hostActivity, intentExtras, "com.selrovel.im.lbs.repeat.single_friend",100);
                } else if ("com.selrovel.recent.im.dynamic.image.repeat.friend".equals(intent.getAction())) {
                    ChooseSinglePeopleActivity.launch(hostActivity, intentExtras,"com.selrovel.choose.single.people.dynamic.image.repeat.friend");
                }
            }

        });

    }

    /**
     * Added after the share header, so this hint row sits at position 1 and is also skipped by
     * itemClickListener.
     */
    private void initHintHeader() {
        hintHeaderView = new InflatingLayout(getActivity(), R.layout.ij);
        listView.addHeaderView(hintHeaderView, null, true);

        TextView text = (TextView) hintHeaderView.findViewById(R.id.l0);
        text.setText(getActivity().getString(R.string.a0l));
    }

    private void initListView() {

        // rootView is the layout inflated from getLayoutId.
        listView = (ListView) rootView.findViewById(R.id.ea);
        initShareHeader();
        initHintHeader();
        listView.setSelector(R.drawable.e_);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new SessionAdapter(hostActivity, false);
        listView.setAdapter(adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.m3;
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    private void loadSessions(final String currentUserId) {
        if (hostActivity != null) {
            // Chat-type sessions for this user replace whatever items the adapter held; nothing is
            // loaded while the fragment has no host.
            List<SessionModel> sessions = SessionDbHelper.querySessionsByType(currentUserId,
                                                                              SessionModel.SessionType.Chat, 0);
            adapter.setItems(sessions);
        }
    }

    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // Taps on the header rows and any footers are ignored. Example: with two headers, no
            // footers and five sessions, getCount is 7, so only positions 2 to 6 reach
            // onRecentItemClick.
            if (position < listView.getHeaderViewsCount() || position >= (listView.getCount() - listView.getFooterViewsCount())) {
                return;
            } else {
                onRecentItemClick(adapterView, view, position);
            }
        }

    };

    private void onRecentItemClick(final AdapterView<?> adapterView,
                                   final View view, final int position) {
        // getItemAtPosition goes through the list's header-aware adapter, so the raw position maps
        // back to the tapped SessionModel.
        SessionModel sessionModel = (SessionModel) adapterView
                .getItemAtPosition(position);
        // Uses the same action table as the share header, but each branch targets the tapped
        // session. The session is stored first, as the serialized "sessionModel", through
        // putSessionParams, or both, depending on the branch.
        if ("com.selrovel.recent.im.introduce.friend".equals(intent
                .getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            RepeatConfimActivity.start(hostActivity, intentExtras,
                    "com.selrovel.namecard.repeat.confim.from.choose.recent");
            StatsTracker.clickButton("pub_recommend_success");
        } else if ("com.selrovel.recent.im.news.repeat.friend".equals(intent
                .getAction())) {
            putSessionParams(intentExtras, sessionModel);
            RepeatDialogActivity.start(getActivity(), intentExtras,
                "com.selrovel.sms.repeat.dialog",ShareEnum.SMS.toString());
        } else if ("com.selrovel.recent.im.magicface.repeat.friend".equals(intent.getAction())){
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.magicface.repeat.confim.dialog","recent");
        } else if ("com.selrovel.recent.im.image.repeat.friend".equals(intent.getAction())) {
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.image.repeat.confim.dialog","recent");
        } else if ("com.selrovel.recent.im.content.repeat.friend".equals(intent.getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.content.repeat.confim.dialog","recent");
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            intentExtras.putSerializable("sessionModel", sessionModel);
            if (intent.getType().startsWith("text")) {
                intentExtras.putString("content", intentExtras.getString(Intent.EXTRA_TEXT));
                ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.content.repeat.confim.dialog","recent");
            } else if (intent.getType().startsWith("image")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ArrayList<Uri> picUrls = new ArrayList<Uri>();
                if (imageUri != null) {
                    picUrls.add(imageUri);
                }
                intentExtras.putParcelableArrayList("picUrls", picUrls);
                ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.image.action.send.confirm.dialog","recent");
            }
        } else if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getType().startsWith("image")) {
            intentExtras.putSerializable("sessionModel", sessionModel);
            intentExtras.putParcelableArrayList("picUrls", intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            ConfimDialogActivity.start(getActivity(), intentExtras, "com.selrovel.image.action.send.confirm.dialog", "recent");
        } else if ("com.selrovel.recent.im.share.sdk".equals(intent.getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            putShareParams(intentExtras, intent);
            // shareType chooses between an SMS repeat dialog started for a result and a
            // forward-to-friends confirm dialog; any other value only fills the extras and opens
            // nothing.
            String shareType = intent.getExtras().getString("shareType");
            if (ShareEnum.SMS.toString().equals(shareType)) {
                RepeatDialogActivity.startForResult(getActivity(), intentExtras,
                      "com.selrovel.recent.im.share.sdk.dialog",ShareEnum.SMS.toString());
            } else if (ShareEnum.TURN2FRIENDS.toString().equals(shareType)) {
                ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.recent.im.share.sdk.froward.confirm.dialog","recent");
            }
        } else if ("com.selrovel.recent.im.eventcard.repeat.friend".equals(intent.getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.recent.im.eventcard.repeat.friend.dialog","recent");
        } else if ("com.selrovel.recent.im.lbs.repeat.friend".equals(intent.getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.recent.im.share.sdk.lbsfroward.confirm.dialog","recent");
        } else if ("com.selrovel.recent.im.dynamic.image.repeat.friend".equals(intent.getAction())) {
            putSessionParams(intentExtras, sessionModel);
            intentExtras.putSerializable("sessionModel", sessionModel);
            ConfimDialogActivity.start(getActivity(),intentExtras,"com.selrovel.dynamic.image.repeat.confim.dialog","recent");
        }
    }

    /**
     * Copies each share-SDK extra under its own key, except that "content" is stored as
     * "description" and "contentUrl" as "link". A key missing from the Intent stores null, or 0
     * for the int "reqeustTYPE".
     */
    private void putShareParams(Bundle bundle, Intent intent) {
        bundle.putString("title", intent.getExtras().getString("title"));
        bundle.putString("description",
                         intent.getExtras().getString("content"));
        bundle.putString("picUrl", intent.getExtras().getString("picUrl"));
        bundle.putString("source", intent.getExtras().getString("source"));
        bundle.putString("link",
                         intent.getExtras().getString("contentUrl"));
        bundle.putString("clientId", intent.getExtras().getString("clientId"));
        bundle.putString("clientSecret",
                         intent.getExtras().getString("clientSecret"));
        bundle.putString("shareType", intent.getExtras().getString("shareType"));
        bundle.putInt("reqeustTYPE",
                      intent.getExtras().getInt("reqeustTYPE"));
        bundle.putString("conversationId",
                         intent.getExtras().getString("conversationId"));
        bundle.putString("messageId",
                         intent.getExtras().getString("messageId"));
        bundle.putString("msgownUid",
                         intent.getExtras().getString("msgownUid"));
         bundle.putString("appURL",
                 intent.getExtras().getString("appURL"));
        bundle.putString("uuid", intent.getExtras().getString("uuid"));
        bundle.putString("icon", intent.getExtras().getString("icon"));
        bundle.putString("shareTo", intent.getExtras().getString("shareTo"));
        bundle.putString("shareFrom", intent.getExtras().getString("shareFrom"));
        bundle.putString("shareKey", intent.getExtras().getString("shareKey"));
        bundle.putSerializable("shareTaskLister", intent.getSerializableExtra("shareTaskLister"));

    }

    /**
     * Adds the tapped session's data id, title and Otouid under the keys sessionId, sessionTitle
     * and receiverId, overwriting any values left from an earlier tap.
     */
    private void putSessionParams(final Bundle bundle,
                                  final SessionModel sessionModel) {
        bundle.putString("sessionId", sessionModel.getDataId());
        bundle.putString("sessionTitle", sessionModel.getSessionTitle());
        bundle.putString("receiverId", sessionModel.getOtouid());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from the lbs route; the host is finished only when the returned
        // extras carry "close" set to true.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            boolean closeFlg = data.getExtras().getBoolean("close", false);
            if (closeFlg) {
                getActivity().finish();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10 &&
                hostActivity != null) {
            // For request code 10 the returned data becomes the host's own result before the host
            // finishes.
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
        }
    }
}
