/*
 * Lists events so that the user can pick one, binding title, cover and badges, then setting each
 * row's state from its open type. Rows of type 0 are dimmed and disabled, with the status icon
 * shown. Rows of type 1 are enabled; tapping one puts the event into the result intent as
 * "eventVo" with RESULT_OK and finishes the hosting activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.openapi.model.EventVO;

public class EventSelectAdapter extends ListItemAdapter<EventVO> {
	/**
	 * True from API level 11 on, where View.setAlpha exists; older devices skip the dimming.
	 */
	private boolean alphaEnabled = false;
	private String userId = null;

	public EventSelectAdapter(Activity context, String userId) {
		super(context);
		this.userId = userId;
		alphaEnabled = DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	/**
	 * Lint's new-API warning is suppressed because every setAlpha call is guarded by alphaEnabled.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventSelectHolder holder = null;
		if (convertView == null) {
			convertView = getActivity2().getLayoutInflater().inflate(R.layout.fq, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventSelectHolder) convertView.getTag();
		}
		final EventVO event = items.get(position);
		bindView(getActivity2(), holder, event);
		int type = event.getOpenType();
		// Each branch sets clickable, enabled, alpha and background explicitly, because the row
		// may be recycled from the other state.
		if (type == 0) {
			convertView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
			holder.statusIcon.setVisibility(View.VISIBLE);
			convertView.setClickable(false);
			convertView.setEnabled(false);
			if (alphaEnabled)
				convertView.setAlpha(0.5f);
		} else if (type == 1) {
			if (alphaEnabled)
				convertView.setAlpha(1.0f);
			convertView.setClickable(true);
			convertView.setEnabled(true);
			convertView.setBackgroundResource(R.drawable.he);
			holder.statusIcon.setVisibility(View.INVISIBLE);
			// A new listener is set on every bind, so the event it captures is the one for this
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("eventVo", event);
					getActivity2().setResult(Activity.RESULT_OK, intent);
					getActivity2().finish();
				}
			});
		}

		return convertView;
	}

	private EventSelectHolder createHolder(View convertView) {
		EventSelectHolder holder = new EventSelectHolder();
		holder.cover = (ImageView) convertView.findViewById(R.id.xd);
		holder.title = (TextView) convertView.findViewById(R.id.xg);
		holder.ownerBadge = (ImageView) convertView.findViewById(R.id.xe);
		holder.certBadge = (ImageView) convertView.findViewById(R.id.xf);
		holder.statusIcon = (ImageView) convertView.findViewById(R.id.xh);
		return holder;
	}

	public void bindView(Activity activity, EventSelectHolder holder, EventVO eventVO) {
		// The member count is added in parentheses, so a title "Run" with 12 members reads
		// "Run(12人)".
		holder.title.setText(eventVO.getTitle()+"("+eventVO.getTotalMemberCount()+"人)");
		bindImages(holder, eventVO);
	}

	/**
	 * The cover comes from the cover post picture. The certification badge is a fixed drawable for
	 * certification 1, a loaded logo otherwise, and hidden when the logo is empty.
	 */
	private void bindImages(EventSelectHolder holder, EventVO eventVO) {
		String snapshot = eventVO.getCoverPostPic();
		if (!TextUtils.isEmpty(snapshot)) {
			ImageLoaderManager.getImageLoader().displayImage(ImageUtils.buildThumbnailUrl(snapshot, 120, 120), holder.cover, ImageLoaderManager.getImageOptions().coverOptions);
		} else {
			holder.cover.setImageResource(R.drawable.l5);
		}
		if (userId != null && eventVO.getCreator() != null && userId.equals(eventVO.getCreator().getId())) {
			holder.ownerBadge.setVisibility(View.VISIBLE);
		} else {
			holder.ownerBadge.setVisibility(View.GONE);
		}
		String logoUrl = eventVO.getLogo();
		if (eventVO.getCertification() == 1) {
			holder.certBadge.setImageResource(R.drawable.z0);
			holder.certBadge.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(logoUrl)) {
			holder.certBadge.setVisibility(View.VISIBLE);
			ImageLoaderManager.getImageLoader().displayImage(ImageUtils.buildLogoUrl(logoUrl, 120, 120), holder.certBadge, ImageLoaderManager.getImageOptions().logoOptions);
		} else {
			holder.certBadge.setVisibility(View.GONE);
		}

	}

	public static class EventSelectHolder {
		protected ImageView cover;
		protected TextView title;
		protected ImageView ownerBadge;
		protected ImageView certBadge;
		protected ImageView statusIcon;
	}
}
