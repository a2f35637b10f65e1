/*
 * Builds a folder-grouped list of the device's videos from MediaStore. A background task queries
 * every external video and keeps those at least one second long, typed video/mp4 or video/3gpp,
 * and modified within the last 360 days. For each one it looks up a thumbnail, adds it to videos
 * and records its folder once in dirs. When the task ends, the UI thread shows either the empty
 * view or an adapter over both lists. Results that come back from the next screen are passed on to
 * this activity's caller.
 */
package com.duanqu.qupai.tailor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoInfoBean;

import java.io.File;
import java.util.ArrayList;

import unnamed.R2;
import unnamed.SortVideoAdapter;

public class SortVideoActivity extends Activity {
	private ListView videoList;
	private ArrayList<VideoInfoBean> videos;
	private LoadVideosTask loadTask;
	private ArrayList<VideoDir> dirs;
	/**
	 * Lets consecutive rows from the same folder skip the linear containsDir scan.
	 */
	private String lastDirName = "";// 上一次处理的视频目录
	private LinearLayout emptyView;
	private String[] videoProjection = { MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.MIME_TYPE,MediaStore.Video.Media.DURATION };///用于查询的列
	private VideoInfoBean currentVideo;
	private VideoDir currentDir;
	private String[] thumbProjection = { MediaStore.Video.Thumbnails.DATA,//用于查询缩略图
			MediaStore.Video.Thumbnails.VIDEO_ID, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R2.Layout2.sort_video_activity);

		videos = new ArrayList<VideoInfoBean>();
		dirs = new ArrayList<SortVideoActivity.VideoDir>();

		emptyView = (LinearLayout) findViewById(R2.Ids.gallery_group_empty_view);
		videoList = (ListView) findViewById(R2.Ids.video_list);
		
		loadTask=new LoadVideosTask();
		loadTask.execute();
		
		Button closeBtn = (Button) this.findViewById(R2.Ids.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the task keeps onPostExecute from running on a finished activity.
				loadTask.cancel(true);//取消AsynTask
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on LoadVideosTask's worker thread.
	 */
	private void loadVideosFromStorage() {
		// 当前为挂载sdcard状态
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			queryVideos();
			
		} else {// 没有sdcard的提示
			// Runs from LoadVideosTask's background thread; a toast needs the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SortVideoActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}

	private void queryVideos() {
		ContentResolver cr = getContentResolver();
		Cursor query = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				videoProjection, null, null, null);
		if (query != null) {
			if (query.moveToFirst()) {
				do {
					//视频时间
					int duration=query.getInt(query.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					//视频类型
					String mimeType = query.getString(query.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
					// 视频全路径
					
					String filePath = query.getString(query.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					//排除时长不足1秒的视频
					if(duration < 1000){
						// In a do-while, continue jumps to the while condition, so the cursor
						// still advances past skipped rows.
						continue;
					}
					//排除格式为MP4和3GP之外的和最近360天内未修改的视频
					if(!(mimeType.equals("video/mp4") || mimeType.equals("video/3gpp")) 
							|| !isRecentFile(filePath)){
					  continue;
					}
					currentVideo = new VideoInfoBean();
					currentDir = new VideoDir();
					// 视频名称
					String title = query 
							.getString(query.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					currentVideo.setFilePath(filePath);
					currentVideo.setMimeType(mimeType);
					currentVideo.setDuration(duration);
					currentVideo.setTitle(title);
					//视频Id
					int id = query.getInt(query.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					currentVideo.setOrigId(id);
					//视频目录
					String[] dir=filePath.split("/");
					// The folder name is the second-to-last path segment:
					// "/sdcard/DCIM/Camera/a.mp4" gives "Camera". Folders are keyed by name only,
					// so two folders called Camera in different places share one entry.
					String dirName=dir[dir.length-2];
					// Both checks are needed: lastDirName catches repeats of the folder just
					// added, and containsDir catches a folder met again after rows from other
					// folders.
					if (!lastDirName.equals(dirName)&&  !containsDir(dirName)) {
						// 一个新的文件夹
						currentDir.videoId=id;
						currentDir.dirName=dirName;
						currentDir.filePath=filePath;
						// dirPath is the file path up to its last slash, e.g.
						// "/sdcard/DCIM/Camera".
						currentDir.dirPath=currentDir.filePath.substring(0, currentDir.filePath.lastIndexOf("/"));
						dirs.add(currentDir);//添加该文件夹
						lastDirName=dirName;//记录该文件夹
					} 
					
					// 获取缩略图
					String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
					String[] selectionArgs = { id + "" };
					Cursor thumb = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							thumbProjection, selection, selectionArgs, null);
					// Only the first thumbnail row is used; a video with none keeps no thumbPath.
					if (thumb.moveToFirst()) {
						// 缩略图的全路径
						String thumbPath = thumb.getString(thumb.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
						currentVideo.setThumbPath(thumbPath);
					}
					thumb.close();
					// Every video that passes the filters is added, even when its folder was
					// already recorded; only dirs is deduplicated.
					videos.add(currentVideo);
				} while (query.moveToNext());
			}
			query.close();
		}
	}

	/** 判断是否是最近360天内修改的视频   */
	private boolean isRecentFile(String path) {
		boolean isTrue=false;
		long now = System.currentTimeMillis();
		// Integer division drops the fraction of the day; days are counted from the epoch, so the
		// midnight is in UTC.
		now=((now/86400000l+1l)*86400000l);// 取到次日零点
		long timestampBegin=now - 360l * 24l * 60l * 60l * 1000l;// 获取最近360天的开始时间
		File sortFile = new File(path);
		if (sortFile.exists() && sortFile.isFile()) {
			if(sortFile.lastModified()>timestampBegin&& sortFile.lastModified()<=now){
				isTrue=true;
			}
		}
		return isTrue;
	}
	
	/**
	 * 判断当前的文件是否包含在dirs中
	 */
	private boolean containsDir(String dir){
		if(dirs!=null){
			for(int i=0;i<dirs.size();i++){
				if(dir.equals(dirs.get(i).dirName)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VideoListActivity returns 20 after a clip is tailored and 50 when its cancel button is
		// used. 20 on request 100 is passed up as RESULT_OK with the data, and 50 for any request
		// cancels this screen too.
		if (requestCode == 100 && resultCode == 20) {
			setResult(RESULT_OK,data);
			finish();
		}else if(resultCode == 50){
			setResult(RESULT_CANCELED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * doInBackground fills the lists off the UI thread. onPostExecute runs on the UI thread
	 * afterwards, so the lists are complete before the adapter sees them.
	 */
	class LoadVideosTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 加载全部视频
			loadVideosFromStorage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty dirs list, not an empty videos list, decides whether the empty view is
			// shown.
			if (dirs.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				videoList.setVisibility(View.GONE);
			} else {// 显示视频
				emptyView.setVisibility(View.GONE);
				videoList.setVisibility(View.VISIBLE);
				SortVideoAdapter adapter=new SortVideoAdapter(SortVideoActivity.this, 
						getApplicationContext(),videos,dirs);
				videoList.setAdapter(adapter);
			}

		}

	}
	
	/**
	 * One entry per folder name; filePath and videoId come from the first kept video found in that
	 * folder.
	 */
	public static class VideoDir{
		public String filePath;//视频全路径
		public String dirName;//视频所在的文件夹名称
		public String dirPath;//视频所在的文件夹全路径
		public int videoId;//视频Id
	}

}
