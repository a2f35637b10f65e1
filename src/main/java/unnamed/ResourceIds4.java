package unnamed;

/**
 * Styleable arrays of the app's custom views, read from R (res/values/attrs_media.xml). The views
 * index each array by number, in the order the attributes are declared there.
 */
public final class ResourceIds4 {
    public static final class EmotionPanelStyleable {
        public static final int[] BigPicView = R.styleable.BigPicView;
        public static final int[] BottomToolbarLayout = R.styleable.BottomToolbarLayout;
        public static final int[] CaptureView = R.styleable.CaptureView;
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] DragView = R.styleable.DragView;
        public static final int[] DrawerMenuItem = R.styleable.DrawerMenuItem;
        public static final int[] EdgeTransparentView = R.styleable.EdgeTransparentView;
        public static final int[] EmotionPanel = R.styleable.EmotionPanel;
        public static final int[] LWStatusBar = R.styleable.LWStatusBar;
        public static final int[] NativeGifImageView = R.styleable.NativeGifImageView;
        public static final int[] PullToRefreshListView = R.styleable.PullToRefreshListView;
        public static final int[] SettingItemView = R.styleable.SettingItemView;
        public static final int[] SingleListItemView = R.styleable.SingleListItemView;
        public static final int[] VerticalDragFrameLayout = R.styleable.VerticalDragFrameLayout;
        public static final int[] PullToRefreshScrollView = R.styleable.PullToRefreshScrollView;
        public static final int[] CircularLineImageView = R.styleable.CircularLineImageView;
        public static final int[] ArrowImageView = R.styleable.ArrowImageView;
    }

    public static final class Styleable {
        public static final int[] RoundCornerImageView = R.styleable.RoundCornerImageView;
    }
}
