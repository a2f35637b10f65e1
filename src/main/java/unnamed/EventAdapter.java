/*
 * Lists events with cover, title, rank icon, sign-in streak text and badges, and keeps their
 * sign-in status current through local broadcasts. Each constructor call registers a receiver on
 * the static broadcastManager, which all instances share. The static broadcastUpdate stamps any
 * intent with the matching action and sends it, but does nothing until some adapter has been
 * constructed. Receivers stay registered until unregisterReceiver is called. getView reuses
 * recycled rows through a holder in the tag and leaves all binding to bindView and bindImages.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.MemberSignStatus;

public class EventAdapter extends ListItemAdapter<EventVO> {
	private String userId = null;
	private boolean showTopIcon;
    private static LocalBroadcastManager broadcastManager;
	
	public EventAdapter(Activity context, String userId, boolean showTopIcon) {
		super(context);
		this.userId = userId;
		this.showTopIcon=showTopIcon;
        registerReceiver(context);
	}


    private void registerReceiver(Context context) {
        // Taken from the application context, so it is not tied to the activity passed in.
        this.broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RadioEventAdapterFilter");
        broadcastManager.registerReceiver(eventReceiver, intentFilter);
    }

    /**
     * Callers put the event id in "eventid" and an EventVO in "eventvo"; the action is overwritten
     * so that the receiver's filter matches.
     */
    public static void broadcastUpdate(Intent intent) {
        if (null != broadcastManager) {
            intent.setAction("RadioEventAdapterFilter");
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void unregisterReceiver() {
        if (null != broadcastManager) {
            broadcastManager.unregisterReceiver(eventReceiver);
        }
    }

    // updates the sign-in status of a listed event
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are needed: a missing EventVO, or an id not found in the list (index
            // -1), leaves the items untouched. Only the sign status is copied onto the listed
            // event, and the list is then redrawn.
            String eventid = intent.getStringExtra("eventid");
            EventVO ev = (EventVO)intent.getSerializableExtra("eventvo");
            int position=ListUtils2.indexOfEventId(getItems(), eventid);
            if(ev!=null && position>-1) {
                EventVO eventVO = getItems().get(position);
                eventVO.setMemberSignStatus(ev.getMemberSignStatus());
                notifyDataSetChanged();
            }
        }
    };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventHolder holder = null;
		final EventVO event = items.get(position);
		if (convertView == null) {
			convertView = getActivity2().getLayoutInflater().inflate(R.layout.gj,
					null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}
		
		bindView(getActivity2(), holder, event);
		return convertView;
	}

	/**
	 * Removes first and then inserts, so to is an index into the shortened list. With [A, B, C],
	 * moveEvent(0, 2) gives [B, C, A] and moveEvent(2, 0) gives [C, A, B].
	 */
	public void moveEvent(int posclick,int  to){
		if(posclick<items.size()&&to<items.size()){
			EventVO o=	items.get(posclick);
			items.remove(posclick);
			items.add(to,o );
			notifyDataSetChanged();
		}
	}
	/**
	 * A field initializer, so it runs during construction, right after the superclass constructor
	 * and before the constructor body sets userId and showTopIcon.
	 */
	SharedPreferences prefs=getActivity2().getSharedPreferences("post_event", Context.MODE_PRIVATE);
	private EventHolder createHolder(View convertView) {
		EventHolder holder = new EventHolder();
		holder.cover = (ImageView) convertView.findViewById(R.id.xd);
		holder.title = (TextView) convertView.findViewById(R.id.xg);

		holder.signText = (TextView) convertView.findViewById(R.id.zw);
		holder.rankIcon = (ImageView) convertView.findViewById(R.id.zv);

        holder.ownerBadge = (ImageView) convertView.findViewById(R.id.xe);
        holder.certBadge = (ImageView) convertView.findViewById(R.id.xf);
        holder.topIcon = (ImageView) convertView.findViewById(R.id.zx);
		holder.placeholderIcon = (ImageView) convertView.findViewById(R.id.z6);
		return holder;
	}

	public void bindView(Activity activity, EventHolder holder,
                         EventVO eventVO) {
        holder.title.setText(eventVO.getTitle());

		MemberSignStatus status = eventVO.getMemberSignStatus();
		// Hidden first so a recycled row never keeps an old streak; it is shown again only for a
		// signed-in member whose level has an icon.
		holder.signText.setVisibility(View.GONE);
		if (status != null) {
			TypedArray mRankIcons = activity
					.getResources()
					.obtainTypedArray(R.array.s);
			int level = status.getLevel();
			// The level must fit the icon array: with five icons, level 5 uses index 4, while
			// level 6 or level 0 clears the rank icon.
			if (level > 0 && mRankIcons.length() >= level) {
				holder.rankIcon.setImageDrawable(mRankIcons
						.getDrawable(level - 1));
				if (status.isSignedIn()) {
					String format = activity
							.getResources().getString(R.string.n0);
					// The streak count is turned into a string before it is put into the format
					// resource.
					String text = String.format(format, status
							.getContinuedSignInCounter() + "");
					holder.signText.setText(text);
					holder.signText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rankIcon.setImageDrawable(null);
			}
			mRankIcons.recycle();
		}else{
			holder.rankIcon.setImageDrawable(null);
		}

		bindImages(holder, eventVO);
        // The top icon needs both the event's own flag and the showTopIcon choice made at
        // construction.
        if (eventVO.isTop() && showTopIcon) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
	}

	/**
	 * Fills the cover with a 120 by 120 thumbnail, or a fixed drawable when there is no cover
	 * picture. The owner badge shows when userId equals the creator's id, and the placeholder is
	 * always hidden. The certification badge uses a fixed drawable for certification 1; otherwise
	 * a non-empty logo is loaded, and if there is no logo the badge is hidden.
	 */
	private void bindImages(EventHolder holder, EventVO eventVO) {
		String snapshot = eventVO.getCoverPic();		
		if (!TextUtils.isEmpty(snapshot)) {
			ImageLoaderManager.getImageLoader().displayImage(
                    ImageUtils.buildThumbnailUrl(snapshot, 120, 120), holder.cover,
                    ImageLoaderManager.getImageOptions().coverOptions);
		} else {
			holder.cover.setImageResource(R.drawable.l5);
		}

		if (userId != null && eventVO.getCreator() != null && userId.equals(eventVO.getCreator().getId())) {
			holder.ownerBadge.setVisibility(View.VISIBLE);
        } else {
			holder.ownerBadge.setVisibility(View.GONE);
		}
		holder.placeholderIcon.setVisibility(View.GONE);
        if (eventVO.getCertification() == 1) {
            holder.certBadge.setImageResource(R.drawable.z0);
            holder.certBadge.setVisibility(View.VISIBLE);
        } else {
            String logoUrl = eventVO.getLogo();
			if (!TextUtils.isEmpty(logoUrl)) {		
				holder.certBadge.setVisibility(View.VISIBLE);
				ImageLoaderManager.getImageLoader().displayImage(
						ImageUtils.buildLogoUrl(logoUrl, 120, 120), holder.certBadge,
						ImageLoaderManager.getImageOptions().logoOptions);
            } else {
				holder.certBadge.setVisibility(View.GONE);
            }
        }

	}

	public static class EventHolder {
		protected ImageView cover;
		protected TextView title;

		protected ImageView ownerBadge;
		protected ImageView rankIcon;
		protected TextView signText;

        protected ImageView certBadge;
        protected ImageView placeholderIcon;

        protected ImageView topIcon;
	}

}
