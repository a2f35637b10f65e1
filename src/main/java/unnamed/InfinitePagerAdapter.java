/*
 * Makes a pager appear endless. It reports Integer.MAX_VALUE items and, before asking the wrapped
 * adapter for a view type, an id or a binding, folds each position back into that adapter's range
 * with toRealPosition.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.babylon.story.widget.RecyclerViewPager;

/**
 * Reports an endless item count and maps every position back onto the wrapped adapter.
 */
public class InfinitePagerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerPagerAdapterWrapper<VH> {
	public InfinitePagerAdapter(final RecyclerViewPager viewPager, final RecyclerView.Adapter<VH> adapter) {
		super(viewPager, adapter);
	}
	
	public int getRealCount() {
		return super.getItemCount();
	}
	
	@Override
	public int getItemCount() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public int getItemViewType(final int position) {
		return super.getItemViewType(this.toRealPosition(position));
	}
	
	@Override
	public long getItemId(final int position) {
		return super.getItemId(this.toRealPosition(position));
	}
	
	@Override
	public void onBindViewHolder(final VH vh, final int position) {
		super.onBindViewHolder(vh, this.toRealPosition(position));
	}
	
	/**
	 * Positions at or past the real count wrap with modulo: with a real count of 5, position 12
	 * gives 2 and position 4 stays 4. With no real items the position is returned unchanged, which
	 * avoids dividing by zero.
	 */
	public int toRealPosition(final int position) {
		int realPosition = position;
		if(this.getRealCount() > 0 && position >= this.getRealCount()) {
			realPosition = position % this.getRealCount();
		}
		return realPosition;
	}
}
