/*
 * Base class for search result rows. Each instance holds a ResultModel filled from a SessionModel
 * or a ConnectionVO, plus the current user id read at construction. Each bind method first resets
 * the views of a possibly reused row to hidden or empty, then calls the matching abstract fill
 * hook. Subclasses therefore only show what they use. The reset must come first, because the
 * holder's views still carry whatever the row showed before. Clicks and keyword clicks go straight
 * to the abstract handlers.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.biz.localsearch.models.ResultModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

abstract class SearchResultItem extends SessionItem2 implements ItemClickListener {
    protected ResultModel result;
    protected String currentUserId;

    public SearchResultItem() {
        if (result == null) {
            result = new ResultModel();
        }
        currentUserId = UserSession.getInstance().getUid();
    }

    public SearchResultItem(SessionModel model) {
        // fillFromSession creates the ResultModel itself, so the model exists before any later
        // use.
        fillFromSession(model);
        currentUserId = UserSession.getInstance().getUid();
    }

    public SearchResultItem(ConnectionVO connectionVO) {
        fillFromConnection(connectionVO);
        currentUserId = UserSession.getInstance().getUid();
    }

    public void fillFromSession(SessionModel value) {
        if (result == null) {
            result = new ResultModel();
        }
        // The session is read without a null check, so a null value fails here.
        result.setDataId(value.getDataId());
        result.setHeader(value.getHeaderUrl());
        result.setTitle(value.getSessionTitle());
        result.setContent(value.getContent());
        result.setLastModify(value.getLstModify());
        // Sessions take their type key from SessionItemFactory, while connections always get
        // "friend".
        result.setType(SessionItemFactory.getCreatorKey(value));
    }

    public void fillFromConnection(ConnectionVO connectionVO) {
        if (result == null) {
            result = new ResultModel();
        }
        result.setDataId(connectionVO.getId());
        result.setHeader(connectionVO.getAvatar());
        // The alias wins when it is not blank; otherwise the name is used, and either one is
        // passed through truncateWithDots with 14.
        String s = !StringUtils.isBlank(connectionVO.getAliasName()) ? connectionVO.getAliasName()
                : connectionVO.getName();
        result.setTitle(StringUtils.truncateWithDots(14, s));
        result.setType("friend");
    }

    @Override
    public void setTitle(String content) {
        if (result != null) {
            result.setContent((Object) content);
        }
    }

    public String getDataId() {
        return result == null ? null : result.getDataId();
    }

    public String getHeadUrl() {
        return result == null ? null : result.getTitle();
    }

    @Override
    public void setDescription(String title) {
        if (result != null) {
            result.setTitle(title);
        }
    }

    @Override
    public void setShowMore(boolean isFirstItemInGroup) {
        if (result != null) {
            // Records the first-in-group flag that every fillPlaceholderHolder implementation
            // shown checks before showing a group title.
            result.setFirstInGroup(isFirstItemInGroup);
        }
    }

    @Override
    public void bindHeader(Activity context, PlaceholderHolder holder, int position) {
        // The text is cleared as well as hidden, so a reused row cannot show a stale group title
        // if a subclass shows the view again.
        holder.getGroupTitleView().setText("");
        holder.getGroupTitleView().setVisibility(View.GONE);
        holder.getGroupHeaderView().setVisibility(View.GONE);
        fillPlaceholderHolder(context, holder, position);
    }

    @Override
    public void bindAvatar(Activity context, AvatarHolder holder, int position) {
        // Defaults to avatar shown, grid and icon hidden; the public account row turns the icon
        // back on in its hook.
        holder.getAvatarView().setVisibility(View.VISIBLE);
        holder.getGridList().setVisibility(View.GONE);
        holder.getIconView().setVisibility(View.GONE);

        fillAvatarHolder(context, holder, position);
    }

    @Override
    public void bindDetail(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setVisibility(View.VISIBLE);
        holder.getContentView().setVisibility(View.GONE);
        holder.getContentView().setText("");
        holder.getTitleView().setText("");
        // a row the list reuses keeps no count of the item it showed before
        holder.getCountView().setVisibility(View.GONE);

        fillTitleHolder(context, holder, position);
    }

    @Override
    public void bindFooter(Activity context, FooterHolder holder, int position) {
        holder.getLabelView().setVisibility(View.GONE);
        holder.getTimeView().setVisibility(View.GONE);
        // The time text is formatted here while the view is hidden. Subclasses either reveal it,
        // as the public account row does, or leave it hidden. Connection-built items never set a
        // last-modified value.
        holder.getTimeView().setText(DateFormatter.formatRelativeDate(result.getLastModify()));

        fillFooterHolder(context, holder, position);
    }

    @Override
    public void onClick(Activity context, View view, Object sender) {
        // Both click entry points drop the view and forward only the context, the sender and, for
        // keywords, the keyword.
        handleItemClick(context, sender);
    }

    @Override
    public void onKeywordClick(Activity context, View view, Object sender, String keyword) {
        handleKeywordClick(context, sender, keyword);
    }

    /**
     * The subclass hooks: two click handlers and four fill methods, each fill method called by the
     * bind method above it after the reset.
     */
    abstract void handleItemClick(Activity context, Object sender);
    abstract void handleKeywordClick(Activity context, Object sender, String keyword);

    abstract void fillAvatarHolder(Activity context, AvatarHolder holder, int position);
    abstract void fillTitleHolder(Activity context, TitleHolder holder, int position);
    abstract void fillFooterHolder(Activity context, FooterHolder holder, int position);
    abstract void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position);
}
