/*
 * Shows a bitmap with one FilterRepository filter through an OpenGL ES 2.0 preview, and can
 * produce the full-size filtered bitmap on request. The constructor sets up the GLSurfaceView and
 * a BitmapRenderer that starts on filter index 0. setBitmap and setFilterIndex pass new input to
 * that renderer and request a redraw. The bitmap and filterIndex fields serve the preview,
 * rotateBitmap and getProcessedBitmap alike; getProcessedBitmap filters outside the GL view
 * through ImageFilterHelper.
 */
package com.alibaba.laiwang.tide.imageeditor.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.laiwang.tide.imageeditor.filter.helper.ImageFilterHelper;

import unnamed.BitmapRenderer;
import unnamed.FilterRepository;
import unnamed.ResourceIds3.EditLayoutIds;
import unnamed.ResourceIds3.ImageFilterIds;
import unnamed.ResourceIds3.ViewIds;
import unnamed.UiUtils;

public class FilterLayout extends RelativeLayout{

    private RelativeLayout layout;
    private RelativeLayout.LayoutParams layoutParams;
    private GLSurfaceView glSurfaceView;
    private BitmapRenderer renderer;
    private Bitmap bitmap;
    /**
     * Position in FilterRepository's filter list; the live preview and getProcessedBitmap both
     * read it, so the saved result matches what is shown.
     */
    private int filterIndex = 0;
    private ImageFilterHelper filterHelper;
    private Context context;

    @SuppressWarnings("deprecation")
    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layout = (RelativeLayout)inflate(context, EditLayoutIds.image_edit_filter_layout, null);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(layout, layoutParams);
        glSurfaceView = (GLSurfaceView)layout.findViewById(ViewIds.glsurfaceview);
        // GLSurfaceView requires the client version to be set before setRenderer is called.
        glSurfaceView.setEGLContextClientVersion(2);
        SurfaceHolder holder = glSurfaceView.getHolder();
        if (holder != null) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        }
        glSurfaceView.setWillNotCacheDrawing(false);
        glSurfaceView.setWillNotDraw(false);
        // The bitmap field is still null here; the image arrives later through setBitmap.
        renderer = new BitmapRenderer(bitmap);
        renderer.setFilterIndex(FilterRepository.getInstance(this.context).getFilters().get(filterIndex).getFilter());
        glSurfaceView.setRenderer(renderer);
        try {
            // Frames are drawn only on requestRender, which setBitmap and setFilterIndex issue;
            // this call must follow setRenderer.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } catch (Throwable tr) {
            Log.d("FilterLayout", "GLSurfaceView set RenderMode error", tr);
        }
    }
    
    public void setBitmap(Bitmap bitmap){
        renderer.setBitmap(bitmap);
        glSurfaceView.requestRender();
        this.bitmap = bitmap;
    }
    
    public void setFilterIndex(int index){
        this.filterIndex = index;
        // index must be a valid position in the repository's filter list, or get fails.
        renderer.setFilterIndex(FilterRepository.getInstance(this.context).getFilters().get(index).getFilter());
        glSurfaceView.requestRender();
    }
    
    public void pauseRendering(){
        if(glSurfaceView!=null){
            glSurfaceView.onPause();
        }
    }
    
    public void resumeRendering(){
        if(renderer!=null && glSurfaceView!=null){
            // Runs before onResume, so the renderer is flagged before the GL thread restarts.
            renderer.invalidateViewport();
            glSurfaceView.onResume();
        }
    }
    
    public void releaseFilterHelper(){
        if(filterHelper!=null){
            filterHelper.release();
        }
    }
    
    /**
     * Rotates the current bitmap by angle degrees; a 90-degree turn of a 400×300 image yields
     * 300×400, since createBitmap fits the rotated bounds.
     */
    public Bitmap rotateBitmap(int angle){
        if(bitmap == null)return null;
        
        // get image matrix
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);        // rotate the image
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // createBitmap can hand back the source itself, e.g. for angle 0, so the old pixels are
        // recycled only when a new bitmap was made.
        if(rotateBitmap != bitmap){
            bitmap.recycle();
        }
        setBitmap(rotateBitmap);
        // setBitmap has already stored the rotated bitmap in this field, so the new image is
        // returned.
        return bitmap;
    }
    
    public Bitmap getProcessedBitmap(){
        
        if(bitmap == null)return null;
        
        Bitmap filtedBitmap;
        
        // A new helper is made on each call; releaseFilterHelper frees the most recent one.
        filterHelper = new ImageFilterHelper();
        
        if (filterHelper == null) {
            return bitmap;
        }
        filterHelper.init();
        filterHelper.setBitmap(bitmap);
        try {
            filtedBitmap = filterHelper.applyFilter(FilterRepository.getInstance(this.context).getFilters().get(filterIndex).getFilter());
        } catch (Throwable e) {  
            // Any Throwable, including an OutOfMemoryError, leads to a toast and the unfiltered
            // bitmap being returned.
            UiUtils.showCenteredToast(context, ImageFilterIds.image_filter_failed);
            filtedBitmap = bitmap;
        }
        
        return filtedBitmap;
    }
    
    
    
}
