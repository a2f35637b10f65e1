/*
 * Describes one selectable item in the video editor, either a filter or a background-audio choice,
 * told apart by the type field. Two static factories build the fixed option lists: getVideoFilter
 * pairs ids with VideoFilterType constants and takes each display name from the enum, and
 * getVideoAudio gives each entry a literal name and, for most, an mp3 file name in
 * videoEditSource. Each call builds a fresh mutable list, so a caller can change its copy without
 * affecting other callers.
 */
package com.duanqu.qupai.bean;

import java.util.ArrayList;

public class VideoEditBean {

	/**
	 * Tag values stored in type; the two differ so a consumer can tell filter entries from audio
	 * entries.
	 */
	public final static int VIDEO_FILTER_TYPE = 0xA1;
	public final static int VIDEO_AUDIO_TYPE = 0xA2;
	public int videoId;
	public String videoName;
	public String videoSelBg;
	public String videoUnSelBg;
	public int type;
	/**
	 * Empty for every filter entry and for audio ids 0 and 1; otherwise an audio file name such as
	 * audio_qings.mp3.
	 */
	public String videoEditSource;
	/**
	 * Set only for filter entries; every audio entry passes null.
	 */
	public VideoFilterType videoFilter;
	/**
	 * Takes the unselected background before the selected one, the reverse of the field order, so
	 * swapping them at a call site silently exchanges the two images.
	 */
	public VideoEditBean(int videoId, String videoName, String videoUnSelBg,
			String videoSelBg, int type, String videoEditSource,
			VideoFilterType videoFilter) {
		super();
		this.videoId = videoId;
		this.videoName = videoName;
		this.videoSelBg = videoSelBg;
		this.videoUnSelBg = videoUnSelBg;
		this.type = type;
		this.videoEditSource = videoEditSource;
		this.videoFilter = videoFilter;
	}


	/**
	 * Ten entries with ids 1 to 10, in list order rather than enum order (Inkwell is id 7, ahead
	 * of InFection). Vignette is not included. Selected and unselected backgrounds are the same
	 * name for every entry.
	 */
	public static ArrayList<VideoEditBean> getVideoFilter(){
		ArrayList<VideoEditBean> videoFilters = new ArrayList<VideoEditBean>();
		videoFilters.add(new VideoEditBean(1, VideoFilterType.Artwork.getName(),"lvj_bg_yt","lvj_bg_yt",VIDEO_FILTER_TYPE,"",VideoFilterType.Artwork));
		videoFilters.add(new VideoEditBean(2, VideoFilterType.Sutro.getName(),"lvj_bg_jp","lvj_bg_jp",VIDEO_FILTER_TYPE,"",VideoFilterType.Sutro));
		videoFilters.add(new VideoEditBean(3, VideoFilterType.XPro2.getName(),"lvj_bg_wy","lvj_bg_wy",VIDEO_FILTER_TYPE,"",VideoFilterType.XPro2));
		videoFilters.add(new VideoEditBean(4, VideoFilterType.Portrait.getName(),"lvj_bg_mf","lvj_bg_mf",VIDEO_FILTER_TYPE,"",VideoFilterType.Portrait));
		videoFilters.add(new VideoEditBean(5, VideoFilterType.Earlybird.getName(),"lvj_bg_lomo","lvj_bg_lomo",VIDEO_FILTER_TYPE,"",VideoFilterType.Earlybird));
		videoFilters.add(new VideoEditBean(6, VideoFilterType.OldPhoto.getName(),"lvj_bg_hj","lvj_bg_hj",VIDEO_FILTER_TYPE,"",VideoFilterType.OldPhoto));
		videoFilters.add(new VideoEditBean(7, VideoFilterType.Inkwell.getName(),"lvj_bg_hb","lvj_bg_hb",VIDEO_FILTER_TYPE,"",VideoFilterType.Inkwell));
		videoFilters.add(new VideoEditBean(8, VideoFilterType.InFection.getName(),"lvj_bg_mh","lvj_bg_mh",VIDEO_FILTER_TYPE,"",VideoFilterType.InFection));
		videoFilters.add(new VideoEditBean(9, VideoFilterType.Kelvin.getName(),"lvj_bg_sm","lvj_bg_sm",VIDEO_FILTER_TYPE,"",VideoFilterType.Kelvin));
		videoFilters.add(new VideoEditBean(10, VideoFilterType.Toaster.getName(),"lvj_bg_ljr","lvj_bg_ljr",VIDEO_FILTER_TYPE,"",VideoFilterType.Toaster));
		return videoFilters;
	}
	
