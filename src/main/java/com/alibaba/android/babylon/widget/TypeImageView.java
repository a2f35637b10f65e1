/*
 * An image view from the recycling image view base can draw a small type tag over its top-left
 * corner. A label bitmap is decoded once for the whole class, and the caller's text is centred
 * over it. The two setters only store the flag and the text, and onDraw draws the tag after the
 * normal image whenever both are set. The paint is built lazily on the first draw that needs it,
 * because it takes its colours and the 10 dp offset from the view's resources and context.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.image.RecyclingImageView;

import unnamed.DisplayUtils;

public class TypeImageView extends RecyclingImageView {
	
	private static int imageWidth = 0;
	private static int imageHeight = 0;
	/**
	 * Decoded once from the application's resources when the class loads and shared by every
	 * instance; the static block below reads its size.
	 */
	private static Bitmap typeBitmap = BitmapFactory.decodeResource(BBLApplication.getInstance().getResources(), R.drawable.ma);
	
	private Paint textPaint;
	private int  offsetY = 0;
	private int  offsetX = 0;
	private boolean showImageType;
	private String  imageTypeText;
	private boolean paintInitialized = false;
	static{
		imageWidth = typeBitmap.getWidth();
		imageHeight = typeBitmap.getHeight();
	}

	public TypeImageView(Context context) {
		super(context);
	}

	public TypeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initPaint(){
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 18 here is in pixels, so the tag text does not scale with screen density.
		this.textPaint.setTextSize(18);
		this.textPaint.setColor(getResources().getColor(R.color.gl));
		this.textPaint.setShadowLayer(0.5f, 0, 0.5f, getResources().getColor(R.color.az)); //配置阴影
		this.textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		this.offsetY = DisplayUtils.dipToPx(getContext(), 10.0f);
		this.offsetX = this.offsetY;
		this.paintInitialized = true;
	}
	
    /**
     * The new value is only stored; the tag appears or disappears on the next onDraw.
     */
    public void setIsShowImageType(boolean isShow){
    	this.showImageType = isShow;
    }
    
    public void setImageTypeText(String imageType){
    	this.imageTypeText = imageType;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.showImageType && this.imageTypeText != null){
			if(!this.paintInitialized){
				initPaint();
			}
			// The text is centred horizontally over the bitmap. For example, with a 20 px offset,
			// a 60 px wide bitmap and 20 px wide text, dx = 20 + (60 - 20) / 2 = 40.
			int dx = offsetX + (imageWidth - (int)this.textPaint.measureText(this.imageTypeText))/2;
			Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
			// ascent is negative, so this centres the text's glyph box vertically. For example, a
			// height of 30, ascent -14 and descent 4 give a baseline at offsetY + (30 + 14 - 4) /
			// 2 = offsetY + 20.
			int dy = offsetY + (imageHeight - fm.ascent - fm.descent)/2;
			canvas.drawBitmap(typeBitmap, offsetX, offsetY, null);
			canvas.drawText(this.imageTypeText, dx, dy, this.textPaint);
		}
	}
}
