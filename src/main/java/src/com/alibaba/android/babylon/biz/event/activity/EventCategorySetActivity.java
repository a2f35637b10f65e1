/*
 * Lets the user pick one event category from a grouped list and returns the pick to the calling
 * activity. Callers start it through launch with the current name, id and a remaining-change
 * count. onCreate reads those extras, asks the event service for the category tree, and builds one
 * CategoryAdapter per top-level category inside a single CategoryListAdapter. The row click
 * handler and every row's checkbox share selectedCategory, so selecting a row only updates that
 * field and redraws the list. The action bar button runs submitSelection, which may ask for
 * confirmation before setting RESULT_OK with the chosen name and id.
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

import unnamed.BaseListAdapter;
import unnamed.CategoryListAdapter;
import unnamed.SelrovelApiCallback;
import unnamed.StringUtils;

public class EventCategorySetActivity extends BaseActionbarActivity {
    private ListView categoryList;
    private CategoryListAdapter adapter;
    private String selectedCategory;       // 保存修改后选中的category
    private String originalCategory;       // 保存原始category
    private List<EventCategoryVO> categories;
    /**
     * Starts as the id passed in (0 if absent), changes on each row click, and is set to 0 when
     * the confirmation dialog is cancelled.
     */
    private long selectedCategoryId;
    private List<CategoryAdapter> categoryAdapters;
    /**
     * Read from the intent with 999 when absent: 0 blocks row selection, 999 skips the
     * confirmation dialog, and other values choose the dialog text.
     */
    private int restNum;
    protected FixedViewFlipper viewFlipper;
    
    /**
     * The caller gets the result in onActivityResult under the same keys, selectedCategory and
     * selectedCategoryId.
     */
    public static void launch(Activity activity, int requestCode, String selectedCategory,long selectedCategoryId, Integer restNum) {
        Intent intent = new Intent(activity, EventCategorySetActivity.class);
        intent.putExtra("selectedCategory", selectedCategory);
        intent.putExtra("selectedCategoryId", selectedCategoryId);
        intent.putExtra("restNum", restNum);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_category_set);
        selectedCategory = getIntent().getStringExtra("selectedCategory");
        // Kept so submitSelection can tell whether anything changed, and so a cancelled dialog can
        // restore it.
        originalCategory = selectedCategory;
        selectedCategoryId = getIntent().getLongExtra("selectedCategoryId", 0);
        restNum = getIntent().getIntExtra("restNum", 999);
        setupActionBar();
        categoryList = (ListView) findViewById(R.id.category_list);
        adapter = new CategoryListAdapter();
        viewFlipper = (FixedViewFlipper) findViewById(R.id.view_flipper);
        // Child 2 stays visible while the category request is pending; the callback then switches
        // to child 0 for the list or child 1 for an empty or failed load.
        viewFlipper.setDisplayedChild(2);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no changes left, the tap is rejected with a toast and the current selection
                // stays as it was.
                if(restNum == 0) {
                    Toast.makeText(EventCategorySetActivity.this, getResources().getString(R.string.event_category_not_modify), Toast.LENGTH_SHORT).show();
                    return;
                }
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.choose_item);
                EventCategoryVO eventCategoryVO = (EventCategoryVO) parent.getItemAtPosition(position);
                selectedCategory = eventCategoryVO.getName();
                selectedCategoryId = eventCategoryVO.getId();
                // Checking this row gives immediate feedback; notifyDataSetChanged then redraws
                // every row so the previously checked one clears, because getView derives each
                // checkbox from selectedCategory by name.
                checkbox.setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        
        Selrovel.getEventService().getCategoryList(new SelrovelApiCallback<List<EventCategoryVO>>(this) {
            @Override
            public void onSuccess(List<EventCategoryVO> categories) {
               onCategoriesLoaded(categories);
            }
            
            // Stores the list in the activity field so getView can later read each group's heading
            // name from it.
            public void onCategoriesLoaded(List<EventCategoryVO> categories) {
                
                EventCategorySetActivity.this.categories = categories;
                // A null or empty list is handled like a failed request and shows child 1.
                if (EventCategorySetActivity.this.categories != null && EventCategorySetActivity.this.categories.size() > 0) {
                    categoryAdapters = new ArrayList<CategoryAdapter>();
                    for (int i = 0; i < EventCategorySetActivity.this.categories.size(); i++) {
                        // Each top-level category becomes its own sub-adapter holding its
                        // sub-categories; the index lets getView look up the heading name in
                        // categories.
                        CategoryAdapter categoryAdapter = new CategoryAdapter(EventCategorySetActivity.this, i);
                        categoryAdapter.setCopyList(EventCategorySetActivity.this.categories.get(i).getSubEcv());
                        adapter.addAdapter(categoryAdapter);
                        categoryAdapters.add(categoryAdapter);
                    }
                    // The combined adapter is attached only after every sub-adapter has been added
                    // to it.
                    categoryList.setAdapter(adapter);
                    viewFlipper.setDisplayedChild(0);
                } else {
                    viewFlipper.setDisplayedChild(1);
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
    
    private void setupActionBar() {
        setTitle(R.string.event_category);
        setRightText(getString(R.string.confirm));
    }

    @Override
    public void onMenuGroupClick() {
        super.onMenuGroupClick();
        submitSelection();
    }
    
    private void submitSelection() {
        final Intent data = new Intent();
        data.putExtra("selectedCategory", selectedCategory);
        data.putExtra("selectedCategoryId", selectedCategoryId);
        // A null selection, or one equal by name to the starting category, counts as unchanged: a
        // toast appears and the activity stays open.
        if (null == selectedCategory || selectedCategory.equals(originalCategory)) {
            Toast.makeText(this, getResources().getString(R.string.event_category_not_modify_tpis), Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: launched with restNum 999, or without the extra, a changed pick returns
        // RESULT_OK at once; with restNum 3 the rest_2 message is shown, with 1 the rest_1
        // message.
        if(restNum == 999) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        
        String msg = "";
        if(restNum > 1) {
            msg = getResources().getString(R.string.event_category_rest_2);
        } else {
            msg = getResources().getString(R.string.event_category_rest_1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // The negative button carries the confirm label and commits the result; the positive
        // button below carries the cancel label.
        builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK, data);
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling restores the original name but sets the id to 0 rather than the id
                // first passed in; the redraw checks the original row again.
                selectedCategory = originalCategory;
                selectedCategoryId = 0;
                adapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller keeps
        // its current category.
        finish();
    }
    
    /**
     * Renders one top-level category's sub-categories; the CategoryListAdapter built in onCreate
     * holds one of these per top-level category.
     */
    class CategoryAdapter extends BaseListAdapter<EventCategoryVO> {
        private int categoryIndex;
        
        public CategoryAdapter(Activity context, int categoryIndex) {
            super(context);
            this.categoryIndex = categoryIndex;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so each branch below must set
            // visibility both ways to clear state left by a reused row.
            if (row == null) {
                row = mContext.getLayoutInflater().inflate(R.layout.event_category_item, null);
                holder = new ViewHolder();
                holder.categoryTitle = (TextView) row.findViewById(R.id.category);
                holder.divider = row.findViewById(R.id.category_divider);
                holder.itemName = (TextView) row.findViewById(R.id.item_name);
                holder.subItemName = (TextView) row.findViewById(R.id.sub_item_name);
                holder.checkBox = (CheckBox) row.findViewById(R.id.choose_item);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            
            EventCategoryVO categoryVO = mList.get(position);
            holder.itemName.setText(StringUtils.truncate(14,categoryVO.getName()));
            holder.subItemName.setText(StringUtils.truncate(14,categoryVO.getDescription()));
            // Only the first row of each group shows the parent category's name and the divider,
            // which makes it act as the group header.
            if(position == 0) {
                holder.categoryTitle.setVisibility(View.VISIBLE);
                holder.categoryTitle.setText(categories.get(categoryIndex).getName());
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.categoryTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            // Matching is by name, so two sub-categories with the same name would both appear
            // checked.
            holder.checkBox.setChecked(selectedCategory != null && selectedCategory.equals(categoryVO.getName()));
            return row;
        }
        
        class ViewHolder{
            TextView categoryTitle;
            View divider;
            TextView itemName;
            TextView subItemName;
            CheckBox checkBox;
        }
        
    }
}
