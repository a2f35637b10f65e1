/*
 * Shows a ranking list in a RecyclerView; its behaviour depends on a category string fixed at
 * construction. For "event_hot" the rows show events from eventList, and for every other category
 * they show users from userList. Each holder owns a FollowManager whose callback, a
 * FollowCallback, sends results back into updateFollowState, which updates the follow button and
 * shows a toast. Tapping a row opens the event or the user's profile. The first three positions
 * get a highlight colour and a rank badge.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.story.model.RankEventVo;
import com.alibaba.android.babylon.story.widget.CircleImageView;
import com.selrovel.openapi.model.UserRankVO;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {
    /**
     * Must be non-null, because every branch calls category.equals on it.
     */
    private String category;
    private List<RankEventVo> eventList;
    private List<UserRankVO> userList;
    private Activity activity;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((RankViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }


    public class RankViewHolder extends RecyclerView.ViewHolder{

        /**
         * bindHolder sets only the field that matches the category; in a fresh holder the other
         * field stays null.
         */
        public RankEventVo rankEvent;
        public UserRankVO userRank;

        public View contentView;
        public ImageView badge;
        public CircleImageView avatar;
        public TextView titleView;
        public TextView valueView;
        public Button followButton;
        /**
         * Each holder has its own manager, and its callback is tied to this holder by
         * initFollowHelper.
         */
        private FollowManager followHelper;


        public RankViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ang);
            badge = (ImageView) itemView.findViewById(R.id.anj);
            avatar = (CircleImageView) itemView.findViewById(R.id.ani);
            titleView = (TextView) itemView.findViewById(R.id.anl);
            valueView = (TextView) itemView.findViewById(R.id.anm);
            followButton = (Button) itemView.findViewById(R.id.ann);
            initFollowHelper();
            setupListeners();
        }

        private void setupListeners() {
            this.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "event_hot" a row opens the event; every other category opens the user's
                    // profile.
                    if(category.equals("event_hot")){
                        openEvent();
                    }else{
                        openProfile();
                    }
                }
            });

            this.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "24_hot" the button follows or unfollows, and for "event_user_hot" it
                    // opens the profile. Any other category falls through to openEvent, which does
                    // nothing while rankEvent is unset.
                    if(category.equals("24_hot")){
                        toggleFollow();
                    }else if(category.equals("event_user_hot")){
                        openProfile();
                    }else{
                        openEvent();
                    }
                }
            });
        }



        /**
         * Nothing happens without a bound event or with an empty event id.
         */
        private void openEvent() {
            if(rankEvent!=null) {
                String eventId=rankEvent.getId();
                if (!TextUtils.isEmpty(eventId)){
                    EventPostListActivity.start(activity,eventId);
                }
            }
        }

        private void openProfile() {
            if(userRank!=null) {
                String uid= userRank.getId();
                if (!TextUtils.isEmpty(uid)){
                    ProfileActivity.start(activity,uid);
                }
            }
        }

        /**
         * The current hasFollowed flag picks the action. The button changes only in
         * updateFollowState, which runs when the FollowCallback set in initFollowHelper is
         * invoked.
         */
        private void toggleFollow() {
            if (userRank.getHasFollowed()) {
                followHelper.unfollow(userRank);
            } else {
                followHelper.follow(userRank);
            }
        }

        private void initFollowHelper() {
            followHelper = new FollowManager();
            followHelper.setCallback(FollowCallback.create(this));
        }

        /**
         * Holders are recycled, so a result for a user who is no longer bound to this row is
         * ignored. The new state is read from followHelper.isFollowed, not from the callback
         * value.
         */
        void updateFollowState(String userId) {
            if (userRank == null || !userId.equals(userRank.getId()))
                return;

            if (followHelper.isFollowed(userRank)) {
                // current state is followed.
                userRank.setHasFollowed(true);
                followButton.setActivated(true);
                followButton.setText(activity.getText(R.string.a_9));
                ToastUtils.showLongToast(activity, R.string.a9u);
            } else {
                userRank.setHasFollowed(false);
                followButton.setActivated(false);
                followButton.setText(activity.getText(R.string.a_8));
                ToastUtils.showLongToast(activity, R.string.a9y);
            }
        }

    }

    /**
     * Both lists are kept by reference, not copied.
     */
    public RankListAdapter(Activity context, String category, List<RankEventVo> eventList, List<UserRankVO> userList){
        this.category=category;
        this.activity=context;
        this.eventList=eventList;
        this.userList=userList;
        this.inflater=LayoutInflater.from(context);
    }

    /**
     * The old list is cleared before being replaced, which also empties any caller list that was
     * passed in earlier; the new list is then held by reference.
     */
    public void setEventList(List<RankEventVo> list){
        this.eventList.clear();
        this.eventList=list;
        notifyDataSetChanged();
    }

    public void setUserList(List<UserRankVO> list){
        this.userList.clear();
        this.userList=list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list the category shows.
        return category.equals("event_hot")?eventList.size():userList.size();
    }


    public RankViewHolder createHolder(ViewGroup viewGroup, int i) {
        View convertView = inflater.inflate(R.layout.p2, viewGroup, false);
        RankViewHolder holder=new RankViewHolder(convertView);
        return holder;
    }

    public void bindHolder(RankViewHolder holder, int i) {
        if(category.equals("event_hot")){
            RankEventVo rankEventVo=eventList.get(i);
            holder.rankEvent=rankEventVo;
            holder.titleView.setText(rankEventVo.getTitle());
            holder.valueView.setText(String.valueOf(rankEventVo.getValue()));
            // Positions 0 to 2 get the highlight colour for the value.
            if(i<3){
                holder.valueView.setTextColor(activity.getResources().getColor(R.color.i3));
            }else{
                holder.valueView.setTextColor(activity.getResources().getColor(R.color.i1));}
            String coverPic=rankEventVo.getCover();
            if(coverPic!=null){
                ImageLoader.getInstance(activity).displayImage(coverPic,holder.avatar);
            }
            // Every row below the top three has its badge cleared, so recycled holders do not keep
            // an earlier rank badge.
            if(i==0){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.o7));
            }else if(i==1){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.o8));
            }else if(i==2){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.o9));
            }else{
                holder.badge.setBackgroundDrawable(null);
            }
            // Event rows only deactivate the button; its text is not set here.
            holder.followButton.setActivated(false);
        }else{
            UserRankVO userRankVO=userList.get(i);
            holder.userRank=userRankVO;
            holder.titleView.setText(userRankVO.getName());
            // The value is shown as a whole number through intValue().
            holder.valueView.setText(String.valueOf(userRankVO.getValue().intValue()));
            if(i<3){
                holder.valueView.setTextColor(activity.getResources().getColor(R.color.i3));
            }else{
                holder.valueView.setTextColor(activity.getResources().getColor(R.color.i1));}
            String avatar=userRankVO.getAvatar();
            if(avatar!=null){
                ImageLoader.getInstance(activity).displayImage(avatar,holder.avatar);
            }
            if(i==0){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.qh));
            }else if(i==1){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.qi));
            }else if(i==2){
                holder.badge.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.qj));
            }else{
                holder.badge.setBackgroundDrawable(null);
            }
            // "event_user_hot" rows set only the button text.
            if(category.equals("event_user_hot")){
                holder.followButton.setText(activity.getText(R.string.a_7));
            }else{
                // Other user categories show the button state that matches the user's hasFollowed
                // flag.
                if(userRankVO.getHasFollowed()){
                    holder.followButton.setActivated(true);
                    holder.followButton.setText(activity.getText(R.string.a_9));
                }else{
                    holder.followButton.setActivated(false);
                    holder.followButton.setText(activity.getText(R.string.a_8));
                }
            }
        }
    }
}
