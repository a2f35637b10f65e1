package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

import rx.Observable;

/**
 * Story screen data as RxJava Observables, pairing cached reads with network refreshes for friends
 * and followers and for stories.
 */
public interface StoryDataSource {
    /**
     * Get cached friends and followers.
     */
    Observable<List<FriendAndFollowVO>> getCachedFriendsAndFollows();

    /**
     * Nearby stories.
     */
    Observable<List<SceneStoryVO>> fetchNearbyStories(Double longitude, Double latitude);

    /**
     * Refresh the Friends and Follows, and cache .
     * @return the latest data.
     */
    Observable<List<FriendAndFollowVO>> refreshFriendsAndFollows();

    /**
     * Get cached stories.
     */
    Observable<List<SceneStoryVO>> getCachedStories();

    /**
     * Story snips of the current user from the last day.
     */
    Observable<SceneStorySnipModel> getStorySnips();
}
