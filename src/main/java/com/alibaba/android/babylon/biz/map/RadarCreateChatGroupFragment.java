/*
 * Lets the user pick people from a list of nearby people, passed in as the "data" argument, and
 * start a group chat with those still checked. Every person is drawn on a RadarLayout and starts
 * out checked. The layout is given this fragment's handler. Message 4 recounts the checked people
 * and enables the confirm button only at two or more. Message 6 adds newly pushed people. A
 * broadcast receiver is registered in onResume and unregistered in onPause. It turns
 * friend-confirm and hi pushes into status updates, and new-people pushes into message 6. On pause
 * the layout's current list is handed to RadarSearchActivity.selectedItems.
 */
package com.alibaba.android.babylon.biz.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.biz.map.widget.AutoEndScrollView;
import com.alibaba.android.babylon.biz.map.widget.RadarItemView;
import com.alibaba.android.babylon.biz.map.widget.RadarLayout;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.push.receiver.MessageReceiverListener;
import com.alibaba.android.babylon.push.receiver.PublishMessageReceiver;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.distance.model.DistanceVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.StatsTracker;

/**
 * 从附近的人中选择成员创建群聊
 */
public class RadarCreateChatGroupFragment extends FragmentBase {

    /**
     * The people handed over by the search screen. The list is never rebuilt from pushes, which go
     * straight into the layout.
     */
    private ArrayList<RadarItemView.RadarItemBean> radarItems;
    private RadarLayout radarLayout;
    private TextView countText;
    private Button confirmButton;

