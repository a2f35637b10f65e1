/*
 * Builds the watermark model list from a raw JSON resource and shares it through a synchronized
 * singleton. The constructor derives a pixel scale from screen density. loadWatermarks then fills
 * two id-to-drawable maps before parseWatermarks reads each JSON entry, converting dp sizes to
 * pixels and attaching drawables for known built-in ids. The first parse puts a no-watermark entry
 * with id 000_0 at index 0, which the picker treats as the reset row. clearEditedFlags and
 * refreshWatermarks later walk the same list to reset editing state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkManager {

    /**
     * Created lazily by getInstance; it keeps the context of the first call, and contexts passed
     * later are ignored.
     */
    private static WatermarkManager instance = null;

    private Context context;

    // Built-in watermark list
    private List<WatermarkModel> watermarkModels;

    // Built-in watermark images.
    private Map<String, Integer> widgetImageResIds;
    // Built-in watermark thumbnails.
    private Map<String, Integer> thumbnailResIds;

    // Device scale.
    private float dpScale;

    /**
     * Synchronized so concurrent first calls build one instance; the JSON is parsed inside the
     * constructor while the lock is held.
     */
    public static synchronized WatermarkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WatermarkManager(context);
        }
        return instance;
    }

    public WatermarkManager(Context context) {
        this.context = context;
        // Sizes are scaled to 0.6 of the usual dp conversion: with density 2.0, dpScale is 1.2, so
        // 100 dp becomes 120 px.
        dpScale = context.getResources().getDisplayMetrics().density * 0.6f;
        // Parsing runs during construction, so by the time getInstance returns the list is built,
        // partly built, or still null if the resource could not be read.
        loadWatermarks();
    }

    /**
     * Loads the built-in watermarks.
     */
    public void loadWatermarks() {
        // The maps must exist before parsing, because parseWatermarks looks up built-in drawables
        // in them.
        initResourceMaps();

        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            is = context.getResources().openRawResource(ResourceIds3.WatermarkIds.watermark);

            // Copies the resource into memory one byte at a time; baos.toString then decodes the
            // bytes with the platform default charset.
            int i;
            baos = new ByteArrayOutputStream();
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            JSONArray jsonArray = JSONArray.parseArray(baos.toString());
            this.parseWatermarks(jsonArray, true);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the watermarks from JSON array.
     * @param watermarkJsonArray The watermarks in JSON array format.
     * @param isBuildIn Whether the watermarks are built-in.
     */
    private void parseWatermarks(JSONArray watermarkJsonArray, boolean isBuildIn) {
        // The list is created on first use and only appended to, so a second loadWatermarks adds
        // another 000_0 entry while JSON entries already present are skipped as duplicates.
        if (watermarkModels == null) {
            watermarkModels = new ArrayList<WatermarkModel>();
        }

        // Add the none watermark.
        WatermarkModel watermarkModelForReset = new WatermarkModel();
        // Added before the input is checked, so this entry exists even for a null or empty array.
        watermarkModelForReset.setBuiltIn(true);
        watermarkModelForReset.setWatermarkId("000_0");
        watermarkModelForReset.setThumbnailResId(ResourceIds3.DrawableIds.watermark_thumbnail_none);
        watermarkModels.add(watermarkModelForReset);

        if (watermarkJsonArray == null || watermarkJsonArray.size() <= 0) {
            return;
        }

        for (int i = 0; i<watermarkJsonArray.size(); ++i) {
            JSONObject watermarkJsonObject = watermarkJsonArray.getJSONObject(i);
            if (watermarkJsonObject == null) {
                continue;
            }

            // Cid is unique.
            String mid = watermarkJsonObject.getString("mid");
            // The first entry with a given mid wins; an entry with no mid is never treated as a
            // duplicate, because hasWatermark ignores a null id.
            if (hasWatermark(mid)) {
                continue;
            }

            WatermarkModel watermarkModel = new WatermarkModel();
            watermarkModel.setBuiltIn(isBuildIn);
            watermarkModel.setAlign(watermarkJsonObject.getString("align"));
            watermarkModel.setWatermarkId(mid);
            watermarkModel.setDraggable(watermarkJsonObject.getBoolean("dragble"));
            watermarkModel.setResizeable(watermarkJsonObject.getBoolean("resizeable"));
            watermarkModel.setName(watermarkJsonObject.getString("name"));
            watermarkModel.setThumbnailUrl(watermarkJsonObject.getString("thumbnailURL"));


            // Only built-in entries whose id is in thumbnailResIds get a local thumbnail; others
            // keep thumbnailResId 0.
            if (isBuildIn) {
                Integer resId = thumbnailResIds.get(watermarkModel.getWatermarkId());
                if (resId != null) {
                    watermarkModel.setThumbnailResId(resId);
                }
            }

            // Rect area of watermarks.
            JSONArray aspectJSONArray = watermarkJsonObject.getJSONArray("aspect");
            // aspect is [width, height] in dp with the origin at 0,0, so with dpScale 1.2 an
            // aspect of [100, 50] gives Rect(0, 0, 120, 60). Any other length leaves rect null and
            // nothing backed up.
            if (aspectJSONArray != null && aspectJSONArray.size() == 2) {
                watermarkModel.setRect(new Rect(0,
                        0,
                        dpToPx((float) aspectJSONArray.getIntValue(0)),
                        dpToPx((float) aspectJSONArray.getIntValue(1))));

                // The default area information.
                watermarkModel.saveRectBackup();
            }

            // Widgets in a watermark.
            List<WatermarkModel.Widget> widgets = new ArrayList<WatermarkModel.Widget>();
            JSONArray widgetJSONArray = watermarkJsonObject.getJSONArray("widgets");
            // An entry without a non-empty widgets array is dropped: continue skips setWidgets and
            // add, so it never reaches the list.
            if (widgetJSONArray == null || widgetJSONArray.size() <= 0) {
                continue;
            }

            // Null widget objects are skipped; a widget of an unknown type is still added with
            // only its type set.
            for (int j = 0; j<widgetJSONArray.size(); ++j) {
                JSONObject widgetJSON = widgetJSONArray.getJSONObject(j);
                if (widgetJSON == null) {
                    continue;
                }
                WatermarkModel.Widget widget = new WatermarkModel.Widget();
                widget.setType(widgetJSON.getString("type"));

                if ("image".equals(widget.getType())) {
                    // Image
                    widget.setImageUrl(widgetJSON.getString("imageURL"));

                    JSONArray rectJSONArray = widgetJSON.getJSONArray("rect");
                    if (rectJSONArray != null && rectJSONArray.size() == 4) {
                        // rect is [x, y, width, height] in dp, and right and bottom convert the
                        // summed dp, so with dpScale 1.2 the array [10, 20, 50, 30] becomes
                        // Rect(12, 24, 72, 60).
                        widget.setRect(new Rect(
                                dpToPx((float) rectJSONArray.getIntValue(0)),
                                dpToPx((float) rectJSONArray.getIntValue(1)),
                                dpToPx((float) (rectJSONArray.getIntValue(0) + rectJSONArray.getIntValue(2))),
                                dpToPx((float) (rectJSONArray.getIntValue(1) + rectJSONArray.getIntValue(3)))));
                    }

                    if (isBuildIn) {
                        // Keyed by watermark id rather than by widget, so every image widget of
                        // one built-in watermark gets the same drawable; 001_1 has a thumbnail but
                        // no entry here.
                        Integer resId = widgetImageResIds.get(watermarkModel.getWatermarkId());
                        if (resId != null) {
                            widget.setImageResId(resId);
                        }
                    }
                } else if ("text".equals(widget.getType())) {
                    // Text
                    widget.setEditable(widgetJSON.getBoolean("editable"));

                    // Special handling for location text.
                    if ("000_1".equals(mid)) {
                        // For watermark 000_1 the text comes from ImageLayoutState's user name
                        // instead of the JSON text.
                        widget.setText(ImageLayoutState.getInstance().getUserName());
                    } else {
                        widget.setText(widgetJSON.getString("text"));
                    }

                    // Each text widget overwrites locationText, so the last one's text is what
                    // applyLocationText later writes into all text widgets of this watermark.
                    watermarkModel.setLocationText(widget.getText());

                    widget.setTextSize(widgetJSON.getIntValue("textSize"));
                    widget.setAlign(widgetJSON.getString("align"));

                    JSONArray rectJSONArray = widgetJSON.getJSONArray("rect");
                    if (rectJSONArray != null && rectJSONArray.size() == 4) {
                        widget.setRect(new Rect(
                                dpToPx((float) rectJSONArray.getIntValue(0)),
                                dpToPx((float) rectJSONArray.getIntValue(1)),
                                dpToPx((float) (rectJSONArray.getIntValue(0) + rectJSONArray.getIntValue(2))),
                                dpToPx((float) (rectJSONArray.getIntValue(1) + rectJSONArray.getIntValue(3)))));
                    }
                } else if ("location".equals(widget.getType())) {
                    // Location
                    widget.setText(widgetJSON.getString("text"));
                    // Location widgets keep their JSON text, since applyLocationText only rewrites
                    // widgets of type text.
                    widget.setTextSize(widgetJSON.getIntValue("textSize"));
                    widget.setAlign(widgetJSON.getString("align"));

                    JSONArray rectJSONArray = widgetJSON.getJSONArray("rect");
                    if (rectJSONArray != null && rectJSONArray.size() == 4) {
                        widget.setRect(new Rect(
                                dpToPx((float) rectJSONArray.getIntValue(0)),
                                dpToPx((float) rectJSONArray.getIntValue(1)),
                                dpToPx((float) (rectJSONArray.getIntValue(0) + rectJSONArray.getIntValue(2))),
                                dpToPx((float) (rectJSONArray.getIntValue(1) + rectJSONArray.getIntValue(3)))));
                    }
                }

                widgets.add(widget);
            }

            watermarkModel.setWidgets(widgets);
            watermarkModels.add(watermarkModel);
        }
    }

    /**
     * Whether the watermark list contains the corresponding watermark.
     */
    private boolean hasWatermark(String mid) {
        // Linear scan over the models parsed so far; null models and a null mid never match.
        for (WatermarkModel watermarkModel : watermarkModels) {
            if (watermarkModel == null || mid == null) {
                continue;
            }

            if (mid.equals(watermarkModel.getWatermarkId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initialize resource maps.
     */
    private void initResourceMaps() {
        widgetImageResIds = new HashMap<String, Integer>();
        widgetImageResIds.put("000_1", ResourceIds3.DrawableIds.watermark_special);
        widgetImageResIds.put("001_2", ResourceIds3.DrawableIds.watermark_2);
        widgetImageResIds.put("001_3", ResourceIds3.DrawableIds.watermark_3);
        widgetImageResIds.put("001_4", ResourceIds3.DrawableIds.watermark_4);
        widgetImageResIds.put("001_5", ResourceIds3.DrawableIds.watermark_5);

        thumbnailResIds = new HashMap<String, Integer>();
        thumbnailResIds.put("000_1", ResourceIds3.DrawableIds.watermark_thumbnail_special);
        thumbnailResIds.put("001_1", ResourceIds3.DrawableIds.watermark_thumbnail_1);
        thumbnailResIds.put("001_2", ResourceIds3.DrawableIds.watermark_thumbnail_2);
        thumbnailResIds.put("001_3", ResourceIds3.DrawableIds.watermark_thumbnail_3);
        thumbnailResIds.put("001_4", ResourceIds3.DrawableIds.watermark_thumbnail_4);
        thumbnailResIds.put("001_5", ResourceIds3.DrawableIds.watermark_thumbnail_5);
    }

    /**
     * Getter for watermarkModels
     * @return The model list of watermarks.
     */
    public List<WatermarkModel> getWatermarkModels() {
        // Returns the list itself, so the panel and adapter share it; it is null if loading failed
        // before parsing began.
        return watermarkModels;
    }

    /**
     * Clear all the edited flags.
     */
    public void clearEditedFlags() {
        // Clears only the edited flag and leaves rects, texts and location visibility as they are.
        for (WatermarkModel watermarkModel : watermarkModels) {
            watermarkModel.setEdited(false);
        }
    }

    /**
     * Set all the watermarks to the initial state.
     * Apply the latest location text.
     */
    public void refreshWatermarks() {
        // Each model's rect goes back to the parsed aspect, its saved location text is written
        // into its text widgets, the location is shown again and the edited flag is cleared.
        for (WatermarkModel watermarkModel : watermarkModels) {
            if (watermarkModel == null) {
                continue;
            }

            watermarkModel.restoreRect();
            watermarkModel.applyLocationText();

            watermarkModel.setShowLocation(true);
            watermarkModel.setEdited(false);
        }
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds half up for positive values: with dpScale 1.2, 7 dp
        // gives 8.4 + 0.5 = 8.9, which becomes 8 px.
        return (int)((dp * dpScale) + 0.5f);
    }

}
