/*
 * Binds a growing list of Song objects to rows of a caller-chosen layout, loading each cover
 * asynchronously and showing a play or pause icon from the song's playing flag. Row views are
 * found by resource name at runtime. A tap on the state icon goes to an ITapPlayCoverListener,
 * whose returned Song sets that icon before the whole list is redrawn.
 */
package com.selvanix.xiamisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.ui.widget.RecyclingImageView;
import com.selvanix.xiamisdk.util.image.SimpleImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter extends BaseAdapter {

	/**
	 * Kept on each row through setTag, so a recycled row skips the name lookups and findViewById
	 * calls.
	 */
	static class ViewHolder {
		public RecyclingImageView mMyNetworkImageView;
		public RecyclingImageView mRecyclingImageView;
		public TextView mTitle;
		public TextView mSubTitle;
	}

	private ArrayList<Song> mSongList = new ArrayList<Song>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mLayoutId;
	private SimpleImageUtil mSimpleImageUtil;
	private ITapPlayCoverListener mITapPlayCoverListener;

	public void setTapListener(ITapPlayCoverListener l) {
		mITapPlayCoverListener = l;
	}

	private String mTag;

	/**
	 * The layout given by layoutId must contain views named xiami_item_cover, xiami_item_title,
	 * xiami_subtitle and xiami_cover_play_state, because getView finds them by name and uses them
	 * without null checks.
	 */
	public CommonListAdapter(Context context, String tag, int layoutId,
			SimpleImageUtil imageUtil) {
		super();

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTag = tag;
		mLayoutId = layoutId;
		mContext = context;
		mSimpleImageUtil = imageUtil;
	}

	/**
	 * Returns the adapter's own list, so changes made through it appear only after
	 * notifyDataSetChanged.
	 */
	public List<Song> getData() {
		return mSongList;
	}

	/**
	 * Appends to the existing songs rather than replacing them, and a null argument makes addAll
	 * throw.
	 */
	public void addData(List<Song> songs) {
		if (mSongList != null) {
			mSongList.addAll(songs);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the playing flag on every song and redraws, so each visible row falls back to the
	 * play icon through changeState.
	 */
	public void stopAllSong() {
		if (mSongList != null) {
			for (int i = 0; i < mSongList.size(); i++) {
				mSongList.get(i).setmIsPlaying(false);
			}
		}
		this.notifyDataSetChanged();
	}

	public void clearData() {
		if (mSongList != null) {
			mSongList.clear();
		}
	}

	@Override
	public int getCount() {
		return mSongList != null ? mSongList.size() : 0;
	}

	@Override
	public Song getItem(int position) {
		return mSongList != null ? mSongList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, null);
			holder = new ViewHolder();
			int cover_id = mContext.getResources().getIdentifier(
					"xiami_item_cover", "id", mContext.getPackageName());
			holder.mMyNetworkImageView = (RecyclingImageView) convertView
					.findViewById(cover_id);
			int songName_id = mContext.getResources().getIdentifier(
					"xiami_item_title", "id", mContext.getPackageName());
			holder.mTitle = (TextView) convertView.findViewById(songName_id);
			int artistName_id = mContext.getResources().getIdentifier(
					"xiami_subtitle", "id", mContext.getPackageName());
			holder.mSubTitle = (TextView) convertView
					.findViewById(artistName_id);
			int state_id = mContext.getResources().getIdentifier(
					"xiami_cover_play_state", "id", mContext.getPackageName());
			holder.mRecyclingImageView = (RecyclingImageView) convertView
					.findViewById(state_id);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Song song = getItem(position);

		if (song != null) {
			// Clears the cover left from the song this recycled row last showed, so it is not seen
			// while the new image loads.
			holder.mMyNetworkImageView.setImageResource(0);
			mSimpleImageUtil.getAsyncImage(song.getImageUrl(),
					holder.mMyNetworkImageView, false);
			holder.mTitle.setText(song.getSongName());
			holder.mSubTitle.setText(song.getArtistName());
			changeState(song, holder.mRecyclingImageView);
			// A new listener replaces the old one on every bind, and the song is fetched again
			// from the current list at tap time.
			holder.mRecyclingImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Song tempSong = getItem(position);
					if (tempSong != null) {
						RecyclingImageView imageState = (RecyclingImageView) v;
						if (null != mITapPlayCoverListener) {
							// The listener gets the live list and returns the song whose flag
							// decides the tapped icon; it must not return null, since changeState
							// reads that flag. The redraw then rebinds every visible row, picking
							// up any other flags the listener changed.
							Song temp = mITapPlayCoverListener.onTap(tempSong,
									mSongList);
							changeState(temp, imageState);
							CommonListAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Playing songs get the xiami_cover_suspend drawable and stopped ones xiami_cover_play, both
	 * resolved by name.
	 */
	private void changeState(Song song, RecyclingImageView imageState) {
		if (song.ismIsPlaying()) {
			int resId = mContext.getResources().getIdentifier(
					"xiami_cover_suspend", "drawable",
					mContext.getPackageName());
			imageState.setImageResource(resId);
		} else {
			int resId = mContext.getResources().getIdentifier(
					"xiami_cover_play", "drawable", mContext.getPackageName());
			imageState.setImageResource(resId);
		}
	}

	public interface ITapPlayCoverListener {
		public Song onTap(Song song, List<Song> songList);
	}
}
