/*
 * Lists emoticon packages, each with an icon, a name and a new badge, and passes row clicks to an
 * optional listener. setModels replaces the backing list without notifying, so the list redraws
 * only after notifyDataSetChanged. An icon is shown from local storage through EmotionIconLoader
 * when one exists; otherwise it is fetched by URL through the image loader.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.List;

public class EmoiPackageAdapter2 extends BaseAdapter {
    private Context context;
    private List<EmoiPackageModel> models;
    private LayoutInflater inflater;
    private OnEmoiClickListener listener;

    public EmoiPackageAdapter2(Context context) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show on the next redraw.
     */
    public void setModels(List<EmoiPackageModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models == null? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check, so only positions below getCount are valid.
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fc, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.w4);
            holder.nameView = (TextView)convertView.findViewById(R.id.w5);
            holder.newFlagView = (ImageView)convertView.findViewById(R.id.w6);
            holder.clickView = convertView.findViewById(R.id.w3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final EmoiPackageModel model = models.get(position);

        bindView(holder, model);

        // A new listener on every bind captures the row's current model, so a recycled view
        // reports the package it shows now.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmoiClick(v, model);
                }
            }
        });

        return convertView;
    }

    private void bindView(ViewHolder holder, EmoiPackageModel model) {

        EmotionIconLoader iconLoader = EmotionIconLoader.getInstance();
        // The return value tells whether a local icon existed; false falls back to loading the
        // icon URL from the network.
        boolean existFlag = iconLoader.loadLocalIcon(model, holder.iconView);
        if (!existFlag) {
            // 加载网络图标
            ImageLoaderManager.getImageLoader().displayImage(model.getIcon(), holder.iconView, ImageLoaderManager.getImageOptions().iconOptions);
        }

        // Only a newFlag of 1 shows the badge; GONE frees its space for any other value.
        if (model.getNewFlag() == 1) {
            holder.newFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.newFlagView.setVisibility(View.GONE);
        }

        holder.nameView.setText(model.getName());
    }

    public void setListener(OnEmoiClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView newFlagView;
        public View clickView;
    }

    public interface OnEmoiClickListener {
        void onEmoiClick(View clickView, EmoiPackageModel model);
    }
}
