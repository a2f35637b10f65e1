/*
 * Adapter that hands item creation, counting, view types, ids and binding to a wrapped adapter,
 * and after each bind stretches the item view to fill the pager along its scroll axis. Observer
 * registration and the stable-ids flag go to both adapters, so changes signalled by the wrapped
 * adapter reach the RecyclerView watching this one. Subclasses can remap positions before these
 * delegating calls.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.story.widget.RecyclerViewPager;

public class RecyclerPagerAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	public RecyclerView.Adapter<VH> adapter;
	private final RecyclerViewPager viewPager;
	
	public RecyclerPagerAdapterWrapper(final RecyclerViewPager viewPager, final RecyclerView.Adapter<VH> adapter) {
		super();
		this.adapter = adapter;
		this.viewPager = viewPager;
		// Called only after the adapter field is set, because the overridden setHasStableIds also
		// writes to the wrapped adapter.
		setHasStableIds(this.adapter.hasStableIds());
	}
	
	@Override
	public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return this.adapter.onCreateViewHolder(parent, viewType);
	}
	
	@Override
	public void registerAdapterDataObserver(final RecyclerView.AdapterDataObserver observer) {
		super.registerAdapterDataObserver(observer);
		// Registering the observer on the wrapped adapter as well means its notify calls reach the
		// RecyclerView directly.
		this.adapter.registerAdapterDataObserver(observer);
	}
	
	@Override
	public void unregisterAdapterDataObserver(final RecyclerView.AdapterDataObserver observer) {
		super.unregisterAdapterDataObserver(observer);
		this.adapter.unregisterAdapterDataObserver(observer);
	}
	
	@Override
	public void onBindViewHolder(final VH vh, final int position) {
		this.adapter.onBindViewHolder(vh, position);
		View itemView = vh.itemView;
		ViewGroup.LayoutParams params;
		if(itemView.getLayoutParams() == null) {
			// MATCH_PARENT in both directions, used when the item view has no params yet.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			params = itemView.getLayoutParams();
		}
		// size each page to the pager's inner width or height
		if(this.viewPager.getLayoutManager().canScrollHorizontally()) {
			// For example, a pager 1080 pixels wide with 40 pixels of padding on each side gives
			// pages 1000 pixels wide. Only the size along the scroll axis changes; the other
			// dimension keeps its existing value, or MATCH_PARENT for a fresh params object.
			params.width = this.viewPager.getWidth() - this.viewPager.getPaddingLeft() - this.viewPager.getPaddingRight();
		} else {
			params.height = this.viewPager.getHeight() - this.viewPager.getPaddingTop() - this.viewPager.getPaddingBottom();
		}
		itemView.setLayoutParams(params);
	}
	
	@Override
	public void setHasStableIds(final boolean hasStableIds) {
		super.setHasStableIds(hasStableIds);
		this.adapter.setHasStableIds(hasStableIds);
	}
	
	@Override
	public int getItemCount() {
		return this.adapter.getItemCount();
	}
	
	@Override
	public int getItemViewType(final int position) {
		return this.adapter.getItemViewType(position);
	}
	
	@Override
	public long getItemId(final int position) {
		return this.adapter.getItemId(position);
	}
}
