/*
 * Search result row for events. The first row of its group shows a group title, and the avatar is
 * always a fixed drawable. The title and content are shown, while the footer stays as bindFooter
 * left it, hidden. A row click opens the event search screen seeded with the cached hot words, and
 * a keyword click opens it with that keyword.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.List;

public class SearchEventResultItem extends SearchResultItem {

    public SearchEventResultItem() {
        super();
    }

    public SearchEventResultItem(SessionModel model) {
        super(model);
    }

    public SearchEventResultItem(ConnectionVO connectionVO) {
        super(connectionVO);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        // if it's the first item of the group, we show the title of it
        if (result.isFirstInGroup()) {

            holder.getGroupTitleView()
                    .setText(R.string.a1y);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        // A fixed image is used, so the result's header URL plays no part in this row.
        holder.getAvatarView().setImageResource(R.drawable.a37);
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setText(result.getTitle());
        // The content is always made visible, whatever String.valueOf yields for it.
        holder.getContentView().setText(String.valueOf(result.getContent()));
        holder.getContentView().setVisibility(View.VISIBLE);
    }

    /**
     * With no body here, the time and label views stay hidden as bindFooter left them.
     */
    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {

    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        // A new ArrayList is always passed on, empty when the cache has no hot words, so the
        // cached list object itself is not handed to the activity.
        ArrayList<String> searchingKeyWordsList = new ArrayList<String>();
        List<String> hotWordList = SelrovelCacheHelper.getInstance().getEventSearchHotWords();
        if(hotWordList != null && hotWordList.size()>0){
            searchingKeyWordsList.addAll(hotWordList);
        }
        SearchEventActivity.startWithHotWords(context, searchingKeyWordsList);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        SearchEventActivity.startWithKeyword(context, keyword);
    }
}
