/*
 * Pairs a discover view with a presenter. The view receives stories, events and a loaded signal;
 * the presenter loads or refreshes content and reads and writes three remind flags, for stories,
 * events and moments.
 */
package unnamed;

import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

public interface DiscoverContract {
    interface DiscoverView {
        void onDataLoaded();

        void showStories(List<SceneStoryVO> stories);

        void showEvents(List<EventCategoryVO> events);
    }

    interface DiscoverPresenter {
        void loadStories();

        void setStoryReminded(boolean storyRemind);

        void refresh();

        void setEventReminded(boolean b);

        void setMomentReminded(boolean b);

        boolean isStoryReminded();

        boolean isEventReminded();

        boolean isMomentReminded();
    }
}
