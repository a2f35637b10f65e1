/*
 * Builds the image editor's footer: a row of tabs, one per menu category, above a container that
 * shows one panel at a time. Tapping a tab maps the tab's view id back to a category, moves the
 * highlight and calls the matching show method. Each show method creates its panel on first use,
 * swaps it into the container and sets the static GraffitiView.drawingDisabled and
 * WatermarkLayout.touchLocked flags, so only the active tool takes touches on the image. The host
 * registers the chartlet, filter and watermark callbacks and the GraffitiView through the setters,
 * and the panels forward the user's picks to those callbacks.
 */
package com.alibaba.android.babylon.imageedit.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.laiwang.tide.imageeditor.filter.view.FooterMenuFilterPanelView;
import com.alibaba.laiwang.tide.imageeditor.graffiti.FooterMenuGraffitiPanelView;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;
import com.alibaba.selrovel.tide.imageeditor.watermark.view.WatermarkLayout;

import unnamed.ChartletPanelView;
import unnamed.DisplayUtils;
import unnamed.EmoiItem;
import unnamed.WatermarkPanel;

/**
 * Footer menu fragment: filter, chartlet, watermark and graffiti panels.
 */
public class ImageEditFooterFragment extends FragmentBase {
    /**
     * Starts at FILTER, so createTabView highlights that tab and selectCategory ignores a tap on
     * it until another tab is chosen.
     */
    private ImageEditFooterMenuCategory selectedCategory = ImageEditFooterMenuCategory.FILTER;

    /**
     * The highlighted tab; selectCategory clears its selected state before marking the next tab.
     */
    private View selectedView;
    /**
     * A fifth of the screen width rounded up, set by computeTabSize and applied as each tab's
     * minimum width.
     */
    private int tabWidth;
    private int tabHeight;
    private LayoutInflater layoutInflater;
    /**
     * Holds one panel at a time, because every show method empties it before adding its own panel.
     */
    private ViewGroup panelContainer;

    /**
     * Panels
     */
    private WatermarkPanel watermarkPanel = null;
    /**
     * Each panel is built on its first show and then reused, so its state survives switching tabs
     * until onDestroy or onDetach drops it.
     */
    private FooterMenuGraffitiPanelView graffitiPanel = null;
    private FooterMenuFilterPanelView filterPanel = null;
    private ChartletPanelView chartletPanel = null;

    /**
     * Passed to the graffiti panel only when that panel is built, so it has to be set before the
     * graffiti tab is first opened.
     */
    private GraffitiView graffitiView = null;
    /**
     * Click callback
     */
    private ChartletPanelView.ChartletClickListener chartletCallback;
    /**
     * Host listeners. The panels' own listeners forward picks to them, and the show methods report
     * panel changes through them.
     */
    private FooterMenuFilterPanelView.FilterPanelListener filterCallback;
    private WatermarkPanel.WatermarkClickListener watermarkCallback;
    /**
     * Menu tabs view
     */
    private View filterTabView;
    /**
     * Kept so getTabView can find the tab to highlight when selectCategory is called without a
     * view.
     */
    private View watermarkTabView;
    private View chartletTabView;
    private View graffitiTabView;

