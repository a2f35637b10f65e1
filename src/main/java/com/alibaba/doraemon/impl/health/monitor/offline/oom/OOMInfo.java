/*
 * Collects one memory snapshot: process memory info, image-loader memory status and a list of
 * leaked-activity strings. It renders the snapshot as readable text or as JSON. MemoryMonitor
 * fills the first two through setters and sends the toJson output as a warning. Each section is
 * written only when its field is non-null, so a bare instance yields an empty string or an empty
 * object.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.oom;

import android.os.Debug;
import android.view.View;

import com.alibaba.doraemon.image.ImageMemoryStatus;
import com.alibaba.doraemon.image.ImageMemoryStatus.BitmapStatus;
import com.alibaba.doraemon.image.ImageMemoryStatus.ImageBytesStatus;
import com.alibaba.doraemon.utils.MemoryUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OOMInfo {

    private Debug.MemoryInfo     mMemInfo;
    private ImageMemoryStatus    mImageMemoryStatus;
    /**
     * Set only through setActivityStr; null or empty lists are skipped in both renderings.
     */
    private List<String>         mLeakedActivity;

    public void setMemInfo(Debug.MemoryInfo info) {
        mMemInfo = info;
    }

    public void setmImageMemoryStatus(ImageMemoryStatus status) {
        this.mImageMemoryStatus = status;
    }

    public void setActivityStr(List<String> resultStr) {
        mLeakedActivity = resultStr;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();

        if (mMemInfo != null) {
            // Tabs and newlines lay the totals out for log display; Debug.MemoryInfo reports these
            // totals in kilobytes.
            strBuilder.append("TotalPrivateDirty:\t").append(mMemInfo.getTotalPrivateDirty()).append("\t\t");
            strBuilder.append("TotalPss:\t").append(mMemInfo.getTotalPss()).append("\t\t");
            strBuilder.append("TotalSharedDirty:\t").append(mMemInfo.getTotalSharedDirty()).append("\n");
        }

        if (mImageMemoryStatus != null) {
            // Total image memory is the sum of bitmap and raw-byte sizes; for example 3000 and 500
            // print as 3500.
            strBuilder.append("Image memory total size is ").append(mImageMemoryStatus.mBitmapsSize + mImageMemoryStatus.mImageBytesSize).append(".\n");
            strBuilder.append("Bitmap memory size is ").append(mImageMemoryStatus.mBitmapsSize).append(".\n");
            strBuilder.append("Image stream memory size is ").append(mImageMemoryStatus.mImageBytesSize).append("\n");
            if (mImageMemoryStatus.mBitmapStatus != null) {
                for (BitmapStatus info : mImageMemoryStatus.mBitmapStatus) {
                    // Each bitmap entry lists the activities and views that reference it, one per
                    // indented line, with views printed by their toString.
                    strBuilder.append("Bitmap: ").append(info.mUrl).append(". Bitmap Size").append(info.mSize);
                    strBuilder.append("\t Activity :\n");
                    if (info.mActivitys != null && info.mActivitys.size() > 0) {
                        for (String str : info.mActivitys) {
                            strBuilder.append("\t\t").append(str).append("\n");

                        }
                    }
                    strBuilder.append("\t View :\n");
                    if (info.mViews != null && info.mViews.size() > 0) {
                        for (View v : info.mViews) {
                            strBuilder.append("\t\t").append(v).append("\n");
                        }
                    }
                }
            }
        }

        if (mLeakedActivity != null && mLeakedActivity.size() > 0) {
            for (String str : mLeakedActivity) {
                strBuilder.append(str).append("\n");
            }
        }
        return strBuilder.toString();
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        if (mMemInfo != null) {
            JSONObject memInfo = new JSONObject();
            try {
                // heapUsed and heapMax are read fresh at serialization time rather than from
                // mMemInfo. heapUsed uses element 1 without the division by 1024 that
                // MemoryState.getData applies, while heapMax is in megabytes.
                memInfo.put("heapUsed", MemoryUtil.getHeapDalvik()[1]);
                memInfo.put("heapMax", Runtime.getRuntime().maxMemory() >> 20);
                memInfo.put("TotalPrivateDirty", mMemInfo.getTotalPrivateDirty());
                memInfo.put("TotalPss", mMemInfo.getTotalPss());
                memInfo.put("TotalSharedDirty", mMemInfo.getTotalSharedDirty());
                obj.put("mMemInfo", memInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (mImageMemoryStatus != null) {
            try {
                // A JSONException from the helper discards only the image section.
                JSONObject image = imageMemoryStatusToJson(mImageMemoryStatus);
                obj.put("ImageMemoryStatus", image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Activity strings become a JSON array in list order.
        if (mLeakedActivity != null && mLeakedActivity.size() > 0) {
            JSONArray array = new JSONArray();
            for (String str : mLeakedActivity) {
                array.put(str);
            }

            try {
                obj.put("mLeakedActivity", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Passes JSONException to the caller, so one failing value aborts the whole image object.
     */
    public static JSONObject imageMemoryStatusToJson(ImageMemoryStatus status) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("bitmapsSize", status.mBitmapsSize);
        header.put("imageBytesSize", status.mImageBytesSize);

        if (status.mBitmapStatus != null) {
            JSONArray bitmapStatusArray = new JSONArray();
            for (BitmapStatus bitmapStatus : status.mBitmapStatus) {
                JSONObject object = new JSONObject();
                if (bitmapStatus.mActivitys != null) {
                    StringBuilder strBuilder = new StringBuilder();
                    for (String str : bitmapStatus.mActivitys) {
                        // Activities and views are flattened into semicolon-terminated strings, so
                        // activities A and B become "A;B;"; views are recorded by simple class
                        // name only.
                        strBuilder.append(str).append(";");
                    }
                    object.put("activitys", strBuilder.toString());
                }
                if (bitmapStatus.mViews != null) {
                    StringBuilder strBuilder = new StringBuilder();
                    for (View v : bitmapStatus.mViews) {
                        strBuilder.append(v.getClass().getSimpleName()).append(";");
                    }
                    object.put("views", strBuilder.toString());
                }
                // Written even when the lists are null; with org.json, putting a null url removes
                // the key instead of storing it.
                object.put("url", bitmapStatus.mUrl);
                object.put("displayMode", bitmapStatus.mDisplayMode);
                object.put("size", bitmapStatus.mSize);
                bitmapStatusArray.put(object);
            }
            header.put("bitmapStatus", bitmapStatusArray);
        }

        if (status.mImageBytesStatus != null) {
            // Raw image-byte entries carry only url and size.
            JSONArray bitmapStatusArray = new JSONArray();
            for (ImageBytesStatus bitmapStatus : status.mImageBytesStatus) {
                JSONObject object = new JSONObject();
                object.put("url", bitmapStatus.mUrl);
                object.put("size", bitmapStatus.mSize);
                bitmapStatusArray.put(object);
            }
            header.put("imageBytesStatus", bitmapStatusArray);
        }
        return header;
    }
}
