/*
 * Starts a wallpaper animation on the canvas when an effect group starts. The animation controller
 * is created lazily at screen size, and startAnimation is posted to the main thread. Cancel and
 * end do nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ChatWallpaperController implements EffectGroupListener{
	
	private RelativeLayout container = null;
	private ViewAnimationController wallpaperLayer;
	private boolean visible = true;
	private Handler handler;
	private int screenWidth;
	private int screenHeight;
	private View canvas;
	
	public ChatWallpaperController(RelativeLayout container,View canvas) {
		super();
		this.container = container;
		// Bound to the main looper, so startAnimation runs on the UI thread whichever thread
		// reports the group start.
		handler = new Handler(Looper.getMainLooper());
		this.canvas = canvas;
		screenWidth = DisplayUtils.getScreenWidth(canvas.getContext());
		screenHeight = DisplayUtils.getScreenHeight(canvas.getContext());
	}

	@Override
	public void onGroupStart(EffectGroup group) {
		if(group!=null){
			// Created on the first non-null group and reused for later starts.
			if(wallpaperLayer==null){
				wallpaperLayer = new ViewAnimationController(
						(ViewGroup)canvas, 
						screenWidth, screenHeight);
			}
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					wallpaperLayer.startAnimation();
				}
			});
		}
	}

	@Override
	public void onGroupCancel(EffectGroup group) {
	}

	@Override
	public void onGroupEnd(EffectGroup group) {
	}
	
}
