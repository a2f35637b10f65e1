/*
 * Shows the videos of one folder picked on the previous screen. It reads dirPath, dirName and
 * dataList from the intent and keeps the entries whose parent folder name matches. The result goes
 * to a VideoGalleryController with a ThumbnailLoader that is stopped in onDestroy. Tapping an item
 * shows a toast for a missing file, shows a dialog when the item's height check fails, or
 * otherwise opens VideoTailorActivity for request 200. Its result 30 is passed back to the caller
 * as 20, and the cancel button returns 50.
 */
package com.duanqu.qupai.tailor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoInfoBean;

import java.util.ArrayList;

import unnamed.GalleryGridItem;
import unnamed.VideoGalleryController;
import unnamed.VideoFileManager;
import unnamed.R2;
import unnamed.ThumbnailLoader;

public class VideoListActivity extends Activity{
	
	private VideoGalleryController galleryController;
	private VideoFileManager fileManager;
	private ThumbnailLoader thumbnailLoader;
	private ArrayList<VideoInfoBean> videoList=new ArrayList<VideoInfoBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R2.Layout2.activity_gallery);
		getIntent().getIntExtra("videoCount", 0);
		String dirPath=getIntent().getStringExtra("dirPath");
		String dirName=getIntent().getStringExtra("dirName");
		thumbnailLoader=new ThumbnailLoader(getContentResolver());
		// The filtered list and the VideoFileManager are built only when the extra holds at least
		// one entry.
		ArrayList<VideoInfoBean> dataList=(ArrayList<VideoInfoBean>)getIntent().getSerializableExtra("dataList");
		if(dataList != null && dataList.size() > 0){
			filterVideosByDir(dirName,dataList);
			fileManager=new VideoFileManager(this, dirPath, videoList);	
		}
		ListView view=(ListView) findViewById(R2.Ids.gallery_group_list_view);
		TextView dirNameTxt=(TextView)findViewById(R2.Ids.video_tailor_dir_name);
		// Two folder names get localized labels; any other name is shown as it is.
		if(dirName.equals("selrovel_video")){
			dirNameTxt.setText(R2.Strings2.video_list_selrovel);
		}else if(dirName.equals("qupai_video")){
			dirNameTxt.setText(R2.Strings2.video_list_qupai);
		}else{
			dirNameTxt.setText(dirName);
		}
		LinearLayout closeBtn=(LinearLayout)findViewById(R2.Ids.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView cancelBtn=(TextView) findViewById(R2.Ids.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 50 is the result code that SortVideoActivity treats as cancel.
				setResult(50);
				finish();
			}
		});
		// Built after filtering so the controller receives the filled videoList.
		galleryController=new VideoGalleryController(view, fileManager, videoList, thumbnailLoader);
		galleryController.setOnItemClickListener(itemClickListener);
	}
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 30 from VideoTailorActivity on request 200 becomes 20, which SortVideoActivity turns
		// into RESULT_OK with the same data.
		if (requestCode == 200 && resultCode == 30) {
			setResult(20, data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    @Override
	    protected void onDestroy() {
		super.onDestroy();
		// Stops the thumbnail loader so its work ends with the activity.
		thumbnailLoader.stop();		
	    }
	    
	    //按目录筛选出videoList
	    private void filterVideosByDir(String dirName,ArrayList<VideoInfoBean> list){
	    	if(list != null && list.size() > 0){
	    		for(int i=0;i<list.size();i++){
	    			VideoInfoBean vb = list.get(i);
	    			String[] dir=vb.getFilePath().split("/");
	    			String curDir=dir[dir.length-2];
	    			if(curDir.equals(dirName)){
	    				videoList.add(vb);
	    			}
	    		}
	    	}
	    }

	    private final View.OnClickListener itemClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View view) {
			// The clicked view's tag must be a GalleryGridItem; any other tag throws
			// ClassCastException.
			GalleryGridItem mediator = (GalleryGridItem) view.getTag();
			// File.lastModified returns 0L when the file does not exist, so a video deleted since
			// the scan gets a toast instead.
			if( mediator.getItem().file.lastModified()== 0L){
				String content = getApplicationContext().getResources().getString(R2.Strings2.video_tailor_no_video);
				Toast toast2 = Toast.makeText(VideoListActivity.this, content, Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER, 0, 0);					
				toast2.show();
			}else if((mediator.getItem().height / 1000)>1800){
				 new AlertDialog.Builder(VideoListActivity.this)  
		            .setMessage(R2.Strings2.dlg_video_select_message)  
		            .setPositiveButton(R2.Strings2.dlg_video_select_confirm,
		        	new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialogInterface, int i) {  
			            	dialogInterface.dismiss();  
			            }  
		            }) 
		            .show();  
			}else {								
				Intent intent = new Intent(VideoListActivity.this, VideoTailorActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("videoPath", mediator.getItem().file.getAbsolutePath());
				// The item's height is sent under the "duration" key.
				intent.putExtra("duration", mediator.getItem().height);
				startActivityForResult(intent, 200);
			}
		}
	  };
	        
}
