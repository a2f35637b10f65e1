package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * <p>ImageLayoutState stores the layout state (offset and scale) of a background bitmap fitted into a layout</p>
 */
public class ImageLayoutState {
	private String location = "";
	
	/**current user name*/
	private String userName;
	
	/**instance of this class*/
	private static ImageLayoutState instance = null;
	
	/**top left corner x position*/
	private int offsetX = -1;
	/**top left corner y position*/
	private int offsetY = -1;
	/**current scaling factor*/
	private float scale;
	
	/**
	 * <p>get the shared ImageLayoutState instance</p>
	 */
	public static synchronized ImageLayoutState getInstance(){
		// Synchronized lazy creation gives one instance per process.
		if (instance == null) {
			instance = new ImageLayoutState();
		}
		return instance;
	}
	
	/**
	 * <p>get current user name</p>
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * <p>set current user name</p>
	 */
	public void setUserName(String currentUserName) {
		this.userName = currentUserName;
	}
	
	/**
	 * <p>get current location</p>
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * <p>set current location</p>
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * <p>compute current layout based on the input bgBitmap</p>
	 */
	public void computeLayout(Bitmap bgBitmap, int ratioW, int ratioH) {
		if (bgBitmap != null) {
			float bitmapRate, Rate;
			int bitmapW, bitmapH;
			bitmapW = bgBitmap.getWidth();
			bitmapH = bgBitmap.getHeight();

			bitmapRate = (float) bitmapW / (float) bitmapH;
			Rate = (float) ratioW / (float) ratioH;
			if (bitmapRate < Rate) {
				int scaledHeight;
				scaledHeight = ratioH;
				scale = ((float) scaledHeight) / ((float) bitmapH);
				int scaledWidth = (int) ((float) bitmapW * scale);
				offsetX = (ratioW - scaledWidth) >> 1;
				offsetY = 0;
			} else {
				int scaledWidth;
				int scaledHeight;
				scaledWidth = ratioW;
				scale = ((float) scaledWidth) / ((float) bitmapW);
				scaledHeight = (int) ((float) bitmapH * scale);
				offsetX = 0;
				offsetY = (ratioH - scaledHeight) >> 1;
			}
		}
	}
	
	/**
	 * <p>overlay input bgBitmap with overlayout upLayerbitmap</p>
	 */
	public Bitmap overlayBitmap(Bitmap bgBitmap,
			                    Bitmap upLayerbitmap) {
		Bitmap finalBitmap = Bitmap.createBitmap(bgBitmap
				.getWidth(), bgBitmap.getHeight(), bgBitmap
				.getConfig());

		Canvas canvas = new Canvas(finalBitmap);
		canvas.drawBitmap(bgBitmap, new Matrix(), null);

		
		// Maps the box origin back into bitmap pixels. Continuing the example, offsetY 75 / 0.75
		// gives src_y -100, and the 300x300 overlay scaled by 1/0.75 becomes 400x400, which covers
		// the 400x200 bitmap exactly.
		int src_x=(int) ((float) offsetX / this.scale * -1.0F);
		int src_y=(int) ((float) offsetY / this.scale * -1.0F);
		
		int overlayWidth = (int)((float)upLayerbitmap.getWidth() / this.scale);
		int overlayHeight = (int)((float)upLayerbitmap.getHeight() / this.scale);
		
		Bitmap realoverBmp = Bitmap.createScaledBitmap(upLayerbitmap, overlayWidth, 
				overlayHeight, true);
		canvas.drawBitmap(realoverBmp,src_x,src_y,  null);
		// The background is recycled only after it has been drawn. Callers must not use bgBitmap
		// after this call.
		bgBitmap.recycle();
		return finalBitmap;
	}
	
	/**
	 * <p>get top left pixel position in x direction</p>
	 */
	public int getOffsetX(){
		return offsetX;
	}
	
	 /**
	 * <p>get top left pixel position in y direction</p>
	 */
	public int getOffsetY(){
		return offsetY;
	}
	
	/**
	 * <p>get scaling factor</p>
	 */
	public float getScale(){
		return scale;
	}
}
