package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alibaba.android.babylon.im.chat.view.ChatContentListView;

/**
 * 按照手指的滑动手势，对listview进行滑动操作
 *
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

	private Handler handler;
	private ChatContentListView.PageLoader pager;
	
	public ScrollGestureListener(Handler handler,ChatContentListView.PageLoader pager) {
		super();
		this.handler = handler;
		this.pager = pager;
	}


	@Override    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = false;
		try{
			float touchMoveY = e2.getY() - e1.getY();
			float touchMoveX = e2.getX() - e1.getX();

			// The vertical delta is compared with the horizontal distance. Y 30 and X 10 loads the
			// previous page; an upward drag of Y -50 and X 0 falls through to default scrolling.
			if(touchMoveY < Math.abs(touchMoveX)){
					handled = super.onScroll(e1, e2, distanceX, distanceY);
			}else{
					// The page load is delayed 200 ms and the gesture is reported as consumed.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
			                pager.loadPreviousPage();
						}
					},200);
					handled = true;
				}
		}catch(NullPointerException npe){
			handled = false;
		}
    	
    	return handled;
    }
}