	/**
	 * Seventeen entries with ids 0 to 16. Ids 0 and 1 carry an empty videoEditSource, which
	 * separates them from the music tracks at ids 2 to 16, each naming its own mp3.
	 */
	public static ArrayList<VideoEditBean> getVideoAudio(){
		ArrayList<VideoEditBean> videoAudios = new ArrayList<VideoEditBean>();
		videoAudios.add(new VideoEditBean(0, "原音","music_bg_yy","music_bg_yy",VIDEO_AUDIO_TYPE,"",null));
		videoAudios.add(new VideoEditBean(1, "无配乐","music_bg_0","music_bg_0",VIDEO_AUDIO_TYPE,"",null));
		videoAudios.add(new VideoEditBean(2, "轻松","music_bg_qings","music_bg_qings",VIDEO_AUDIO_TYPE,"audio_qings.mp3",null));
		videoAudios.add(new VideoEditBean(3, "安静","music_bg_anj","music_bg_anj",VIDEO_AUDIO_TYPE,"audio_anj.mp3",null));
		videoAudios.add(new VideoEditBean(4, "怀旧","music_bg_huaij","music_bg_huaij",VIDEO_AUDIO_TYPE,"audio_huaij.mp3",null));
		videoAudios.add(new VideoEditBean(5, "帅气","music_bg_shuaiq","music_bg_shuaiq",VIDEO_AUDIO_TYPE,"audio_shuaiq.mp3",null));
		videoAudios.add(new VideoEditBean(6, "流行","music_bg_liux","music_bg_liux",VIDEO_AUDIO_TYPE,"audio_liux.mp3",null));
		videoAudios.add(new VideoEditBean(7, "幽默","music_bg_youm","music_bg_youm",VIDEO_AUDIO_TYPE,"audio_youm.mp3",null));
		videoAudios.add(new VideoEditBean(8, "愉快","music_bg_yuk","music_bg_yuk",VIDEO_AUDIO_TYPE,"audio_yuk.mp3",null));
		videoAudios.add(new VideoEditBean(9, "美好","music_bg_meih","music_bg_meih",VIDEO_AUDIO_TYPE,"audio_meih.mp3",null));
		videoAudios.add(new VideoEditBean(10, "欢乐","music_bg_huanl","music_bg_huanl",VIDEO_AUDIO_TYPE,"audio_huanl.mp3",null));
		videoAudios.add(new VideoEditBean(11, "温馨","music_bg_wenx","music_bg_wenx",VIDEO_AUDIO_TYPE,"audio_wenx.mp3",null));
		videoAudios.add(new VideoEditBean(12, "震撼","music_bg_zhenh","music_bg_zhenh",VIDEO_AUDIO_TYPE,"audio_zhenh.mp3",null));
		videoAudios.add(new VideoEditBean(13, "惊悚","music_bg_jings","music_bg_jings",VIDEO_AUDIO_TYPE,"audio_jings.mp3",null));
		videoAudios.add(new VideoEditBean(14, "神秘","music_bg_shenm","music_bg_shenm",VIDEO_AUDIO_TYPE,"audio_shenm.mp3",null));
		videoAudios.add(new VideoEditBean(15, "悲伤","music_bg_beis","music_bg_beis",VIDEO_AUDIO_TYPE,"audio_beis.mp3",null));
		videoAudios.add(new VideoEditBean(16, "活力","music_bg_huol","music_bg_huol",VIDEO_AUDIO_TYPE,"audio_huol.mp3",null));
		return videoAudios;
	}
}
