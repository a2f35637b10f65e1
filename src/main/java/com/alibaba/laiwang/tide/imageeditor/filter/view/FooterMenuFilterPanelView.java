/*
 * Shows the FilterRepository filters as a horizontal scroll strip and reports the chosen filter
 * index to a FilterPanelListener. Both constructors inflate the same panel, give a FilterAdapter
 * to the scroll view with position 0 pre-selected, and attach one shared click listener. On each
 * tap the listener restyles the affected ViewHolders, then stores the new selected position and
 * holder in the adapter, then calls onIndexSelected. Tapping the filter that is already selected
 * falls back to index 0.
 */
package com.alibaba.laiwang.tide.imageeditor.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;

import unnamed.FilterAdapter;
import unnamed.FilterAdapter.ViewHolder;
import unnamed.FilterRepository;
import unnamed.ResourceIds3.ColorIds;
import unnamed.ResourceIds3.EditLayoutIds;
import unnamed.ResourceIds3.ViewIds;

public class FooterMenuFilterPanelView extends LinearLayout{
    
    private SelrovelHorizontalScrollView scrollView;
    private FilterAdapter adapter;
    private Context context;
    private LayoutInflater inflater;

    public FooterMenuFilterPanelView(Context context){
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        View filterView = inflater.inflate(EditLayoutIds.image_edit_footer_panel, null);
        scrollView = (SelrovelHorizontalScrollView) filterView.findViewById(ViewIds.scroll_view);
        adapter = new FilterAdapter(context, FilterRepository.getInstance(context).getFilters());
        // Position 0 starts selected, so the first tap on any other item moves the selection away
        // from it.
        adapter.setSelectedPosition(0);
        scrollView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(itemClickListener);
        addView(filterView);
    }
    
    /**
     * Same setup as the Context-only constructor, used when the view is inflated from XML; keep
     * the two in step.
     */
    public FooterMenuFilterPanelView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        View filterView = inflater.inflate(EditLayoutIds.image_edit_footer_panel, null);
        scrollView = (SelrovelHorizontalScrollView) filterView.findViewById(ViewIds.scroll_view);
        adapter = new FilterAdapter(context, FilterRepository.getInstance(context).getFilters());
        adapter.setSelectedPosition(0);
        scrollView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(itemClickListener);
        addView(filterView);
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            
            int selectedIndex = position;
            
            // Tapping the current selection turns it off: e.g. with 3 selected, a tap on 3 sends
            // index 0 instead.
            if(adapter.getSelectedPosition() == position){
                
                selectedIndex = 0;
                
                ViewHolder holder = (ViewHolder) view.getTag();
                if(holder != null){
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                    holder.nameView.setBackgroundColor(context.getResources().getColor(ColorIds.colorUnselected));
                }
                
                // The holder from getCachedHolder gets the selected styling and becomes the
                // adapter's selected holder, paired with position 0 set below.
                holder = adapter.getCachedHolder();
                if(holder != null){
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setBackgroundColor(context.getResources().getColor(ColorIds.colorSelected));
                }
                adapter.setSelectedHolder(holder);
                
            }else{
                
                // The tapped row gets the selected icon and color, then the previously selected
                // row is restored to the unselected look.
                ViewHolder holder = (ViewHolder) view.getTag();
                if(holder != null){
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setBackgroundColor(context.getResources().getColor(ColorIds.colorSelected));
                }
                
                holder = adapter.getSelectedHolder();
                if(holder != null){
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                    holder.nameView.setBackgroundColor(context.getResources().getColor(ColorIds.colorUnselected));
                }
                // The tag may be null, in which case the adapter records no selected holder.
                adapter.setSelectedHolder((ViewHolder)view.getTag());
            }
            // Saved after the restyling, so the next tap compares against this position.
            adapter.setSelectedPosition(selectedIndex);
            
            // setFilterClick must have been called before the first tap, because listener is used
            // without a null check.
            listener.onIndexSelected(selectedIndex);
        }
        
    };
    
    public void setFilterClick(FilterPanelListener click){
        this.listener = click;
    }
    
    private FilterPanelListener listener;
    
    public interface FilterPanelListener{
        
        public void onIndexSelected(int index);
        
        public void onPanelToggled(boolean show);
        
    }
    
}
