/*
 * Keeps an EventAdapter's event list in step with commands broadcast through the shared
 * CommandCenter. registerListeners attaches one handler per command name, each built with this
 * updater's category. A handler looks the event up by id with ListUtils2.indexOfEventId and
 * changes, inserts or removes it. Several handlers then pass the whole list to the optional cache
 * callback, and then either to the list-changed callback or, when that callback is null, to the
 * adapter's notifyDataSetChanged. Some handlers instead patch visible rows by finding TextViews in
 * the ListView by tag. isTopEnable decides where new events go and whether the pin handler is
 * registered.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

public class EventListUpdater {

    /**
     * Shared singleton obtained once; every handler registration and the clearCategory call in
     * refresh go through it.
     */
    private CommandCenter messageCenter = CommandCenter.getInstance();

    /**
     * Tag given to every CommandHandlerBase built here and to clearCategory in refresh.
     */
    private String category;

    /**
     * Receives the full list after an event is changed in place, added or removed; may be null.
     */
    public interface OnListCacheListener {
        void onCacheUpdated(List<EventVO> eventList);
    }

    /**
     * Receives the full list after insertions, removals and post updates; when it is null, those
     * handlers call the adapter's notifyDataSetChanged instead.
     */
    public interface OnListUpdatedListener {
        void onListChanged(List<EventVO> eventList);
    }

    private OnListCacheListener cacheCallback;
    private OnListUpdatedListener updateViewCallback;
    /**
     * When true, created events are inserted after the leading pinned events and the pin/unpin
     * handler is registered; when false, new events go first and pin commands get no handler here.
     */
    private boolean isTopEnable;


    /**
     * Either callback may be null; every use checks it first.
     */
    public EventListUpdater(String catagory, OnListCacheListener cacheCallback, OnListUpdatedListener updateViewCallback, boolean isTopEnable) {
        this.cacheCallback = cacheCallback;
        this.updateViewCallback = updateViewCallback;
        category = catagory;
        this.isTopEnable = isTopEnable;
    }


    /**
     * Must run before any command can reach this list. On every call, the handlers read and change
     * the list returned by adapter.getItems() and look up row views in mContentListView.
     */
    public void registerListeners(final ListView mContentListView, final EventAdapter adapter) {

        // The prepare and success commands share handlePostTaskSuccess, which reacts only to POST
        // tasks whose result is tied to an event.
        messageCenter.registerHandler("sendTask:onTaskSendPrepare", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                handlePostTaskSuccess(parameters, adapter);
            }
        });

        messageCenter.registerHandler("event_detail_refresh", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                // changeEvent must be present. Its id finds the row, and its counts and
                // newest-post fields are copied onto the existing list object rather than
                // replacing it.
                EventVO changeEvent = (EventVO) parameters.get("changeEvent");
                int position = ListUtils2.indexOfEventId(adapter.getItems(), changeEvent.getId());
                if (position > -1) {
                    EventVO eventVO = adapter.getItems().get(position);
                    String newestPostContent = changeEvent.getNewestPostContent();
                    eventVO.setPostCount(changeEvent.getPostCount());
                    eventVO.setNewestPostEventMemberNick(changeEvent.getNewestPostEventMemberNick());
                    eventVO.setNewestPostContent(newestPostContent);
                    eventVO.setTotalMemberCount(changeEvent.getTotalMemberCount());
                    // No notifyDataSetChanged follows here: only row views currently found in the
                    // ListView by tag are patched.
                    if (cacheCallback != null) {
                        cacheCallback.onCacheUpdated(adapter.getItems());
                    }
                    // A non-empty newest post replaces only the text of the view tagged "lastC"
                    // plus the id. Otherwise the views tagged "efn" and "epn" plus the id get the
                    // member and post counts, each wrapped between two string resources.
                    if (!TextUtils.isEmpty(newestPostContent)) {
                        TextView eventLastContent = (TextView) mContentListView.findViewWithTag("lastC"+changeEvent.getId());
                        if (eventLastContent != null) {
                            eventLastContent.setText(newestPostContent);
                        }
                    } else {
                        TextView eventFollowerNum = (TextView) mContentListView.findViewWithTag("efn"+changeEvent.getId());
                        TextView eventPostNum = (TextView) mContentListView.findViewWithTag("epn"+changeEvent.getId());
                        // Both count views must be found; if either is missing, neither is
                        // updated.
                        if (eventFollowerNum != null && eventPostNum != null) {
                            eventFollowerNum.setText(BBLApplication.getInstance().getApplicationContext().getString(R.string.xy) + eventVO.getTotalMemberCount() + BBLApplication.getInstance().getApplicationContext().getString(R.string.xz));
                            eventPostNum.setText(BBLApplication.getInstance().getApplicationContext().getString(R.string.lc) + eventVO.getPostCount() + BBLApplication.getInstance().getApplicationContext().getString(R.string.yo));
                        }
                    }

                }
            }
        });


        messageCenter.registerHandler("event_membercount_refresh", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String eventId = (String) parameters.get("eventId");
                Integer totalMemberCount = (Integer) parameters.get("totalMemberCount");
                int position = ListUtils2.indexOfEventId(adapter.getItems(), eventId);
                // A missing count, or an id not in the list, makes the command a no-op.
                if (position > -1 && totalMemberCount != null) {
                    EventVO eventVO = adapter.getItems().get(position);
                    eventVO.setTotalMemberCount(totalMemberCount);
                    if (cacheCallback != null) {
                        cacheCallback.onCacheUpdated(adapter.getItems());
                    }
                    TextView eventFollowerNum = (TextView) mContentListView.findViewWithTag("efn"+eventVO.getId());
                    if (eventFollowerNum != null) {
                        // Unlike the detail handler, this text is the count followed by a single
                        // string resource, with no prefix.
                        eventFollowerNum.setText(eventVO.getTotalMemberCount() + BBLApplication.getInstance().getApplicationContext().getString(R.string.xz));
                    }
                }
            }
        });

        messageCenter.registerHandler("sendTask:onTaskSendSuccess", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                handlePostTaskSuccess(parameters, adapter);
            }
        });

        messageCenter.registerHandler("sendTask:onTaskSendFailedForResubmit", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                TaskCategory category = (TaskCategory) parameters.get("category");
                if (category == TaskCategory.POST) {
                }
            }
        });

        messageCenter.registerHandler("event_title_modified", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String eventId = (String) parameters.get("eventId");
                String newTitle = (String) parameters.get("newTitle");

                // Both values are required; if either is null, the command is skipped.
                if (eventId == null || newTitle == null) {
                    return;
                }

                int position = ListUtils2.indexOfEventId(adapter.getItems(), eventId);
                if (position > -1) {
                    adapter.getItems().get(position).setTitle(newTitle);
                    // Title changes redraw through notifyDataSetChanged directly, never through
                    // the list-changed callback.
                    adapter.notifyDataSetChanged();

                    if (cacheCallback != null) {
                        cacheCallback.onCacheUpdated(adapter.getItems());
                    }
                }
            }
        });

        messageCenter.registerHandler("event_deleted", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String eventId = (String) parameters.get("eventId");
                if (eventId == null) {
                    return;
                }

                int position = ListUtils2.indexOfEventId(adapter.getItems(), eventId);
                if (position > -1) {
                    // position is an int, so List.remove(int) drops the element at that index
                    // rather than searching for an equal object.
                    adapter.getItems().remove(position);

                    if (cacheCallback != null) {
                        cacheCallback.onCacheUpdated(adapter.getItems());
                    }

                    // With a list-changed callback, the redraw is left to it; otherwise the
                    // adapter is told directly.
                    if (updateViewCallback != null) {
                        updateViewCallback.onListChanged(adapter.getItems());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        messageCenter.registerHandler("created_event", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                EventVO event = (EventVO) parameters.get("event");
                if (event == null) {
                    return;
                }


                List<EventVO> events = adapter.getItems();
                // index counts the unbroken run of pinned events at the head. For example, [A*,
                // B*, C] gives 2, so the new event goes between B and C. With isTopEnable false,
                // or no pinned head, index stays 0 and the event goes first.
                int index = 0;
                if (isTopEnable) {
                    for (EventVO eventVO : events) {
                        if (eventVO.isTop()) {
                            index++;
                        } else {
                            break;
                        }
                    }
                }

                // index equals the size when every event is pinned or the list is empty, so the
                // event is appended.
                if (index < events.size()) {
                    adapter.getItems().add(index, event);
                } else {
                    adapter.getItems().add(event);
                }

                if (cacheCallback != null) {
                    cacheCallback.onCacheUpdated(adapter.getItems());
                }

                if (updateViewCallback != null) {
                    updateViewCallback.onListChanged(adapter.getItems());
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        messageCenter.registerHandler("event_setting_modify", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                EventVO changeEvent = (EventVO) parameters.get("changeEvent");
                int position = ListUtils2.indexOfEventId(adapter.getItems(), changeEvent.getId());
                if (position > -1) {
                    EventVO eventVO = adapter.getItems().get(position);

                    // openType becomes 0 only when both access and applying are disallowed; any
                    // other combination gives 1.
                    if (!changeEvent.getEventSettings().isAllowAccess() && !changeEvent.getEventSettings().isAllowApply()) {
                        eventVO.setOpenType(0);
                    } else {
                        eventVO.setOpenType(1);
                    }

                }
            }
        });

        // Registered only when pinning is enabled, so with isTopEnable false, pin commands never
        // reach this list.
        if (isTopEnable) {
            messageCenter.registerHandler("event_set_to_top", new CommandHandlerBase(category) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    String eventid = (String) parameters.get("eventId");
                    boolean top = (Boolean) parameters.get("top");
                    Logger2.error("msg", "top value == " + top);
                    List<EventVO> list = adapter.getItems();
                    // Pinning flags the matching event, saves the list under EVENT_ATTENTION, then
                    // moves that row to position 0. If no id matches, nothing is flagged and index
                    // stays 0.
                    if (top) { //置顶
                        int index = 0;
                        for (EventVO e : list) {
                            if (e.getId().equals(eventid)) {
                                e.setTop(top);
                                index = list.indexOf(e);
                                break;
                            }
                        }
                        SelrovelCacheHelper.getInstance().saveEvents(SelrovelDataType.EVENT_ATTENTION, list);
                        adapter.moveEvent(index, 0);
                    } else {
                        // p is the first unpinned position, found before the flag is cleared, so
                        // the event lands where the pinned block ended. For example, in [A*, B*,
                        // C] unpinning A moves row 0 to 2. With every event pinned, p is the last
                        // position.
                        int p = list.size() - 1;
                        for (EventVO e : list) {
                            if (!e.isTop()) {
                                p = list.indexOf(e);
                                break;
                            }
                        }
                        // -1 marks no match. Unlike the pin branch, no move is made then, though
                        // the list is still saved.
                        int index = -1;
                        for (EventVO e : list) {
                            if (e.getId().equals(eventid)) {
                                e.setTop(top);
                                index = list.indexOf(e);
                                break;
                            }
                        }
                        SelrovelCacheHelper.getInstance().saveEvents(SelrovelDataType.EVENT_ATTENTION, list);
                        if (index > -1) {
                            adapter.moveEvent(index, p);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes this updater's category to clearCategory, the same category every handler here was
     * built with.
     */
    public void refresh() {
        messageCenter.clearCategory(category);
    }

    /**
     * Acts only on POST tasks whose result has an extension with type "event"; the extension's
     * "id" names the event. Any other category, a null result or a missing extension leaves the
     * list untouched.
     */
    private void handlePostTaskSuccess(Map<String, Object> parameters, EventAdapter adapter) {
        TaskCategory category = (TaskCategory) parameters.get("category");
        if (TaskCategory.POST == category) {
            FeedVO result = (FeedVO) parameters.get("result");
            if (result != null) {
                if (result.getExtension() == null) {
                    return;
                }
                if ("event".equals(result.getExtension().get("type"))) {
                    String eventId = (String) result.getExtension().get("id");
                    int position = ListUtils2.indexOfEventId(adapter.getItems(), eventId);
                    if (position > -1) {
                        EventVO eventVO = adapter.getItems().get(position);
                        // Only a result whose id starts with "tmp_" increments the post count.
                        // Other ids replace the post and newest fields without counting again.
                        if (result.getId().startsWith("tmp_")) {
                            eventVO.setPostCount(eventVO.getPostCount() + 1);
                        }

                        eventVO.setPost(result);
                        String lastContent = buildLastContent(adapter, result);
                        eventVO.setNewestPostContent(lastContent);
                        // The publisher's name becomes the newest poster nick.
                        eventVO.setNewestPostEventMemberNick(result.getPublisher().getName());
                        if (cacheCallback != null) {
                            cacheCallback.onCacheUpdated(adapter.getItems());
                        }

                        if (updateViewCallback != null) {
                            updateViewCallback.onListChanged(adapter.getItems());
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the post text when it is non-empty. Otherwise it joins the attachment types with
     * commas, e.g. "photo,link,", and picks the first of link, music, audio, video or photo that
     * appears as a substring, so that example yields the link string. With no attachments, or no
     * matching type, the empty or null text is returned unchanged.
     */
    private String buildLastContent(EventAdapter adapter, FeedVO result) {
        String content = result.getContent();
        if (TextUtils.isEmpty(content)) {
            List<Map<String, Object>> attachments = result.getAttachments();
            StringBuilder sb = new StringBuilder();
            if (attachments != null && attachments.size() > 0) {
                for (Map<String, Object> map : attachments) {
                    sb.append(map.get("type")).append(",");
                }
            }
            String types = sb.toString();
            if (!TextUtils.isEmpty(types)) {
                if (types.contains("link")) {
                    content = adapter.getActivity2().getString(R.string.a3e);
                } else if (types.contains("music")) {
                    content = adapter.getActivity2().getString(R.string.a3g);
                } else if (types.contains("audio")) {
                    content = adapter.getActivity2().getString(R.string.a3r);
                } else if (types.contains("video")) {
                    content = adapter.getActivity2().getString(R.string.a3q);
                } else if (types.contains("photo")) {
                    content = adapter.getActivity2().getString(R.string.a3_);
                }
            }
        }
        return content;
    }
}
