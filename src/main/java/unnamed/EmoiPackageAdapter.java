/*
 * List adapter for sticker packages that supports drag reordering and deleting. moveItem reorders
 * items in place, getOrderedList writes each row's position plus sortOffset into its user order,
 * and refreshOrder fills in missing user orders from the default order. A tap on a row's delete
 * button stores that model in selectedPackage and opens a confirm dialog. Confirming sets status 5
 * and hides the package from the list at once; a background task then saves it, removes its zip
 * file, records a stats event and sends an uninstall command.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.common.MapTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmoiPackageAdapter extends ListItemAdapter<EmoiPackageModel> {

    /**
     * Set by the click listener just before the dialog opens and read by deletePackage, so a
     * second delete tap before confirming replaces the target.
     */
    private EmoiPackageModel selectedPackage;
    /**
     * Assigned only here, so the user order written by getOrderedList equals the list index.
     */
    private int sortOffset = 0;

    public EmoiPackageAdapter(Activity context) {
        super(context);
    }

    /**
     * 更新用户手工编辑的排序顺序
     */
    public void refreshOrder() {
        if (items == null || items.size() < 1) {
            return;
        }

        // -1 marks a package with no user order. For example, order 7 with ordusr -1 becomes
        // ordusr 7; any other ordusr is left unchanged.
        for(EmoiPackageModel model : items) {
            if (model.getOrdusr() == -1) {
                model.setOrdusr(model.getOrder());
            }
        }
    }

    /**
     * 获取排序过后的列表
     *
     * @return the ordered list
     */
    public List<EmoiPackageModel> getOrderedList() {
        if (items == null || items.size() < 1) {
            return new ArrayList<EmoiPackageModel>(0);
        }

        // Overwrites every user order with the current index. For example, after moveItem(0, 2) on
        // [A,B,C] the list is [B,C,A] and they get 0, 1, 2. The adapter's own list is returned, so
        // changes made by callers affect the adapter.
        for (int i = 0; i < items.size(); i++) {
            EmoiPackageModel model = items.get(i);
            model.setOrdusr(sortOffset + i);
        }

        return items;
    }

    public void moveItem(int oldIndex, int newIndex) {
        if (items == null || items.size() < 1) {
            return;
        }

        // newIndex counts positions after the removal. Tracing moveItem(0, 2) on [A,B,C]: remove
        // gives [B,C], then add at 2 gives [B,C,A]. An index outside the list throws
        // IndexOutOfBoundsException.
        EmoiPackageModel model = items.remove(oldIndex);
        items.add(newIndex, model);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. The holder kept in the row tag saves repeated findViewById calls, and
        // each visibility and image is set again below so a recycled row does not keep the old
        // row's state.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.fe, null);
            holder = new ViewHolder();
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.w8);
            holder.iconView = (ImageView) convertView.findViewById(R.id.w_);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.wa);
            holder.nameView = (TextView) convertView.findViewById(R.id.wb);
            holder.descView = (TextView) convertView.findViewById(R.id.wc);
            holder.dragHandleView = (ImageView) convertView.findViewById(R.id.drag_handle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmoiPackageModel model = items.get(position);
        if (model != null) {
            holder.nameView.setText(model.getName());
            holder.descView.setText(model.getDesc());

            // Only type 3 loads its icon through the image loader; other types get a null
            // drawable, which clears any icon left on a recycled row.
            if (model.getType() == 3) {
                ImageLoaderManager.getImageLoader().displayImage(model.getIcon(), holder.iconView, null);
            } else {
                holder.iconView.setImageDrawable(null);
            }

            // The row position goes into the button's tag so the shared listener can find the
            // model that was tapped.
            if (model.getType() == 3 && !model.isAutoGet()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(itemClickListener);
                holder.deleteButton.setTag(position);
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            // 这两个表情包不显示删除按钮
            if (model.getDataId().equals("4")
                    || model.getDataId().equals("32")) {
                // This rule runs after the type check, so it overrides it. getDataId() must not be
                // null here, because equals is called on it.
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            // GONE rather than INVISIBLE, so the hidden badge takes up no space.
            holder.badgeView.setVisibility(model.getDescType() == 3 ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }    

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the delete button id is handled. Its tag holds the row position set in getView,
            // which is unboxed from Integer by the cast.
            switch(v.getId()) {
                case R.id.w8:
                    if (v.getTag() != null) {
                        final int pos = (int) v.getTag();
                        selectedPackage = items.get(pos);

                        showDeleteConfirm();
                    }
                    break;
            }
        }
    };

    private void deletePackage() {
        selectedPackage.setStatus(5);
        // The package is captured in a final local, so the background task keeps working on this
        // package even if selectedPackage changes before it runs.
        final EmoiPackageModel emoiPkg = selectedPackage;

        // save to database
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                EmotionPackageDao.mergePackage(activity, EmotionPackages.getCurrentUserId(), emoiPkg);
                deletePackageFiles(emoiPkg);
                // 点击删除表情包
                StatsTracker.clickButtonWithArgs("sticker_remove", new String[]{"categoryId=" + emoiPkg.getDataId()});

                // The command carries the package's dataId and the status just set, which is 5.
                CommandRequest commandMessage = new CommandRequest("com.selrovel.emotion.message.uninstall",
                        MapTool.createMapWith(
                                new Object[][]{
                                        {"dataId", emoiPkg.getDataId()},
                                        {"status", emoiPkg.getStatus()}
                                }
                ));
                MessageSender.send(MainHandler.getInstance(), commandMessage);
            }
        });

        // 在列表中隐藏
        items.remove(selectedPackage);
        // remove uses EmoiPackageModel's equals to find the entry, and notifyDataSetChanged
        // redraws the list without it.
        notifyDataSetChanged();
    }

    private void deletePackageFiles(EmoiPackageModel model) {
        String mStorePath = EmoiFileCache.getCidDir(model.getDataId());
        String mFileName = EmoiFileCache.buildZipName(model.getDataId(), model.getResUrl());
        // Any Throwable from building the File or deleting it is swallowed, and the boolean result
        // of delete is ignored, so a missing file passes silently.
        try {
            File file = new File(mStorePath, mFileName);
            file.delete();
        } catch (Throwable tri) {
            return;
        }
    }

    private void showDeleteConfirm() {
        String promotion = "确认要删除吗？";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(promotion);
        // The negative button runs deletePackage and then dismisses; the positive button only
        // dismisses.
        builder.setNegativeButton(activity.getString(R.string.hi),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePackage();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(activity.getString(R.string.a),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Views of one row, looked up once when the row is inflated and reused through the row tag.
     */
    static class ViewHolder {
        ImageView deleteButton;
        ImageView iconView;
        ImageView badgeView;
        TextView nameView;
        TextView descView;
        ImageView dragHandleView;
    }
}
