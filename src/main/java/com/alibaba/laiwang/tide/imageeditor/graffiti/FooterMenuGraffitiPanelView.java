/*
 * Builds the graffiti footer: two switchable settings panels, one for stroke width and one for
 * color, plus undo and clear actions for a GraffitiView. Choices go into GraffitiView's static
 * strokeWidth and defaultColor fields rather than into one view. Each panel is inflated on first
 * display, wired once and then swapped into the shared container, with settingsMode tracking which
 * one is visible. The color panel maps a touch x coordinate to one of 21 equal slots across the
 * screen width, less a 64-pixel margin on each side, and moves a cursor to that slot's center.
 * setGraffitiView must be called before undo or clear is tapped.
 */
package com.alibaba.laiwang.tide.imageeditor.graffiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;

import unnamed.ResourceIds3.EditLayoutIds;
import unnamed.ResourceIds3.ViewIds;
import unnamed.UiUtils;

public class FooterMenuGraffitiPanelView extends LinearLayout {
    
    private static String TAG = "FooterMenuGraffitiPanelView";
    
    // 涂鸦参数
    enum SettingsMode { FontSizeSettingsMode, ColorSettingsMode };
    
    // 按钮
    private Button fontSizeButton;
    private Button colorButton;
    private ImageButton preStepButton;
    private ImageButton clearButton;
    
    // 组件
    private RelativeLayout container;
    private LayoutInflater inflater;
    /**
     * Stays null until setGraffitiView; the undo and clear handlers dereference it without a
     * check.
     */
    private GraffitiView graffitiView = null;
    private Activity activity;
    /**
     * Shared by both panels; each fills the container completely.
     */
    private RelativeLayout.LayoutParams fullLayoutParams;
    
    
    // 字体组件
    private static int FONT_SIZE_COUNT = 5;
    /**
     * Inflated on the first showFontSizePanel call and reused afterwards.
     */
    private View fontSizePanel = null;
    private RelativeLayout[] fontSizeButtons;
    /**
     * Stroke width for each size button, indexed 0 to 4 in the same order as fontSizeButtons.
     */
    private static final int[] strokeWidths = new int[] { 2, 6, 12, 24, 48 };
    
    // 颜色组件
    private static int COLOR_COUNT = 21;
    private GradientDrawable cursorDrawable;
    private ImageView colorCursor;
    private RelativeLayout.LayoutParams cursorLayoutParams;
    private View colorPanel = null;
    /**
     * Opaque ARGB values, one per slider slot, in left-to-right order; the 21 entries match
     * COLOR_COUNT.
     */
    private static final int[] colors = {
        0xFFCC3333, 0xFF660000, 0xFFFF338F, 0xFF993399, 0xFF663399, 0xFF333399,
        0xFF0066CC, 0xFF0099CC, 0xFF66CCCC, 0xFF008C00, 0xFF77CC33, 0xFFFFFF00,
        0xFFFFCC33, 0xFFFF9900, 0xFFFF6600, 0xFF996633, 0xFF663300, 0xFF000000,
        0xFF999999, 0xFFCCCCCC, 0xFFFFFFFF
    };
    
    /**
     * Width in pixels of one color slot; -1 means not yet computed, and it is filled lazily from
     * the screen width.
     */
    private float colorStep = -1;
    
