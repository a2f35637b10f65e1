/*
 * Shows several pictures in a ViewPager with a current/total label. bindModel hands the model list
 * to the adapter and keeps the label in step as pages change; setExtras passes the post and its
 * photos to the same adapter.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.adapter.MultiImageViewPageAdapter;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostVO;

public class MultiImagePicHolder extends BasePicHolder<BigPicListModel> {
    private ViewPager viewPager;
    private TextView pageIndicator;
    private MultiImageViewPageAdapter adapter;

    public MultiImagePicHolder(Context context, BigPicView parentView) {
        super(context, parentView);

        adapter = new MultiImageViewPageAdapter(this);
        viewPager = (ViewPager) findChildView(R.id.o7);
        pageIndicator = (TextView) findChildView(R.id.o4);

        if (context instanceof EventPostListActivity) {
            ((EventPostListActivity) context).addIgonreView(viewPager);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.c6;
    }

    @Override
    public void bindModel(BigPicListModel model) {
        // Must be set before formatPageIndex runs, because the label reads the list size from
        // model.
        this.model = model;

        adapter.setModels(model.getModels());
        viewPager.setAdapter(adapter);

        pageIndicator.setText(formatPageIndex(0));

        // Replaces any listener left from an earlier bind.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText(formatPageIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setExtras(Object... obj) {
        // Fewer than two extras are ignored; the first must be a PostVO and the second a PhotoVO
        // array, or the casts throw.
        if (obj.length >= 2) {
            PostVO postVO = (PostVO) obj[0];
            PhotoVO[] photoVOs = (PhotoVO[]) obj[1];

            adapter.setPhotos(photoVOs);
            adapter.setPost(postVO);
        }
    }

    /**
     * Turns a 0-based page index into a 1-based label: index 0 with 5 models gives 1/5.
     */
    private String formatPageIndex(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append(index + 1).append("/").append(model.getModels().size());
        return sb.toString();
    }
}
