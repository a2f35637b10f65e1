/*
 * Source contract shared by the local and remote stores: story info, the user's snips, and recent
 * snips.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.selrovel.openapi.model.StoryInfoVO;

import rx.Observable;

public interface MineSnipDataStore {
    Observable<StoryInfoVO> getStoryInfo();
    Observable<SceneStorySnipModel> getSnips();
    Observable<SceneStorySnipModel> getRecentSnips();
}