    /**
     * Shared by every tab. createTabView sets each tab's id to its category id, so the id maps
     * straight back to a category; an unknown id gives null, which selectCategory ignores.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageEditFooterMenuCategory category = ImageEditFooterMenuCategory.getMenuCategoryById(v.getId());
            selectCategory(category, v);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tabs were already built in onCreateView, so this call only refreshes the size
        // fields.
        computeTabSize();
    }

    /**
     * Example: a 1082 px screen gives preWidth 216.4, which truncates to 216 and is bumped to 217
     * because it fell short, while tabHeight is 1082 / 8 = 135 by integer division.
     */
    private void computeTabSize() {
        int width = DisplayUtils.getScreenWidth();
        float preWidth = (1.0f * width) / 5;
        tabWidth = (int) preWidth;
        if (1.0d * tabWidth < preWidth) {
            tabWidth += 1;
        }
        tabHeight = width / 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read below but never assigned here, so it is expected to be filled by this
        // base call using getLayoutId.
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        ViewGroup container2 = (ViewGroup) rootView.findViewById(R.id.a17);
        // Must run before addMenuTabs, because createTabView reads tabWidth and tabHeight and
        // onActivityCreated runs later.
        computeTabSize();
        addMenuTabs(inflater, container2);
        panelContainer = (ViewGroup) rootView.findViewById(R.id.a16);
        // Shows the panel that matches the default FILTER tab; selectCategory would skip it
        // because the category does not change.
        showFilterPanel();

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the chartlet panel's events and drops the panel, so the next show builds a
        // fresh one.
        if (chartletPanel != null) {
            chartletPanel.unregisterEvents();
            chartletPanel = null;
        }

        if (filterPanel != null) {
            filterPanel = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (chartletPanel != null) {
            chartletPanel.unregisterEvents();
            chartletPanel = null;
        }

        if (filterPanel != null) {
            filterPanel = null;
        }
        // Every show method except showGraffitiPanel sets this static flag, so it is switched back
        // here to keep it from staying set after the fragment leaves.
        GraffitiView.drawingDisabled = false;
    }

    private void addMenuTabs(LayoutInflater inflater, ViewGroup container) {
        // layout params
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // One shared params object with weight 1 gives every tab an equal share of the row.
        lParams.weight = 1;

        // tabs
        for (ImageEditFooterMenuCategory tab : ImageEditFooterMenuCategory.values()) {
            // Tabs are added in enum declaration order: filter, chartlet, watermark, graffiti.
            View commonView = createTabView(inflater, tab);
            switch (tab) {
                case FILTER:
                    filterTabView = commonView;
                    break;
                case CHARTLET:
                    chartletTabView = commonView;
                    break;
                case WATERMARK:
                    watermarkTabView = commonView;
                    break;
                case GRAFFITI:
                    graffitiTabView = commonView;
                    break;
                default:
                    filterTabView = commonView;
                    break;
            }

            container.addView(commonView, lParams);
        }
    }

    /**
     * Swaps the panel only; unlike selectCategory it leaves the tab highlight and selectedCategory
     * as they are.
     */
    public void showPanel(ImageEditFooterMenuCategory category) {
        switch (category) {
            case FILTER:
                showFilterPanel();
                break;
            case CHARTLET:
                showChartletPanel();
                break;
            case WATERMARK:
                showWatermarkPanel();
                break;
            case GRAFFITI:
                showGraffitiPanel();
                break;
            default:
                break;
        }
    }

    private View createTabView(LayoutInflater inflater, ImageEditFooterMenuCategory category) {
        // Inflated with no parent, so the size is set through minimum width and height rather than
        // layout params.
        View menuTabView = inflater.inflate(R.layout.i7, null);
        menuTabView.setId(category.getId());
        // size
        menuTabView.setMinimumHeight(tabHeight);
        menuTabView.setMinimumWidth(tabWidth);

        // text
        ((TextView) menuTabView.findViewById(R.id.a4k)).setText(getString(category.titleRes));

        // default
        if (category == selectedCategory) {
            menuTabView.setSelected(true);
            selectedView = menuTabView;
            selectedCategory = category;
        }

        menuTabView.setOnClickListener(menuClickListener);
        return menuTabView;
    }

    /**
     * Order matters: clear the old highlight, mark the new tab, notify the watermark callback,
     * show the panel, and record the category last. A null or unchanged category returns before
     * anything changes.
     */
    public void selectCategory(ImageEditFooterMenuCategory category, View view) {
        if ((category == null) || (category == selectedCategory)) {
            return;
        }

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        // With a null view the tab stored for the category is used.
        selectedView = (view != null) ? view : getTabView(category);
        selectedView.setSelected(true);


        if (watermarkCallback != null) {
            // Sent on every tab change, not only when the watermark tab is involved.
            watermarkCallback.onSelectionChanged();
        }

        // sub panel view
        showPanel(category);
        selectedCategory = category;
    }

    private View getTabView(ImageEditFooterMenuCategory category) {
        switch (category) {
            case FILTER:
                return filterTabView;
            case CHARTLET:
                return chartletTabView;
            case WATERMARK:
                return watermarkTabView;
            case GRAFFITI:
                return graffitiTabView;
            default:
                return filterTabView;
        }
    }

    private void showFilterPanel() {
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (filterPanel == null) {
            filterPanel = new FooterMenuFilterPanelView(hostActivity);
            filterPanel.setFilterClick(new FooterMenuFilterPanelView.FilterPanelListener() {
                @Override
                public void onIndexSelected(int index) {
                    // Passes the index to the host. The panel's own toggle event is dropped,
                    // because the fragment reports toggles itself at the end of each show method.
                    filterCallback.onIndexSelected(index);
                }

                @Override
                public void onPanelToggled(boolean isDisplay) {

                }
            });
        }

        // Removing first keeps the container to a single panel, and re-adding an already attached
        // panel would fail without it.
        panelContainer.removeAllViews();
        panelContainer.addView(filterPanel, lParams);

        if (chartletCallback != null) {
            chartletCallback.onDisableChartletFunctionChanged(true);
        }

        // Filter mode: drawing off, watermark touches locked, chartlet function disabled,
        // watermark location shown, and the filter panel reported as displayed.
        GraffitiView.drawingDisabled = true;
        WatermarkLayout.touchLocked = true;

        if (watermarkCallback != null) {
            watermarkCallback.onLocationVisibilityChanged(true);
        }

        if (filterCallback != null) {
            filterCallback.onPanelToggled(true);
        }
    }

    private void showChartletPanel() {
        // Unlike the other panels, the chartlet panel wraps its height.
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (chartletPanel == null) {
            // supportDynamicChartlet is read once, when the panel is first built.
            chartletPanel = new ChartletPanelView(hostActivity, ImageEditActivity.supportDynamicChartlet);
            chartletPanel.setChartletClick(new ChartletPanelView.ChartletClickListener() {
                @Override
                public void onChartletSelected(EmoiItem item) {
                    chartletCallback.onChartletSelected(item);
                }

                @Override
                public void onDisableChartletFunctionChanged(boolean isDisableChartletFunction) {
                }
            });
        }

        panelContainer.removeAllViews();
        panelContainer.addView(chartletPanel, lParams);

        if (chartletCallback != null) {
            // Chartlet mode is the only one that enables the chartlet function; drawing stays off
            // and watermark touches stay locked.
            chartletCallback.onDisableChartletFunctionChanged(false);
        }

        GraffitiView.drawingDisabled = true;
        WatermarkLayout.touchLocked = true;


        if (watermarkCallback != null) {
            watermarkCallback.onLocationVisibilityChanged(true);
        }

        if (filterCallback != null) {
            filterCallback.onPanelToggled(false);
        }
    }

    private void showWatermarkPanel() {
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (watermarkPanel == null) {
            watermarkPanel = new WatermarkPanel(hostActivity);
            watermarkPanel.setWatermarkItemClick(new WatermarkPanel.WatermarkClickListener() {
                @Override
                public void onWatermarkSelected(final String id, final int index) {
                    watermarkCallback.onWatermarkSelected(id, index);
                }

                @Override
                public void onWatermarkReset() {
                    watermarkCallback.onWatermarkReset();
                }

                @Override
                public void onSelectionChanged() {
                    watermarkCallback.onSelectionChanged();
                }

                @Override
                public void onLocationVisibilityChanged(boolean isDisableWatermarkFunction) {
                }
            });
        }

        panelContainer.removeAllViews();
        panelContainer.addView(watermarkPanel, lParams);

        if (chartletCallback != null) {
            chartletCallback.onDisableChartletFunctionChanged(true);
        }

        GraffitiView.drawingDisabled = true;
        // Watermark mode is the only one that unlocks watermark touches, and it hides the location
        // by passing false.
        WatermarkLayout.touchLocked = false;

        if (watermarkCallback != null) {
            watermarkCallback.onLocationVisibilityChanged(false);
        }

        if (filterCallback != null) {
            filterCallback.onPanelToggled(false);
        }
    }

    private void showGraffitiPanel() {
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (graffitiPanel == null) {
            graffitiPanel = new FooterMenuGraffitiPanelView(hostActivity);
            // The GraffitiView held at this moment is bound for the panel's lifetime.
            graffitiPanel.setGraffitiView(graffitiView);
        }

        panelContainer.removeAllViews();
        panelContainer.addView(graffitiPanel, lParams);

        if (chartletCallback != null) {
            chartletCallback.onDisableChartletFunctionChanged(true);
        }

        // Graffiti mode is the only one that turns drawing on.
        GraffitiView.drawingDisabled = false;
        WatermarkLayout.touchLocked = true;


        if (watermarkCallback != null) {
            watermarkCallback.onLocationVisibilityChanged(true);
        }

        if (filterCallback != null) {
            filterCallback.onPanelToggled(false);
        }
    }

    /**
     * The show methods skip this callback when it is null.
     */
    public void setChartletCallback(ChartletPanelView.ChartletClickListener click) {
        this.chartletCallback = click;
    }

    public void setFilterCallback(FooterMenuFilterPanelView.FilterPanelListener click) {
        this.filterCallback = click;
    }

    public void setWatermarkCallback(WatermarkPanel.WatermarkClickListener click) {
        this.watermarkCallback = click;
    }

    public void setGraffitiView(GraffitiView graffitiView) { this.graffitiView = graffitiView;}
}