    // 当前设置
    private SettingsMode settingsMode;
    
    
    public FooterMenuGraffitiPanelView(Activity activity){
        super(activity);
        this.activity = activity;
        
        inflater = activity.getLayoutInflater();
        View graffitiPanelView = inflater.inflate(EditLayoutIds.image_edit_footer_graffiti_panel, null);
        this.addView(graffitiPanelView);
        this.fullLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fontSizeButtons = new RelativeLayout[FONT_SIZE_COUNT];
        
        container = (RelativeLayout) graffitiPanelView.findViewById(ViewIds.graffiti_layout);
        fontSizeButton = (Button) graffitiPanelView.findViewById(ViewIds.image_edit_graffiti_font_size_button);
        colorButton = (Button) graffitiPanelView.findViewById(ViewIds.image_edit_graffiti_color_button);
        preStepButton = (ImageButton) graffitiPanelView.findViewById(ViewIds.image_edit_graffiti_pre_step_button);
        clearButton = (ImageButton) graffitiPanelView.findViewById(ViewIds.image_edit_graffiti_clear_button);
        
        fontSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizePanel();
            }
        });
        
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPanel();
            }
        });
        
        preStepButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                graffitiView.undo();
            }
        });
        
        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only the positive button clears; the negative handler does nothing and the
                // dialog just closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("是否要清空所有涂鸦？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        graffitiView.clearPaths();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        
        // The size panel is shown first; initDefaults then also sets the color, since the color
        // panel is not built yet.
        showFontSizePanel();
        initDefaults();
    }
    
    // 显示字体界面
    private void showFontSizePanel() {
        
        // The panel and its five listeners are created once; later calls only re-select the tab
        // and swap the container's child.
        if (fontSizePanel == null) {
            
            fontSizePanel = inflater.inflate(EditLayoutIds.image_edit_footer_graffiti_panel_fontsize_layout, null);
            fontSizeButtons[0] = (RelativeLayout) fontSizePanel.findViewById(ViewIds.font_size_button_1);
            fontSizeButtons[1] = (RelativeLayout) fontSizePanel.findViewById(ViewIds.font_size_button_2);
            fontSizeButtons[2] = (RelativeLayout) fontSizePanel.findViewById(ViewIds.font_size_button_3);
            fontSizeButtons[3] = (RelativeLayout) fontSizePanel.findViewById(ViewIds.font_size_button_4);
            fontSizeButtons[4] = (RelativeLayout) fontSizePanel.findViewById(ViewIds.font_size_button_5);
            
            fontSizeButtons[0].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(0);
                }
            });
            
            fontSizeButtons[1].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(1);
                }
            });
            
            fontSizeButtons[2].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(2);
                }
            });
            
            fontSizeButtons[3].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(3);
                }
            });
            
            fontSizeButtons[4].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(4);
                }
            });
            
            // The first build selects the thinnest stroke, strokeWidths[0].
            setFontSize(0);
        }
        
        fontSizeButton.setSelected(true);
        colorButton.setSelected(false);
        settingsMode = SettingsMode.FontSizeSettingsMode;
        // The container holds one panel at a time, so the other one is detached here but kept for
        // reuse.
        container.removeAllViews();
        container.addView(fontSizePanel, this.fullLayoutParams);

    }
    
    // 显示颜色界面
    private void showColorPanel() {
        
        if (colorPanel == null) {
            
            colorPanel = inflater.inflate(EditLayoutIds.image_edit_footer_graffiti_panel_color_layout, null);
            colorCursor = (ImageView) colorPanel.findViewById(ViewIds.color_cursor);
            cursorLayoutParams = (RelativeLayout.LayoutParams)colorCursor.getLayoutParams();
            cursorDrawable = (GradientDrawable) colorCursor.getBackground();
            
            colorPanel.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_DOWN:
                            // Touches are ignored unless the color panel is the active one.
                            if (settingsMode == SettingsMode.ColorSettingsMode && cursorLayoutParams != null) {
                                selectColorAt((int)event.getX());
                            }
                            break;
                    }
                    // Consuming ACTION_DOWN keeps later ACTION_MOVE events coming, so dragging
                    // slides the cursor across the colors.
                    return true;
                }
            });
            // The first build puts the cursor on colors[0], the same color initDefaults sets.
            setColorIndex(0);
        }
        fontSizeButton.setSelected(false);
        colorButton.setSelected(true);
        settingsMode = SettingsMode.ColorSettingsMode;
        container.removeAllViews();
        container.addView(colorPanel, this.fullLayoutParams);
    }
    
    // 设置字体Size
    private void setFontSize(int index){
        
        if (index < 0 && index >= FONT_SIZE_COUNT) {
            return;
        }
        // Marks the button at index as selected and clears the other four.
        for (int i=0; i<FONT_SIZE_COUNT; i++) {
            if (i == index) {
                fontSizeButtons[i].setSelected(true);
            } else {
                fontSizeButtons[i].setSelected(false);
            }
        }
        // Static field, so the width applies to GraffitiView as a class, not only to graffitiView.
        GraffitiView.strokeWidth = strokeWidths[index];

    }
    
    // 设置颜色
    private void setColorIndex(int index){
        
        // Also returns before the color panel exists, when cursorDrawable and cursorLayoutParams
        // are still null.
        if (index < 0 || index >= COLOR_COUNT || cursorDrawable == null || cursorLayoutParams == null) {
            return;
        }
        
        cursorDrawable.setColor(colors[index]);
        
        if (colorStep < 0) {
            colorStep = (UiUtils.getScreenWidth(activity) - 128.0F) / COLOR_COUNT;
        }
        // Example: on a 1080-pixel screen colorStep is (1080 - 128) / 21 ≈ 45.33, so index 0
        // centers at 45.33 × 0.5 + 64 ≈ 86 and index 20 at 45.33 × 20.5 + 64 ≈ 993.
        int sliderCenterX = (int)(colorStep * (index + 0.5) + 64.0);
        // Shifts the cursor left by half its width, so its center and not its left edge sits on
        // sliderCenterX.
        cursorLayoutParams.leftMargin = sliderCenterX - (cursorLayoutParams.width >> 1);
        colorCursor.requestLayout();
        
        GraffitiView.defaultColor = colors[index];
    }
    
    /**
     * Inverse of the placement in setColorIndex; x is the touch position in the color panel's
     * coordinates.
     */
    private void selectColorAt(int x) {
        if (colorStep < 0) {
            colorStep = (UiUtils.getScreenWidth(activity) - 128.0F) / COLOR_COUNT;
        }
        // Example on a 1080-pixel screen: x = 250 gives (250 - 64) / 45.33 ≈ 4.1, so index 4. The
        // int cast truncates toward zero, so x = 40 still gives index 0, while an x of 18 or less,
        // or of 1016 or more, yields an index that setColorIndex rejects.
        int index = (int) ((x - 64) / colorStep);
        setColorIndex(index);
    }
    
    /**
     * Sets the view that undo and clear act on; size and color choices do not go through it.
     */
    public void setGraffitiView(GraffitiView view){
        this.graffitiView = view;
    }

    
    
    /**
     * Resets the shared GraffitiView brush to the first color and the thinnest stroke, whatever an
     * earlier panel left there.
     */
    private static void initDefaults() {
        GraffitiView.defaultColor = colors[0];
        GraffitiView.strokeWidth = strokeWidths[0];
    }
}
