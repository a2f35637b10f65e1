/*
 * Shows one event category: a header cover image over a list of its events, filled from a single
 * GET to the category sub-list API. onActivityCreated creates the backing list, wires the views
 * and starts the request with the id set earlier through setCategoryId. The response is parsed as
 * JSON into a category object. Its events replace the list contents, and its image, title and link
 * feed the header. Tapping an event opens its post list; tapping the cover follows the category
 * link, either in the in-app web view or as a generic intent.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.event.model.EventCategoryDetailVO;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ImageLoader;
import unnamed.SelrovelApiCallback;
import unnamed.StatsTracker;

/**
 * 分组详情
 *
 */
public class EventCategoryDetailFragment extends BaseTabFragment {
    private String categoryId;
    private String title;
    private EventCategoryDetailVO categoryInfo;
    private String apiPath = "/event/categorySquare/subList";

    private List<EventVO> eventList;
    private CategoryAdapter adapter;

    private ListView listView;
    private ImageView coverView;
    private TextView titleView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initViews because the adapter reads it and the request callback fills it.
        this.eventList = new ArrayList<EventVO>();
        initViews();
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.a_a);
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.kk, null);
        coverView = (ImageView) head.findViewById(R.id.amb);
        coverView.setOnClickListener(headerClickListener);
        listView.addHeaderView(head);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes list position 0, so position 1 is the first event. A tap
                // on the header gives -1 and is ignored.
                int pos = position - 1;
                if (pos >= 0) {
                    try {
                        if (pos < eventList.size()) {
                            EventVO event = eventList.get(position - 1);
                            // The unread post count is reset to 0 on the object held in the list
                            // before the post list is opened.
                            event.setUnreadPostCount(0L);
                            StatsTracker.clickButtonWithArgs("event_enter_object",
                                    new String[] {
                                        "event_id=" + event.getId()
                                    });
                            EventPostListActivity.startWithEvent(getActivity(), event);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        rootView.findViewById(R.id.a_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleView = ((TextView) rootView.findViewById(R.id.a__));
        // Usually still empty here, since setCategoryId does not store the name; the response
        // fills the title in later.
        titleView.setText(title);
        // setCategoryId must have run before this point, or the request is sent with id=null.
        loadCategory(categoryId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.k8;
    }

    public void setCategoryId(String categoryId, String categoryName) {
        this.categoryId = categoryId;

    }

    private void loadCategory(String categoryId) {
        ServiceClientProxy proxy = new ServiceClientProxy(buildUrl(categoryId));
        // Typed String: the SDK hands a String callback the body as it came (a raw one got the
        // parser's null for Object).
        proxy.doGet(buildParams(), new SelrovelApiCallback<String>() {
            @Override
            public void onSuccess(String o) {
                handleResult(o);
            }

            public void handleResult(String result) {
                // Results arriving after the activity is gone or finishing are dropped, because
                // the views and the image loader need a live activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    // Any exception in this block, including a parse failure, is swallowed. A bad
                    // response leaves the screen without an update instead of crashing.
                    categoryInfo = JSON.parseObject(result, EventCategoryDetailVO.class);
                    if (categoryInfo != null) {
                        eventList.clear();
                        eventList.addAll(categoryInfo.getEventList());
                        // 设置大图和列表
                        ImageLoader.getInstance(getActivity())
                                .displayImage(categoryInfo.getImg(), coverView);
                        adapter.notifyDataSetChanged();
                        // A title already present is kept; only an empty one is taken from the
                        // response.
                        if (TextUtils.isEmpty(title)) {
                            titleView.setText(categoryInfo.getTitle());
                            title = categoryInfo.getTitle();
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onNetworkException(NetworkException nException) {
                super.onNetworkException(nException);
            }

            @Override
            public void onServiceException(ServiceException sException) {
                super.onServiceException(sException);
            }
        });
    }

    protected Map<String, Object> buildParams() {
        // Only the access token is passed as a request parameter; the category id goes into the
        // URL instead.
        return MapTool.create()
                .put("access_token", Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token())
                .value();
    }

    private String buildUrl(String uuid) {

        // For example, id "42" gives the API host followed by /event/categorySquare/subList?id=42.
        // The id is appended as given, without encoding.
        StringBuilder builder = new StringBuilder(String.format("%s%s", Settings.get_API_HOST_NAME(),
                apiPath));
        builder.append("?id=").append(uuid);
        return builder.toString();

    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (categoryInfo != null && !TextUtils.isEmpty(categoryInfo.getUrl())) {
                // Links not starting with "http" (which also covers https) go out as an intent
                // carrying only the parsed URI as data. Web links open in CommonWebViewActivity.
                if (!(categoryInfo.getUrl().startsWith("http") ||
                        categoryInfo.getUrl().startsWith("https"))) {
                    Uri uri = Uri.parse(categoryInfo.getUrl());
                    Intent intent = new Intent();
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                } else {
                    CommonWebViewActivity.start(getActivity(), categoryInfo.getUrl());
                }
            }
        }
    };

    class CategoryAdapter extends BaseAdapter {

        private CategoryAdapter() {
        }

        @Override
        public int getCount() {
            // Counts events only; the header is added by the ListView itself and is not part of
            // this adapter.
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return eventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, not event ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder vh;
                // Rows are recycled. A new row is inflated and its ViewHolder stored as the view
                // tag, and a reused row gets its holder back from that tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.kl, parent,
                            false);
                    vh = new ViewHolder(convertView);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // A position past the end of the list leaves the row's previous content in place.
                if (position < eventList.size()) {
                    bindItem(eventList.get(position), vh);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        private void bindItem(EventVO item, ViewHolder vh) {
            ImageLoader.getInstance(getActivity()).displayImage(item.getCoverPic(), vh.coverView);
            vh.titleView.setText(item.getTitle());
            // The total member count fills the format placeholder of string resource R.string.ar.
            vh.countView.setText(
                    String.format(getResources().getString(R.string.ar), item.getTotalMemberCount()));
        }

        class ViewHolder {
            TextView titleView;
            ImageView coverView;
            TextView countView;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.amd);
                coverView = (ImageView) view.findViewById(R.id.amc);
                countView = (TextView) view.findViewById(R.id.ame);
            }
        }

    }

}
