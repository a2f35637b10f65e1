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
		}
		filterCount = result.size();
		position = 0;
	}

	public VideoFilterDefine.FilterType previous() {
		position--;
		// position is never bounded. With 3 filters, a first previous() moves position to -1 and
		// gives index 2, the last filter. With no filters, the modulo by zero throws
		// ArithmeticException.
		int index = Math.abs(filterCount + position ) % filterCount ;
		return null != filters ? (VideoFilterDefine.FilterType) (filters[index]) : null;
	}

	public VideoFilterDefine.FilterType next() {
		position++;
		int index = Math.abs(filterCount + position) % filterCount;
		return null != filters ? (VideoFilterDefine.FilterType) (filters[index]) : null;
	}
}
