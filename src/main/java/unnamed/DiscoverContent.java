/*
 * Holds one load of discover data as three lists: stories, event categories and feeds. Each list
 * stays null until it is set, and the lists are stored and returned exactly as passed, with no
 * copying.
 */
package unnamed;

import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

public class DiscoverContent {

    private List<SceneStoryVO> stories;
    private List<EventCategoryVO> events;
    private List<FeedVO> feeds;

    public List<SceneStoryVO> getStories() {
        return stories;
    }

    public void setStories(List<SceneStoryVO> stotyList) {
        stories = stotyList;
    }

    public List<EventCategoryVO> getEvents() {
        return events;
    }

    public void setEvents(List<EventCategoryVO> eventCategoryList) {
        events = eventCategoryList;
    }

    public List<FeedVO> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedVO> feedList) {
        feeds = feedList;
    }

}
