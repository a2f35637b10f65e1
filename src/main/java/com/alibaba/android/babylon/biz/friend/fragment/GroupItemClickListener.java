/*
 * Turns a tap on a group list row into opening that group's chat. The row's model is read, and its
 * action content JSON sets the secret flag. The fragment converts the model into a session, which
 * is merged into the current user's stored sessions before the route opens with a callback built
 * from the model and flag. The static helper fills an Intent with the same conversation data.
 */
package com.alibaba.android.babylon.biz.friend.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.model.SessionModel;

import unnamed.GroupIntentCallback;
import unnamed.SessionDbHelper;
import unnamed.UriRouter;
import unnamed.UserSession;

public class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private GroupListFragment groupListFragment;

    GroupItemClickListener(GroupListFragment groupListFragment) {
        this.groupListFragment = groupListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The adapter must hold GroupAddressBookModel items, or the cast throws.
        GroupAddressBookModel m = (GroupAddressBookModel) adapterView.getAdapter().getItem(position);
        JSONObject params = JSON.parseObject(m.getActionContent());
        // With the constant on the left, a missing subType gives false.
        boolean isSecret = "secret".equals(params.getString("subType"));
        SessionModel session = groupListFragment.toSessionModel(m);
        SessionDbHelper.mergeSessionModel(groupListFragment.getActivity(), UserSession.getInstance().getUid(), session, true, false);
        UriRouter.openPathWithAction(groupListFragment.getActivity(), R.string.ut, GroupIntentCallback.create(m, isSecret));
    }

    private static void putChatExtras(GroupAddressBookModel m, boolean isSecret, Intent toIntent) {
        toIntent.putExtra("conversationId", m.getChatId());
        toIntent.putExtra("conversationTitle", m.getChatName());
        // Every group row is opened with the same conversation type.
        toIntent.putExtra("conversationType", "MTM");
        toIntent.putExtra("isSecret", isSecret);
    }

    /**
     * Writes four extras, replacing any values already under those keys.
     */
    public static void fillChatIntent(GroupAddressBookModel m, boolean isSecret, Intent toIntent) {
        putChatExtras(m, isSecret, toIntent);
    }
}
