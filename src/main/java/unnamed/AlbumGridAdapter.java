/*
 * Backs a photo grid whose first cell is a camera entry and whose other cells show the items list
 * shifted by one position. getView inflates one of two layouts by position, caches a
 * GridViewHolder in the view's tag, and passes it to bindView. bindView loads thumbnails through
 * the optional ImageController and wires each cell's selector to toggle the item in the shared
 * ImageSelector. Cell size, single mode, the image loader and the listeners take effect on views
 * bound after they are set, while setItems and appendItems change the list and trigger a redraw.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    /**
     * Position passed to the previous getView call; the starting value of -1 matches no position,
     * so the first call always binds.
     */
    private int lastPosition = -1;
    /**
     * The constructor stores the given list itself, which may be null; replaceItems later clears
     * and refills this same object.
     */
    public List<ImageItem> items = new ArrayList<ImageItem>();
    private ImageController imageController;
    private SelectionChangeListener chooseListener;
    private boolean isSingleMode = false;
    private PhotoClickListener clickListener;
    /**
     * Both sizes must be above zero before resizeItemView touches layout params.
     */
    private int cellWidth;
    private int cellHeight;

    public AlbumGridAdapter(List<ImageItem> data) {
        items = data;
    }

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
    }

    /**
     * A null list is ignored and the current items stay.
     */
    public void setItems(List<ImageItem> list) {
        if (list != null) {
            replaceItems(list);
        }
    }

    /**
     * 刷新数据集中的所有对象
     */
    private void replaceItems(List<ImageItem> list) {
        // Clearing in place keeps the same list object, so any other holder of that reference sees
        // the new contents.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<ImageItem>();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void appendItems(List<ImageItem> list) {
        // Unlike setItems, this notifies even when the given list is null.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    // 第一项为拍照入口，因此总数比图片数多一
    public int getCount() {
        // Example: 30 images give a count of 31, with position 0 as the camera cell; a null list
        // gives 0, so there is no camera cell either.
        return items != null ? items.size() + 1 : 0;
    }

    public ImageItem getImageItem(int position) {
        // Grid positions are offset by one: position 1 maps to items index 0, and the camera cell
        // yields null.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /*
     * 声明Item类型，总数为2类。
     */

    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 every image cell; the list recycles views only
        // within a type, so a camera holder never reaches an image position.
        if (position == 0)
            return 0;
        else {
            return 1;
        }
    }

    /*
     * 声明总的模板数量。
     */

    public int getViewTypeCount() {
        // Must equal the number of distinct values returned by getItemViewType.
        return 2;
    }


    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // 同一位置连续请求且已有视图时不重新绑定
        final boolean isCreate = lastPosition != position || view == null;
        lastPosition = position;

        // When this is false, the view is returned unchanged and keeps whatever the previous bind
        // put into it.
        if (isCreate) {
            GridViewHolder holder;
            // The camera layout has only a title and an overlay image, so its holder is built with
            // the empty constructor and filled by hand.
            if (view == null) {
                if (position == 0) {
                    view = View.inflate(viewGroup.getContext(), R.layout.item_album_media_camera, null);
                    holder = new GridViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.tv_album_item_media);
                    holder.thumbnail = (ImageView) view.findViewById(R.id.iv_camera_overlay);
                } else {
                    view = View.inflate(viewGroup.getContext(), R.layout.item_album_media, null);
                    holder = new GridViewHolder(view);
                }

                view.setTag(holder);
            } else {
                // Recycled views already carry the holder stored by setTag.
                holder = (GridViewHolder) view.getTag();
            }
            bindView(holder, position, viewGroup);

            // Runs on every bind, so recycled cells also pick up the current cell size.
            resizeItemView(view);
            // The listener receives the raw grid position, including 0 for the camera cell, so
            // receivers index items through getImageItem or by subtracting one.
            if (clickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onPhotoClick(position);
                    }
                });
            }
        }

        return view;
    }

    /**
     * In camera-cell holders, checkBox and selectorLayout stay null, and bindView touches them
     * only for positions above 0.
     */
    public class GridViewHolder {
        ImageView thumbnail;
        ImageView checkBox;
        TextView title;
        LinearLayout selectorLayout;

        public GridViewHolder() {
        }

        public GridViewHolder(View view) {
            this.thumbnail = (ImageView) view.findViewById(R.id.album_item_media_iv);
            this.checkBox = (ImageView) view.findViewById(R.id.album_item_media_cbx);
            this.selectorLayout = (LinearLayout) view.findViewById(R.id.ll_selector);
        }
    }

    /**
     * A null entry at position minus one leaves the recycled view's earlier content in place.
     */
    public void bindView(final GridViewHolder viewHolder, final int position, ViewGroup parent) {
        if (position == 0) {
            viewHolder.thumbnail.setImageResource(R.drawable.ic_cameraalbum_overlay);
            viewHolder.title.setText("拍摄照片");
        } else {
            final ImageItem imageItem = items.get(position - 1);
            if (imageItem != null) {
                // In single mode the selector is hidden and the grid position is stored on the
                // thumbnail under the gv_album tag key; otherwise the checkbox mirrors the item's
                // selected flag.
                if (isSingleMode) {
                    viewHolder.selectorLayout.setVisibility(View.GONE);
                    viewHolder.thumbnail.setTag(R.id.gv_album, position);
                } else {
                    viewHolder.checkBox.setSelected(imageItem.isSelect());
                }
                if (imageController != null) {
                    // Thumbnail mode is switched on before each list load.
                    imageController.setThumbnailMode(true);
                    imageController.loadImageInList(viewHolder.thumbnail, imageItem.getThumbnailPath(), parent);
                }
                // The listener captures this item, so rebinding a recycled view replaces it with a
                // listener for the new item.
                viewHolder.selectorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean result = ImageSelector.getInstance().toggleSelect(imageItem);
                        // toggleSelect returns false when addImage refuses, and then the checkbox
                        // and listener are left unchanged.
                        if (result) {
                            viewHolder.checkBox.setSelected(imageItem.isSelect());
                            if (chooseListener != null) {
                                chooseListener.onSelectionChanged();
                            }
                        }
                    }
                });
            }
        }

    }

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

    public interface PhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setChooseListener(SelectionChangeListener photoChooseListener) {
        this.chooseListener = photoChooseListener;
    }

    /**
     * A view inflated with no parent has no layout params, so new AbsListView params of the cell
     * size are created; existing grid params are reused and resized.
     */
    private void resizeItemView(View convertView) {
        if (cellWidth > 0 && cellHeight > 0) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            AbsListView.LayoutParams gridParams;
            if (params instanceof AbsListView.LayoutParams) {
                gridParams = (AbsListView.LayoutParams) params;
                gridParams.width = cellWidth;
                gridParams.height = cellHeight;
            } else {
                gridParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
            }
            convertView.setLayoutParams(gridParams);
        }
    }

    /**
     * Read only in bindView, so it affects cells bound after the change.
     */
    public void setSingleMode(boolean singleMode) {
        isSingleMode = singleMode;
    }

    /**
     * 设置图片加载类
     */
    public void setImageController(ImageController imageController) {
        this.imageController = imageController;
    }


}
