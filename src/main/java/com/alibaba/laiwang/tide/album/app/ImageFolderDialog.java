/*
 * Shows the album's image folders as a list in a dialog that fills the screen width and sits at
 * the bottom of the window. Tapping a row marks it in the adapter and reports its index to the
 * listener. setController must be called before the dialog is first shown, since initViews hands
 * the controller to the adapter only once, when the dialog is created.
 */
package com.alibaba.laiwang.tide.album.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import unnamed.FolderAdapter;
import unnamed.ImageController;
import unnamed.ImageFolder;
import unnamed.ResourceIds2;
import unnamed.Utils;

public class ImageFolderDialog extends Dialog {

    private static final String TAG = ImageFolderDialog.class.getSimpleName();

    private ImageController controller;
    private List<ImageFolder> folders;
    private ListView folderList;
    private FolderAdapter folderAdapter;
    private FolderSelectListener folderListener;
    /**
     * Used as the window's y offset; with bottom gravity it lifts the dialog this many pixels
     * above the bottom edge.
     */
    private int height;

    public ImageFolderDialog(Context context, List<ImageFolder> folders, int height) {
        super(context, ResourceIds2.style.Theme_ImageFolderDialog);
        this.folders = folders;
        this.height = height;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.layout.dialog_iamge_folder);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = Utils.getScreenWidth(getContext());
        // The window is 150 dp shorter than the screen. On a 1920 px screen where 150 dp is 450
        // px, it is 1470 px tall.
        lp.height = Utils.getScreenHeight(getContext()) - Utils.dpToPx(getContext(), 150.0F);
        lp.y = height;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);

        initViews();
    }

    private void initViews() {
        folderList = (ListView) findViewById(ResourceIds2.id.lv_folder_list);
        folderAdapter = new FolderAdapter(getContext(), folders);
        folderAdapter.setImageController(controller);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told first so the row shows as chosen before the listener acts on
                // the index.
                folderAdapter.setSelectedIndex(position);
                if (folderListener != null) {
                    folderListener.onFolderSelected(position);
                }
            }
        });
    }

    public void setController(ImageController controller) {
        this.controller = controller;
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        this.folderListener = listener;
    }


    public interface FolderSelectListener {
        void onFolderSelected(int position);
    }

}
