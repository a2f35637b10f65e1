package com.alibaba.laiwang.tide.album.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AlbumGridAdapter;
import unnamed.AlbumLoader;
import unnamed.DoraemonImageController;
import unnamed.ImageActionListener;
import unnamed.ImageController;
import unnamed.ImageFolder;
import unnamed.ImageSelector;
import unnamed.ResourceIds2;
import unnamed.Utils;

/**
 * The album grid: the camera cell, then the images the loader publishes (all folders, or the one
 * picked in the folder dialog), with the folder, original, burn and preview buttons in the bottom
 * bar.
 */
public class AlbumNewFragment extends Fragment implements Observer, View.OnClickListener {

    private static final int COLUMNS = 4;

    private AlbumLoader albumLoader;
    private ImageActionListener imageActionListener;
    private AlbumsActivity.ImageListCallback imageListCallback;
    private boolean showOriginView;
    private boolean showNeverBurn;

    private GridView gridView;
    private AlbumGridAdapter gridAdapter;
    private ImageController imageController;
    private RelativeLayout bottomBar;
    private TextView folderView;
    private TextView originalView;
    private TextView burnView;
    private TextView previewView;
    private ImageFolderDialog folderDialog;
    /** Folder shown, or null for all of them: only then do the loader's batches go to the grid. */
    private String folderId;
    private final List<ImageItem> items = new ArrayList<ImageItem>();

    public void setAlbumLoader(AlbumLoader albumLoader) {
        this.albumLoader = albumLoader;
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.imageActionListener = listener;
    }

    public void setImageListCallback(AlbumsActivity.ImageListCallback callback) {
        this.imageListCallback = callback;
    }

    public void setShowOriginView(boolean showOriginView) {
        this.showOriginView = showOriginView;
    }

    public void setShowNeverBurn(boolean showNeverBurn) {
        this.showNeverBurn = showNeverBurn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds2.layout.fragment_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(ResourceIds2.id.gv_album);
        bottomBar = (RelativeLayout) view.findViewById(ResourceIds2.id.bottom_bar);
        folderView = (TextView) view.findViewById(ResourceIds2.id.tv_image_folder);
        originalView = (TextView) view.findViewById(ResourceIds2.id.tv_image_original);
        burnView = (TextView) view.findViewById(ResourceIds2.id.tv_burn);
        previewView = (TextView) view.findViewById(ResourceIds2.id.tv_preview);

        int cellWidth = Utils.getScreenWidth(getActivity()) / COLUMNS;
        imageController = new DoraemonImageController(getActivity(), cellWidth);
        gridAdapter = new AlbumGridAdapter(items);
        gridAdapter.setCellSize(cellWidth, cellWidth);
        gridAdapter.setSingleMode(ImageSelector.getInstance().isSingle());
        gridAdapter.setImageController(imageController);
        gridAdapter.setOnPhotoClickListener(new AlbumGridAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                onCellClick(position);
            }
        });
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(gridAdapter);

        folderView.setText(ResourceIds2.string.chat_all_pics);
        folderView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        originalView.setOnClickListener(this);
        burnView.setOnClickListener(this);
        originalView.setVisibility(showOriginView ? View.VISIBLE : View.GONE);
        burnView.setVisibility(showNeverBurn ? View.VISIBLE : View.GONE);
        previewView.setVisibility(ImageSelector.getInstance().isSingle() ? View.GONE : View.VISIBLE);
        refresh();
    }

    /** Position 0 is the camera; position n is the grid's image n - 1. */
    private void onCellClick(int position) {
        if (position == 0) {
            if (imageActionListener != null) {
                imageActionListener.onDataChanged();
            }
        } else if (ImageSelector.getInstance().isSingle()) {
            if (imageActionListener != null) {
                imageActionListener.onImageSelected(items.get(position - 1));
            }
        } else if (imageListCallback != null) {
            imageListCallback.onImagesSelected(items, position - 1, true);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResourceIds2.id.tv_image_folder) {
            showFolders();
        } else if (vid == ResourceIds2.id.tv_preview) {
            List<ImageItem> selected = ImageSelector.getInstance().getSelectedImages();
            if (selected.size() > 0 && imageListCallback != null) {
                imageListCallback.onImagesSelected(selected, 0, true);
            }
        } else if (vid == ResourceIds2.id.tv_image_original) {
            ImageSelector.getInstance().setOrigin(!ImageSelector.getInstance().isOrigin());
            refresh();
        } else if (vid == ResourceIds2.id.tv_burn) {
            ImageSelector.getInstance().setNeverBurn(!ImageSelector.getInstance().isNeverBurn());
            refresh();
        }
    }

    private void showFolders() {
        if (albumLoader == null) {
            return;
        }
        final List<ImageFolder> folders = albumLoader.getFolders();
        folderDialog = new ImageFolderDialog(getActivity(), folders, bottomBar.getHeight());
        folderDialog.setController(imageController);
        folderDialog.setFolderSelectListener(new ImageFolderDialog.FolderSelectListener() {
            @Override
            public void onFolderSelected(int position) {
                ImageFolder folder = folders.get(position);
                folderId = folder.getId();
                gridAdapter.setItems(albumLoader.getImagesInFolder(folderId));
                folderView.setText(folder.getName());
                folderDialog.dismiss();
            }
        });
        folderDialog.show();
    }

    /** Repaints the cells and buttons after the selection changed elsewhere (the pager). */
    public void refresh() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
            originalView.setSelected(ImageSelector.getInstance().isOrigin());
            burnView.setSelected(!ImageSelector.getInstance().isNeverBurn());
        }
    }

    /** Stops taking the loader's batches and frees the thumbnails in memory. */
    public void release() {
        if (albumLoader != null) {
            albumLoader.deleteObserver(this);
        }
        if (imageController != null) {
            imageController.clearMemoryCache();
        }
    }

    /** Batches come from the loader's thread; they are added on the main thread. */
    @Override
    public void update(Observable observable, final Object data) {
        if (!(data instanceof List)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (folderId != null) {
                    return;
                }
                // Batches that come before the grid exists wait in the list it is built on.
                if (gridAdapter != null) {
                    gridAdapter.appendItems((List<ImageItem>) data);
                } else {
                    items.addAll((List<ImageItem>) data);
                }
            }
        });
    }
}
