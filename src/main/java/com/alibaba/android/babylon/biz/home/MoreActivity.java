/*
 * Menu screen with three entries: a check-in web page, the emotion store and a public-account
 * chat. onCreate picks the check-in address. A locally installed copy under the H5 root directory
 * replaces the remote default, with the network type name added as a query parameter. onClick
 * appends the session access token to whichever address was chosen.
 */
package com.alibaba.android.babylon.biz.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.emotion.activity.EmotionStoreActivity;
import com.alibaba.android.babylon.widget.SingleListItemView;

import java.io.File;

import unnamed.EmotionPackageLoader;
import unnamed.H5Updater;
import unnamed.NetworkUtils3;
import unnamed.UrlRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class MoreActivity extends BaseActionbarActivity implements View.OnClickListener{
	private SingleListItemView checkinItem;
	private SingleListItemView emotionItem;
	private SingleListItemView chatItem;
	/**
	 * Ends with an empty token parameter; onClick appends the session's access token to it.
	 */
	private String checkinUrl = "https://www.checkin.example/registration/index.htm?showtabbar=false&token=";

	public static void startMoreActivity(Context context) {
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b4);

		checkinItem = (SingleListItemView) findViewById(R.id.jh);
		checkinItem.setOnClickListener(this);

		emotionItem = (SingleListItemView) findViewById(R.id.ji);
		emotionItem.setOnClickListener(this);

		chatItem = (SingleListItemView) findViewById(R.id.akz);
		chatItem.setOnClickListener(this);

		String h5Dir = H5Updater.getRootDir();

		// prefer the locally installed check-in page when present
		if(!TextUtils.isEmpty(h5Dir)) {
			File tmpFile = new File(h5Dir, "app.checkin/index.html");
			if(tmpFile.exists()) {
				String network = NetworkUtils3.getNetworkTypeName(this);
				checkinUrl = tmpFile.toURI().toString() + "?app_net=" + network + "&showtabbar=false&token=";
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.jh:
				// A file address means the local copy was chosen. Only then is the click tracked
				// and the page opened in the in-app web view, and only when a token exists. The
				// remote address goes to UrlRouter instead.
				if(checkinUrl.startsWith("file")){
					StatsTracker.clickButton("checkin_main");
					if (!TextUtils.isEmpty(UserSession.getInstance().getAccessToken())) {
						WhiteLinkLoadActivity.startWithBars(this
								, checkinUrl.concat(UserSession.getInstance().getAccessToken()), false, false);
					}
				}else {
					UrlRouter.openUrl(this, checkinUrl.concat(UserSession.getInstance().getAccessToken()));
				}
				break;
			case R.id.ji:
				EmotionStoreActivity.start(this);
				// Clears this user's new-public-packages flag once the store is opened.
				EmotionPackageLoader.setHasNewPublicPackages(UserSession.getInstance().getUid(), false);
				StatsTracker.clickButton("my_emotionbox_click");
				break;
			case R.id.akz:
				// Opens the chat with one fixed public account id and display name.
				PubAccountChatListActivity.open(this, "1783101", "点点虫小助手");
				break;
			default:
				break;
		}
	}
}
