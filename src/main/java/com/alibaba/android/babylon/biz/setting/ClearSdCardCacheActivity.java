/*
 * Shows how much disk space the image, audio and XiamiPlayManager caches use, and clears one of
 * them after confirmation. computeCacheSizes measures the sizes on a ThreadPools worker. It passes
 * them as a string map to cacheSizeHandler, so the labels are updated on the thread that created
 * the handler. A tap on an item opens a confirmation dialog. The chosen clear runs on a worker and
 * then measures again, so the labels show the new sizes.
 */
package com.alibaba.android.babylon.biz.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.CacheCleaner;
import unnamed.FileUtils;
import unnamed.ImageLoaderManager;
import unnamed.ThreadPools;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

/**
 * 清除cache界面
 */
public class ClearSdCardCacheActivity extends BaseActionbarActivity {
	/**
	 * Items whose labels show each cache size; each is also the tap target for clearing that
	 * cache.
	 */
	private SettingItemView imageCacheItem;
	private SettingItemView audioCacheItem;
	private SettingItemView xiamiCacheItem;

	public static void start(Context context) {
		Intent intent = new Intent(context, ClearSdCardCacheActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap);
		setTitle(getString(R.string.eg));

		imageCacheItem = (SettingItemView) findViewById(R.id.h5);
		imageCacheItem.setOnClickListener(itemClickListener);

		audioCacheItem = (SettingItemView) findViewById(R.id.h6);
		audioCacheItem.setOnClickListener(itemClickListener);

		xiamiCacheItem = (SettingItemView) findViewById(R.id.h7);
		xiamiCacheItem.setOnClickListener(itemClickListener);

		// Starts the first size measurement off the main thread; the labels get their sizes only
		// when the handler receives the result.
		applyContentInsets();
	}

	private void applyContentInsets() {
		ThreadPools.getAsyncPool().execute(new Runnable() {

			@Override
			public void run() {
				computeCacheSizes();
			}
		});
	}

	/**
	 * Runs on a worker thread. Byte counts become megabytes with two decimals; for example,
	 * 5,242,880 bytes gives "5.00". String.format uses the default locale, so the decimal
	 * separator may be a comma. The map keys must match those read in cacheSizeHandler.
	 */
	private void computeCacheSizes() {
		final long imageCacheSize = FileUtils.getDirSize(FileUtils.getImageCacheDir(ClearSdCardCacheActivity.this));
		final long avdioCacheSize = FileUtils.getDirSize(FileUtils.getAudioCacheDir(ClearSdCardCacheActivity.this));
		final long xiamiCacheSize = FileUtils.getDirSize(FileUtils.getXiamiCacheDir(ClearSdCardCacheActivity.this));

		Map<String, String> map = new HashMap<>();
		map.put("imageCacheSize", String.format("%.2f", imageCacheSize / (1024 * 1024f)));
		map.put("avdioCacheSize", String.format("%.2f", avdioCacheSize / (1024 * 1024f)));
		map.put("xiamiCacheSize", String.format("%.2f", xiamiCacheSize / (1024 * 1024f)));

		Message message = cacheSizeHandler.obtainMessage();
		message.obj = map;
		message.sendToTarget();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * and handleMessage can update views there.
	 */
	private Handler cacheSizeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;

			imageCacheItem.setSettingNameText(ClearSdCardCacheActivity.this.getResources().getString(R.string.gt) +
					"(" + map.get("imageCacheSize") + "MB)");
			audioCacheItem.setSettingNameText(ClearSdCardCacheActivity.this.getResources().getString(R.string.gu) +
					"(" + map.get("avdioCacheSize") + "MB)");
			xiamiCacheItem.setSettingNameText(ClearSdCardCacheActivity.this.getResources().getString(R.string.gv) +
					"(" + map.get("xiamiCacheSize") + "MB)");
		};
	};

	private void clearImageCache() {
		ThreadPools.getAsyncPool().execute(new Runnable() {

			@Override
			public void run() {
				// Clears the in-memory image cache as well as the files removed by CacheCleaner,
				// then measures again.
				ImageLoaderManager.getImageLoader().clearMemoryCache();
				CacheCleaner.clean(ClearSdCardCacheActivity.this);
				computeCacheSizes();
			}
		});
        // The stat and the toast are issued right after the task is queued, before the deletion
        // has finished.
        StatsTracker.clickButton("clear_cache_success");
		Toast.makeText(this, "清除完毕", Toast.LENGTH_SHORT).show();
	}

	private void clearAudioCache() {
		ThreadPools.getAsyncPool().execute(new Runnable() {

			@Override
			public void run() {
				File cacheDir = FileUtils.getAudioCacheDir(ClearSdCardCacheActivity.this);
				FileUtils.deleteFiles(cacheDir);
				computeCacheSizes();
			}
		});
        StatsTracker.clickButton("clear_cache_success");
        Toast.makeText(this, "清除完毕", Toast.LENGTH_SHORT).show();
	}

	private void clearXiamiCache() {
		ThreadPools.getAsyncPool().execute(new Runnable() {

			@Override
			public void run() {
				XiamiPlayManager.getInstance().clearCache2(ClearSdCardCacheActivity.this);
				computeCacheSizes();
			}
		});
		// Unlike the other two clears, this one records no stats event.
		Toast.makeText(this, "清除完毕", Toast.LENGTH_SHORT).show();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each item maps to a type code that confirmClear passes on to the dialog: 0 for
			// image, 1 for audio, 2 for the XiamiPlayManager cache.
			case R.id.h5:
				confirmClear(R.string.go, 0);
				break;
			case R.id.h6:
				confirmClear(R.string.gq, 1);
				break;
			case R.id.h7:
				confirmClear(R.string.gp, 2);
				break;
			default:
				break;
			}
		}
	};

	private void confirmClear(int messageResId, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.a5p);
		builder.setMessage(messageResId);
		// The positive button only cancels; the clear is wired to the negative button.
		builder.setPositiveButton(R.string.h_, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.hi, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dispatches on the type code from itemClickListener; unknown codes just close the
				// dialog.
				switch (type) {
				case 0:
					clearImageCache();
					break;
				case 1:
					clearAudioCache();
					break;
				case 2:
					clearXiamiCache();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
