package com.alibaba.doraemon.statistics;

import android.view.View;

/**
 * Statistics gathered on their own: page timings, page paths and clicks on views.
 */
public interface AutoStatistics {

    /**
     * Says which pages (by activity simple name) are left out.
     */
    public interface Filter {

        public boolean doFilter(String name);
    }

    public void startPagePerfStatistics(Filter filter);

    public void stopPagePerfStatistics();

    public void startPagePathStatistics(Filter filter);

    public void stopPagePathStatistics();

    public void addViewClickStatistics(View view, String moduleName, View.OnClickListener listener);

    public void addListItemClickStatistics(View listView, String moduleName, View.OnClickListener listener);

    public void addFragmentSwitchedTime(String name, Long time);
}
