package unnamed;

import android.content.Context;

import java.util.List;

import org.webrtc.videoengine.VideoFilterDefine;

/**
 * Steps through the engine's video filters in both directions, wrapping at the ends.
 */
public class FilterCycler {

	private int filterCount;
	private VideoFilterDefine.FilterType[] filters;

	private int position;

	public FilterCycler(Context context) {
		List<VideoFilterDefine.FilterType> result = VideoFilterDefine.getInstance(context).getVideoFilters();
		if ( null != result ) {
			filters = result.toArray(new VideoFilterDefine.FilterType[result.size()]);
			filterCount = result.size();
		}
		position = 0;
	}

	public VideoFilterDefine.FilterType previous() {
		if ( 0 == filterCount ) return null;
		position--;
		// position is never bounded. With 3 filters, a first previous() moves position to -1 and
		// gives index 2, the last filter. With no filters, null is returned.
		int index = ((position % filterCount) + filterCount) % filterCount;
		return null != filters ? filters[index] : null;
	}

	public VideoFilterDefine.FilterType next() {
		if ( 0 == filterCount ) return null;
		position++;
		int index = ((position % filterCount) + filterCount) % filterCount;
		return null != filters ? filters[index] : null;
	}
}