    private AutoEndScrollView scrollView;
    /**
     * Vertical scroll offset passed in with the arguments, so the list opens at the same place the
     * search screen was showing.
     */
    private int position = 0;
    /**
     * Rebuilt from scratch on every new-people push and sent as the body of message 6.
     */
    private ArrayList<DistanceVO> pushedFriends = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // May be null if no "data" was supplied; showRadarItems handles that case by only showing
        // a toast.
        radarItems = (ArrayList<RadarItemView.RadarItemBean>) bundle
                .get("data");
        position = bundle.getInt("position");
        confirmButton = (Button) rootView.findViewById(R.id.aam);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatsTracker.clickButton("radar_create_chatgroup_click");
                // Clears the activity's shared flag, so the activity is not finished when it
                // resumes after the chat screen returns.
                RadarSearchActivity.finishOnResume = false;
                startChatGroup();
            }
        });
        radarLayout = (RadarLayout) rootView.findViewById(R.id.aaj);
        // The handler is handed over before any item is added, so the layout can report check
        // changes (message 4) back here.
        radarLayout.setHandler(handler);

        scrollView = (AutoEndScrollView) rootView.findViewById(R.id.aai);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        radarLayout.setViewInflater(inflater);
        countText = (TextView) rootView.findViewById(R.id.aan);
        showRadarItems();
        // Scrolls after the items have been added, so the offset lands on laid-out content.
        scrollView.scrollTo(0, position);
    }

    private void showRadarItems() {
        // With null or fewer than two people, only a toast is shown: the layout is not filled and
        // the count text is left unchanged.
        if (radarItems == null || (radarItems != null && radarItems.size() < 2)) {
            ToastUtils.showLongToast(getActivity(), "当前附近好友少于2个");
        } else {
            int nearbyFriendsCount = radarItems.size();
            countText.setText(String.format(
                    hostActivity.getResources().getString(R.string.a0d),
                    nearbyFriendsCount));
            radarLayout.clearItems();
            radarLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < nearbyFriendsCount; i++) {
                RadarItemView.RadarItemBean item = radarItems.get(i);
                // Every item is checked and shown without animation. With 5 people the count reads
                // 5, and all 5 are sent if the user unchecks no one.
                item.isNeedAnimation = false;
                item.isNeedCheckBox = true;
                item.isChecked = true;
                radarLayout.addItem(item);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Recount after a check change. With 3 of 5 checked, the button is enabled and the
                // text shows 3. With 1 checked, the button is disabled and the text asks for at
                // least two.
                case 4:
                    ArrayList<RadarItemView.RadarItemBean> list = radarLayout
                            .getPriorityBeanList();
                    int count = list.size();
                    int checkCount = 0;
                    for (int i = 0; i < count; i++) {
                        if (list.get(i).isChecked) {
                            checkCount++;
                        }
                    }
                    countText.setVisibility(View.VISIBLE);
                    if (checkCount < 2) {
                        confirmButton.setEnabled(false);
                        countText.setText("至少选择2个人");
                    } else {
                        confirmButton.setEnabled(true);
                        countText.setText(String.format(hostActivity
                                .getResources().getString(R.string.a0d),
                                checkCount));
                    }
                    break;
                // Adds pushed people with an entry animation, checked by default, so they join the
                // group unless the user unchecks them.
                case 6:
                    if (message.obj == null) {
                        return;
                    }

                    ArrayList<DistanceVO> parceables = (ArrayList<DistanceVO>) message.obj;
                    if (parceables == null || parceables.size() == 0) {
                        return;
                    }
                    // n is not used; the loop reads the list's size on each pass.
                    int n = parceables.size();
                    DistanceVO item;
                    RadarItemView.RadarItemBean bean;
                    for (int i = 0; i < parceables.size(); i++) {
                        item = parceables.get(i);
                        bean = new RadarItemView.RadarItemBean();
                        bean.uid = item.id;
                        bean.name = item.name;
                        bean.isNeedAnimation = true;
                        bean.isNeedCheckBox = true;
                        bean.isChecked = true;
                        // Avatar URL is built for a 120x120 image.
                        bean.imgUrl = LWUserAvatarImage.buildAvatarUrl(item.avatar, 120, 120) ;
                        // A null sex leaves the bean's own default in place.
                        if (item.sex != null) {
                            bean.sex = item.sex;
                        }
                        // If the relation cannot be mapped to a status, the bean keeps its default
                        // status and is still added.
                        try {
                            bean.status = RadarItemView
                                    .statusFromIndex(item.relation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        radarLayout.addItem(bean);
                    }
                    break;
            }
        }
    };

    private void startChatGroup() {
        // People are read from the layout's current list, not from radarItems, so pushed people
        // who are still checked are included too.
        if (radarItems != null) {
            ArrayList<UserVO> users = new ArrayList<UserVO>();
            for(RadarItemView.RadarItemBean item : radarLayout.getPriorityBeanList()){
                if(item.isChecked){
                    UserVO user = new UserVO();
                    user.setId(item.uid);
                    user.setName(item.name);
                    users.add(user);
                }
            }
            Intent intent = new Intent(hostActivity, ChatListActivity.class);
            intent.putExtra("users", users);
            intent.putExtra("stranger", true);
            // Started through the host activity with request code 1000, so the result reaches
            // RadarSearchActivity.onActivityResult.
            hostActivity.startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kz;
    }

    private PublishMessageReceiver receiver;

    /**
     * A new receiver is created on each call; onPause unregisters the one made by the most recent
     * onResume.
     */
    private void registerPushReceiver() {
        receiver = new PublishMessageReceiver();
        receiver.setmMessageReceiverListener(new MessageReceiverListener() {
            @Override
            public void handler(Map<String, Object> parameters) {
                // Keys are tested in order, so a push carrying several of these keys is handled
                // only by the first match.
                if (parameters.containsKey("friends_confim")) {
                    String uid = (String) parameters.get("uid");
                    if (uid != null) {
                        RadarItemView.RadarItemBean bean = new RadarItemView.RadarItemBean();
                        bean.uid = uid;
                        bean.isNeedCheckBox = true;
                        // The update bean carries only uid, check box and status, with the status
                        // set to the Friend position in RadarItemStatus.
                        bean.status = RadarItemView
                                .statusFromIndex(RadarItemView.RadarItemStatus.Friend.ordinal());
                        radarLayout.updateItem(bean);
                        Logger2.debug("NearbyPeopleCreateChatGroupFragment", "Push received Confirm");
                    }
                } else if (parameters.containsKey("friends_count")) {
                    String uid = (String) parameters.get("uid");
                    if (uid != null) {
                        RadarItemView.RadarItemBean bean = new RadarItemView.RadarItemBean();
                        bean.uid = uid;
                        bean.isNeedCheckBox = true;
                        bean.status = RadarItemView
                                .statusFromIndex(RadarItemView.RadarItemStatus.Hi.ordinal());
                        radarLayout.updateItem(bean);
                        Logger2.debug("NearbyPeopleCreateChatGroupFragment", "Push received Hi");
                    }
                } else if (parameters.containsKey("push_friends")) {


                    Logger2.debug("NearbyPeopleCreateChatGroupFragment", "Push received new friend");

                    // Made fresh before parsing. If parsing fails part way, the people read so far
                    // are still sent, and an empty list makes message 6 return at once.
                    pushedFriends = new ArrayList<DistanceVO>();
                    try {
                        // The payload is a JSON string stored under "push_radar_data" whose object
                        // again holds the people array under "push_radar_data".
                        String jsonstr = (String) parameters.get("push_radar_data");
                        JSONObject o = new JSONObject(jsonstr);

                        JSONArray infos = o.optJSONArray("push_radar_data");
                        if (infos != null && infos.length() > 0) {
                            int count = infos.length();
                            for (int i = 0; i < count; i++) {
                                DistanceVO obj = new DistanceVO();
                                o = infos.getJSONObject(i);
                                obj.id = o.optString("id");
                                obj.name = o.optString("name");
                                obj.avatar = o.optString("avatar");
                                // optInt gives 0 when a field is missing, so such a person gets
                                // sex 0 and relation 0.
                                obj.sex = o.optInt("sex");
                                obj.relation = o.optInt("relation");
                                pushedFriends.add(obj);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Sent to the handler so the layout is changed from the handler's thread
                        // rather than inside the receiver callback.
                        handler.sendMessage(handler.obtainMessage(6, pushedFriends));
                    } catch (Exception e) {
                        Logger2.debug("NearbyPeopleCreateChatGroupFragment", e.getMessage());
                    }
                }
            }

        });

        IntentFilter intentFilter = new IntentFilter();
        // The three broadcast actions this receiver listens for.
        intentFilter.addAction("com.selrovel.android.friends.confim");
        intentFilter.addAction("com.selrovel.android.new.friends");
        intentFilter.addAction("com.selrovel.android.push.friends");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        Logger2.debug("NearbyPeopleCreateChatGroupFragment", "RadarChatGroupUI:onResume");
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so pushes are
        // handled only while the fragment is in front.
        registerPushReceiver();
    }

    @Override
    public void onDestroy() {
        Logger2.debug("NearbyPeopleCreateChatGroupFragment", "RadarChatGroupUI:onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger2.debug("NearbyPeopleCreateChatGroupFragment", "RadarChatGroupUI:onPause");
        super.onPause();
        ((RadarSearchActivity) getActivity()).selectedItems = radarLayout
                .getPriorityBeanList();
        getActivity().unregisterReceiver(receiver);
    }
}
