/*
 * Lets the user reorder installed emotion packages by dragging and saves the new order. Packages
 * with status 2 or 1 for the current user load into an adapter, with type 3 left out when the SD
 * card can't be used, and each drop moves an item and marks the order as changed. saveSortOrder
 * writes the ordered list through EmotionPackageDao in the background and then sends
 * "dwd:emoisortchanged", which EmotionFragment handles by reloading its packages.
 */
package com.alibaba.android.babylon.emotion.fragment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.emotion.view.DragSortListView;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.common.FileUtil;

import java.util.List;

import unnamed.EmoiPackageAdapter;
import unnamed.EmotionPackageDao;
import unnamed.EmotionPackages;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.UserSession;

public class EmotionManageFragment extends FragmentBase {

    /**
     * Static, so all instances share it and it outlives this one; a drop sets it, and only a save
     * that finds the list empty resets it, so it stays true after a save has started.
     */
    private static boolean sortChanged = false;

    private EmoiPackageAdapter adapter;
    private List<EmoiPackageModel> packages;
    private DragSortListView listView;

    private AsyncTask<List<EmoiPackageModel>, Integer, Boolean> saveTask;

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            adapter.moveItem(from, to);

            sortChanged = true;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (DragSortListView) rootView.findViewById(R.id.a0r);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);

        loadPackages();
    }

    private void loadPackages() {
        packages = EmotionPackageDao.queryByStatus(getActivity(), EmotionPackages.getCurrentUserId(),
                new int[]{2, 1});

        boolean canUseSdCard = FileUtil.isCanUseSDCard();
        if (!canUseSdCard) {
            //sdcard not available, drop packages of type 3
            for (int i = packages.size() - 1; i >= 0; i--) {
                EmoiPackageModel model = packages.get(i);
                if (model.getType() == 3) {
                    packages.remove(i);
                }
            }
        }

        // A new adapter is built on each load and set on the list, replacing the one it held.
        adapter = new EmoiPackageAdapter(getActivity());
        adapter.setItems(packages);
        adapter.setListView(listView);
        adapter.refreshOrder();
        listView.setAdapter(adapter);
    }

    /**
     * to be called by the user to save the emotion order
     *
     * @return if emotions order has been changed
     */
    public boolean saveSortOrder() {
        if (sortChanged) {
            if (adapter.getCount() > 0) {
                // cancel(false) doesn't interrupt a running doInBackground, but AsyncTask then
                // skips onPostExecute, so only the newest save sends the sort command.
                if (saveTask != null) {
                    saveTask.cancel(false);
                    saveTask = null;
                }
                saveTask = new AsyncTask<List<EmoiPackageModel>, Integer, Boolean>() {

                    @Override
                    protected Boolean doInBackground(List<EmoiPackageModel>... params) {
                        // Always reports true; the user id comes from UserSession, while loading
                        // used EmotionPackages.getCurrentUserId.
                        EmotionPackageDao.mergePackages(getActivity(), UserSession.getInstance().getUid(), params[0]);
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean ok) {
                        onSaveDone(ok);
                    }

                    private void onSaveDone(Boolean ok) {
                        // The command name matches the one EmotionFragment registers to reload its
                        // tabs.
                        CommandRequest request = new CommandRequest("dwd:emoisortchanged", null);
                        MessageSender.send(MainHandler.getInstance(), request);
                    }
                };
                // The adapter's ordered list arrives in doInBackground as params[0].
                saveTask.execute(adapter.getOrderedList());
            } else {
                sortChanged = false;
            }
        }
        return sortChanged;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gz;
    }

}
