/*
 * Lets the user pick one event subcategory from a sectioned list and returns it to the caller.
 * launch starts it for a result with the current name, id and a restNum count. The server's
 * category list becomes one EventCategoryAdapter per top-level category, merged into one
 * MergeAdapter. Tapping a row updates selectedCategory and selectedCategoryId, and each row's
 * check mark is recomputed from the name in getView. The right action confirms, possibly through a
 * dialog, and returns the name and id under the same extra keys used by launch.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.SelrovelApiCallback;
import unnamed.ListItemAdapter;
import unnamed.MergeAdapter;

public class EventCategorySetActivity extends BaseActionbarActivity {
    /**
     * Children used here: 0 holds the list, 1 is shown for an empty list or any error, and 2 is
     * shown until the request answers.
     */
    protected FixedViewFlipper viewFlipper;
    private String selectedCategory;
    /**
     * Kept so that confirming an unchanged choice can be refused and a cancelled dialog can
     * restore the entry value.
     */
    private String originalCategory;
    private long selectedCategoryId;
    private ListView categoryList;
    private MergeAdapter sectionAdapter;
    private List<EventCategoryVO> categories;
    private List<EventCategoryAdapter> categoryAdapters;
    /**
     * Governs selection: 0 blocks taps, 999 returns the choice without a dialog, and any other
     * value asks first; it is read with 999 as the default when the extra is absent.
     */
    private int restNum;
    
    public static void launch(Activity activity,int requestCode, String selectedCategory, long selectedCategoryId, Integer restNum) {
        Intent intent = new Intent(activity,EventCategorySetActivity.class);
        intent.putExtra("selectedCategory", selectedCategory);
        intent.putExtra("selectedCategoryId", selectedCategoryId);
        intent.putExtra("restNum", restNum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fo);

        selectedCategory = getIntent().getStringExtra("selectedCategory");
        originalCategory = selectedCategory;
        selectedCategoryId = getIntent().getLongExtra("selectedCategoryId", 0L);
        restNum = getIntent().getIntExtra("restNum", 999);
        applyContentInsets();

        categoryList = (ListView) findViewById(R.id.xb);
        sectionAdapter = new MergeAdapter();
        viewFlipper = (FixedViewFlipper) findViewById(R.id.jp);
        viewFlipper.setDisplayedChild(2);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // With no changes left, a tap only shows the jt toast and the current selection
                // stays.
                if (restNum == 0) {
                    Toast.makeText(EventCategorySetActivity.this,EventCategorySetActivity.this.getResources().getString(R.string.jt),Toast.LENGTH_SHORT).show();
                } else {
                    // The tapped box is checked at once, and notifyDataSetChanged then redraws
                    // every row so the previously checked one is cleared by the name test in
                    // getView.
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.x_);
                    // Asking the parent rather than one section adapter lets MergeAdapter map the
                    // flat position to the right subcategory across sections.
                    EventCategoryVO eventCategoryVO = (EventCategoryVO)parent.getItemAtPosition(position);
                    selectedCategory = eventCategoryVO.getName();
                    selectedCategoryId = eventCategoryVO.getId();
                    checkbox.setChecked(true);
                    sectionAdapter.notifyDataSetChanged();
                }
            }
        });

        Selrovel.getEventService().getCategoryList(new SelrovelApiCallback(this) {

            @Override
            public void onSuccess(Object t) {
                handleCategories((List<EventCategoryVO>) t);
            }

            public void handleCategories(List<EventCategoryVO> t) {
                categories = t;
                // A null or empty list shows the same child as service and network errors.
                if (categories == null || categories.size() <= 0) {
                    // 分类列表为空
                    viewFlipper.setDisplayedChild(1);
                } else {
                    categoryAdapters = new ArrayList<EventCategoryAdapter>();
                    // Each top-level category becomes one adapter filled with its getSubEcv
                    // children; the index i lets the adapter read its header title from
                    // categories.
                    for (int i = 0; i < categories.size(); i++) {
                        final EventCategoryAdapter categoryAdapter = new EventCategoryAdapter(EventCategorySetActivity.this, i);
                        categoryAdapter.replaceItems(categories.get(i).getSubEcv());
                        sectionAdapter.addAdapter(categoryAdapter);
                        categoryAdapters.add(categoryAdapter);
                    }
                    // The adapter is attached only after all sections are added, then the list
                    // child is shown.
                    categoryList.setAdapter(sectionAdapter);
                    viewFlipper.setDisplayedChild(0);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                viewFlipper.setDisplayedChild(1);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                viewFlipper.setDisplayedChild(1);
            }
        });

    }
    
    private void applyContentInsets() {
        setTitle(R.string.jr);
        setRightText(getString(R.string.hi));
    }
   
    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        confirmSelection();
    }

  //选择分类后确认操作
    private void confirmSelection() {
        final Intent data = new Intent();
        data.putExtra("selectedCategory", selectedCategory);
        data.putExtra("selectedCategoryId", selectedCategoryId);
        // Choices are compared by name: no selection or the entry name shows the ju toast and
        // keeps the screen open.
        if (selectedCategory == null || selectedCategory.equals(originalCategory)) {
            Toast.makeText(EventCategorySetActivity.this, getResources().getString(R.string.ju),Toast.LENGTH_SHORT).show();
        } else if (restNum == 999) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            // restNum above 1 picks the jw message, and anything else, such as 1, picks jv.
            String msg = (restNum > 1) ? getResources().getString(R.string.jw) : getResources().getString(R.string.jv);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            // The negative button, labelled like the right action, is the one that returns the
            // choice and closes.
            builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int whichButton) {
                    setResult(RESULT_OK, data);
                    finish();
                }  
            });
            builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Cancelling reverts the name to the entry value but sets the id to 0, not to
                    // the id given at launch; the list is redrawn so the entry row shows checked
                    // again.
                    selectedCategory = originalCategory;
                    selectedCategoryId = 0L;
                    sectionAdapter.notifyDataSetChanged();
                }  
            });
            builder.create().show();
        }
    }

    @Override 
    public void onBackPressed() {
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        finish();
    }

 //分类列表的适配器
    class EventCategoryAdapter extends ListItemAdapter<EventCategoryVO> {
        /**
         * Position of this section in categories, used to title its first row.
         */
        private int categoryIndex;

        public EventCategoryAdapter(Activity activity, int categoryIndex) {
            super(activity);
            this.categoryIndex = categoryIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            EventCategoryViewHolder viewHolder;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.fn, null);
                viewHolder = new EventCategoryViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.x8);
                viewHolder.dividerView = view.findViewById(R.id.x9);
                viewHolder.nameView = (TextView) view.findViewById(R.id.ue);
                viewHolder.descView = (TextView) view.findViewById(R.id.xa);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.x_);
                view.setTag(viewHolder);
            } else {
                viewHolder = (EventCategoryViewHolder) view.getTag();
            }
            // items is the list that replaceItems filled with this section's subcategories.
            EventCategoryVO categoryVO = items.get(position);
            // Names and descriptions are cut to 14 characters with dots.
            viewHolder.nameView.setText(StringUtils.truncateWithDots(14, categoryVO.getName()));
            viewHolder.descView.setText(StringUtils.truncateWithDots(14, categoryVO.getDescription()));

            // Only the first row of each section shows the header and divider; the else branch
            // hides them again because recycled rows may come from a first row.
            if (position == 0) {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(categories.get(categoryIndex).getName());
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.dividerView.setVisibility(View.GONE);
            }
            // The check mark is set on every bind from selectedCategory, so any row whose name
            // equals it shows checked and all others are cleared.
            viewHolder.checkBox.setChecked(selectedCategory != null && selectedCategory.equals(categoryVO.getName()));

            return view;
        }

        class EventCategoryViewHolder {
            TextView titleView;
            View dividerView;
            TextView nameView;
            TextView descView;
            CheckBox checkBox;
        }
    }
}
