/*
 * Hosts one notification list fragment, chosen by the "NOTIFICATION_TYPE_KEY" extra: 1 for events,
 * 2 for dynamic notifications. The static helpers build the intent with that type and the
 * "isRecent" flag; openEvent also passes "eventId" and "title" and always uses type 1. When no
 * "eventId" is present the right menu gets a label, and clicking the right menu asks for
 * confirmation before telling the fragment to pull-refresh.
 */
package com.alibaba.android.babylon.biz.notification.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.notification.common.NotificationVOExtensionKeyEnum;
import com.alibaba.android.babylon.biz.notification.fragment.DynamicNotificationFragment;
import com.alibaba.android.babylon.biz.notification.fragment.EventNotificationFragment;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.selrovel.openapi.model.EventNotificationVO;

import java.util.Map;

public class NotificationActivity extends BaseActionbarActivity {


	private AbtractListFragment<?> fragment = null;

	public static Intent createIntent(Context context,boolean isRecent,int type){
		Intent intent=new Intent(context,NotificationActivity.class);
		intent.putExtra("isRecent", isRecent);
		intent.putExtra("NOTIFICATION_TYPE_KEY", type);
		return intent;
	}
	public static void launch(Context context,boolean isRecent,int type){
		Intent intent=createIntent(context, isRecent, type);
		context.startActivity(intent);
	}

	/**
	 * Uses request code 99, the same one openEvent uses.
	 */
	public static void launchForResult(Activity activity,boolean isRecent,int type){
		Intent intent = createIntent((Context) activity, isRecent, type);
		activity.startActivityForResult(intent, 99);
	}

	/**
	 * Starts nothing when the extension has no event id; the event name goes through
	 * String.valueOf, so a missing name becomes the text "null".
	 */
	public static void openEvent(Activity activity, EventNotificationVO notificationVO) {
		Map<String, Object> extension = notificationVO.getExtension();
		Object eventId  = extension.get(NotificationVOExtensionKeyEnum.EVENTID.getValue());
	    Object eventName = extension.get(NotificationVOExtensionKeyEnum.EVENTNAME.getValue());
		if (eventId != null) {
			Intent intent = createIntent((Context) activity, false, 1);
			intent.putExtra("eventId", String.valueOf(eventId));
			intent.putExtra("title", String.valueOf(eventName));
			activity.startActivityForResult(intent, 99);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h6);
		applyContentInsets();
		// A missing type extra reads as 0, which matches neither case in showFragment.
		showFragment(getIntent().getIntExtra("NOTIFICATION_TYPE_KEY", 0));
	}


	/**
	 * Sets the fragment field that promptRecent later reads, and adds the fragment into container
	 * a19.
	 */
	private void showFragment(int type){
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (type) {
		case 1:
			fragment = new EventNotificationFragment();
			break;
		case 2:
			fragment = new DynamicNotificationFragment();
			break;
		default:
			break;
		}
		ft.add(R.id.a19, fragment);
		ft.commit();
	}

	public interface DialogActionListener {
		public void onConfirm();
	}


	/**
	 * The confirm label goes on the negative button, which runs the listener and then dismisses;
	 * the cancel label goes on the positive button, which only dismisses. listener must be
	 * non-null when confirm is pressed.
	 */
	public void showConfirmDialog(String title, String content, String confirm,
								  String cancel, final DialogActionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setNegativeButton(confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirm();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	/**
	 * Only screens opened without an event id get the right-menu label.
	 */
	private void applyContentInsets(){
		setTitle(R.string.ua);
		final String eventId = getIntent().getStringExtra("eventId");
		if(TextUtils.isEmpty(eventId)) {
			setRightText(getString(R.string.gr));
		}
	}

	@Override
	public void onRightMenuClick() {
		super.onRightMenuClick();

		promptRecent();
	}

	/**
	 * Shows the dialog only when the fragment reports extra items or the "isRecent" extra is true;
	 * otherwise the click does nothing. fragment must already be set by showFragment.
	 */
	private void promptRecent(){
		final int oldCount = fragment.getExtraItemCount();

		final boolean isEvent = getIntent().getBooleanExtra("isRecent", false);

		if(oldCount > 0 || isEvent) {
			final String content = getString(R.string.gs);
			final String confirm = getString(R.string.uc);
			final String cancel = getString(R.string.a);
			showConfirmDialog(null, content, confirm, cancel, new DialogActionListener() {
				@Override
				public void onConfirm() {
					fragment.onPullRefresh();
				}
			});
		}
	}

}
