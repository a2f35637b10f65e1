package unnamed;

/**
 * Posted to the decor view and run on the main thread. It passes the ids on to the view's handler,
 * snipId first and storyId second.
 */
final class ShowBalloonRunnable implements Runnable {
    private final StoryBalloonView balloonView;
    private final long snipId;
    private final long storyId;

    private ShowBalloonRunnable(StoryBalloonView balloonView, long snipId, long storyId) {
        this.balloonView = balloonView;
        this.snipId = snipId;
        this.storyId = storyId;
    }

    public static Runnable create(StoryBalloonView balloonView, long snipId, long storyId) {
        return new ShowBalloonRunnable(balloonView, snipId, storyId);
    }

    @Override
    public void run() {
        balloonView.sendBalloon(snipId, storyId);
    }
}
