/*
 * Adapts a RankViewHolder to an RxJava Action1: each value it receives is cast to a String user id
 * and passed to updateFollowState.
 */
package unnamed;

import rx.functions.Action1;

final class FollowCallback implements Action1 {
    private final RankListAdapter.RankViewHolder holder;

    private FollowCallback(RankListAdapter.RankViewHolder holder) {
        this.holder = holder;
    }

    public static Action1 create(RankListAdapter.RankViewHolder holder) {
        return new FollowCallback(holder);
    }

    @Override
    public void call(Object o) {
        holder.updateFollowState((String) o);
    }


}
