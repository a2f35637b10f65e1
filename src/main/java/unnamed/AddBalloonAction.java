/*
 * Adapts StoryBalloonView.addBalloonView into an RxJava Action1 that carries a story id and a snip
 * id, so each balloon emitted to it is added under those ids.
 */
package unnamed;

import com.selrovel.openapi.model.SceneStorySettingBalloonVO;

import rx.functions.Action1;

final class AddBalloonAction implements Action1 {
    private final StoryBalloonView balloonView;
    private final long storyId;
    private final long snipId;

    private AddBalloonAction(StoryBalloonView balloonView, long storyId, long snipId) {
        this.balloonView = balloonView;
        this.storyId = storyId;
        this.snipId = snipId;
    }

    public static Action1 create(StoryBalloonView balloonView, long storyId, long snipId){
        return new AddBalloonAction(balloonView,storyId,snipId);
    }

    @Override
    public void call(Object o) {
        // The cast expects every item to be a SceneStorySettingBalloonVO; any other type throws
        // ClassCastException.
        balloonView.addBalloonView(storyId,snipId,(SceneStorySettingBalloonVO)o);
    }
}
