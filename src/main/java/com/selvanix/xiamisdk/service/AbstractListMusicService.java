/*
 * Adds playlist behaviour on top of the base music service: every source must be an
 * AbstractListSource, and the service registers itself as that source's load listener. It reads
 * details of the source's current song, falling back to an empty string or zero. When the list
 * finishes loading, it either starts playback or only preloads the current audio. A refreshed load
 * that yields fewer than five songs, or fails, sends NO_ENOUGH_SONGS under the service's broadcast
 * permission.
 */
package com.selvanix.xiamisdk.service;

import android.content.Intent;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.source.AbstractListSource;
import com.selvanix.xiamisdk.source.AudioSource;

/**
 * 具有列表的{@link AbstractMusicService}抽象类，负责对列表加载结果的处理
 * 
 */
public abstract class AbstractListMusicService extends AbstractMusicService
		implements AbstractListSource.OnSourceLoadListener {

	public static final String NO_ENOUGH_SONGS = "fm.xiami.bc.no_enough_songs";

	@Override
	public void setSource(final AudioSource source) {
		// The cast throws ClassCastException for any other AudioSource kind. The listener is
		// attached and onStartPlay is called before the base class stores the source and builds a
		// new player around it.
		AbstractListSource listSource = (AbstractListSource) source;
		listSource.setOnRadioLoadedListener(this);
		listSource.onStartPlay();
		super.setSource(listSource);
	}

	protected void playSource(final AbstractListSource source) {
		setSource(source);
		play();
	}

	public Song getCurrentSong() {
		AudioSource audioSource = getSource();
		return audioSource == null ? null : ((AbstractListSource) audioSource)
				.getCurrentSong();
	}

	protected AbstractListSource getListSource() {
		return (AbstractListSource) getSource();
	}

	public String getCurrentArtist() {
		String artist = "";
		AbstractListSource source = getListSource();
		if (source != null) {
			Song song = source.getCurrentSong();
			if (song != null) {
				artist = song.getSingers();
				if (artist != null) {
					artist = artist.trim();
				} else {
					artist = "";
				}
			} else {
				artist = "";
			}
		}

		return artist;
	}

	public long getCurrentArtistId() {
		long id = 0;
		AbstractListSource source = getListSource();
		if (source != null) {
			Song song = source.getCurrentSong();
			if (song != null) {
				id = song.getArtistId();
			}
		}

		return id;
	}

	public String getCurrentSongName() {
		String songName = "";
		AbstractListSource source = getListSource();
		if (source != null) {
			Song song = source.getCurrentSong();
			if (song != null) {
				songName = song.getSongName();
				if (songName != null) {
					songName = songName.trim();
				} else {
					songName = "";
				}
			} else if (source.isWaiting()) {
				// With no current song while the list is still loading, a placeholder loading text
				// is returned instead of an empty name.
				songName = "加载中";
			} else {
				songName = "";
			}
		}

		return songName;
	}

	public long getCurrentSongId() {
		long id = 0;
		AbstractListSource source = getListSource();
		if (source != null) {
			Song song = source.getCurrentSong();
			if (song != null) {
				id = song.getSongId();
			}
		}

		return id;
	}

	@Override
	public void onLoadSuccess(int count, boolean isFreshed, boolean realLoad) {
		// Example: a refreshed load returning 3 songs broadcasts NO_ENOUGH_SONGS. Three songs from
		// a non-refreshed load, or 5 from a refreshed one, do not.
		if (count < 5 && isFreshed) {
			sendBroadcast(new Intent(NO_ENOUGH_SONGS), mBroadcastPermission);
		}
		// 正在播放或者要求开始播放时，调用play方法
		if (isPlaying() || realLoad) {
			play();
		} else {
			// 否则只加载当前的音频数据
			loadAudioData();
		}
	}

	@Override
	public void onLoadFail(boolean isFreshed) {
		if (isFreshed) {
			sendBroadcast(new Intent(NO_ENOUGH_SONGS), mBroadcastPermission);
		}
	}
}
