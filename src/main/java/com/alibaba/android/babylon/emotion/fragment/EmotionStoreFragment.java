/*
 * Lists the current user's emotion packages from local storage, then fetches the server's package
 * list and merges in any new ones. onActivityCreated fills the adapter through loadPackages, which
 * also creates the loader and packageCallback that loadFirstPage relies on. It then registers
 * command handlers for download progress, uninstall, favorite and install, all under this class's
 * name as category, and onDestroy clears that category. The handlers and the callback change
 * package models in place and pass them back through adapter.addModel. Only a finished download's
 * status is written to the DAO here.
 */
package com.alibaba.android.babylon.emotion.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.view.EmoiPkgInfoPopupWindow;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.emotion.vo.EmoiPackage;
import com.selrovel.sdk.android.common.FileUtil;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.EmoiDownloadAdapter;
import unnamed.EmotionDownloadManager;
import unnamed.EmotionPackageDao;
import unnamed.EmotionPackageLoader;
import unnamed.EmotionPackages;
import unnamed.ImageLoaderManager;
import unnamed.SelrovelApiCallback;
import unnamed.UserSession;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EmotionStoreFragment extends AbtractListFragment<EmoiDownloadAdapter> {

    private List<EmoiPackageModel>     packages;
    private EmoiDownloadAdapter        adapter;
    private EmotionPackageLoader       loader;
    private SelrovelApiCallback<List<EmoiPackage>> packageCallback;
    private CommandCenter messageCenter;

    @Override
    protected void initParams() {
    }

    // Sets the status on the model, then merges the whole model into the DAO for the current user
    // id; returns false for a null package, otherwise whatever mergePackage reports.
    private boolean saveStatus(EmoiPackageModel pkg, int status) {
        boolean result = false;
        if (pkg != null) {
            pkg.setStatus(status);
            result = EmotionPackageDao.mergePackage(getActivity(),
                    EmotionPackages.getCurrentUserId(), pkg);
        }
        return result;
    }

    @Override
    protected ListAdapter createAdapter() {
        return initAdapter();
    }

    // Keeps the adapter in a field because loadPackages, updatePackages and every command handler
    // use it directly.
    protected EmoiDownloadAdapter initAdapter() {
        adapter = new EmoiDownloadAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setSelector(R.drawable.e_);
        listView.setBackgroundResource(R.color.b4);
        // Pauses the shared image loader while the list moves and resumes it once scrolling goes
        // idle, so image work does not compete with scrolling.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ImageLoaderManager.getImageLoader().setPaused(false);
                } else {
                    ImageLoaderManager.getImageLoader().setPaused(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // loadPackages must come first: it fills the adapter and creates the loader and callback
        // that loadFirstPage uses.
        loadPackages();
        refresh();
        registerMessageHandlers();
        rootView.findViewById(R.id.ma).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.j4;
    }

    private void loadPackages() {
        packages = EmotionPackageDao.queryDefaultPackages(getActivity(),
                EmotionPackages.getCurrentUserId());
        boolean canUseSDCard = FileUtil.isCanUseSDCard();
        // Without a usable SD card, packages with status 2 (the status a finished download gets)
        // are dropped from the list; the loop runs backwards so a removal does not shift indexes
        // still to be visited.
        if (!canUseSDCard) {
            for (int i = packages.size()-1; i >= 0; i--) {
                EmoiPackageModel pkg = packages.get(i);
                if (pkg.getStatus() == 2) {
                    packages.remove(i);
                }
            }
        }
        adapter.replaceItems(packages);
        adapter.setListView(listView);
        resetList();
        loader = new EmotionPackageLoader();
        // Server results arrive through onSuccess; handleResult is left empty. onSuccess merges
        // the converted models only when the list is non-empty, while both exception paths end the
        // refresh state.
        packageCallback = new ListCallback<List<EmoiPackage>>() {
            public void onSuccess(List<EmoiPackage> packages) {
                // type 3 is treated as type 0
                for (EmoiPackage t : packages) {
                    if (t.getType() == 3) {
                        t.setType(0);
                    }
                }
                List<EmoiPackageModel> emois = EmoiPackageModel.createModelList(
                        UserSession.getInstance().getUid(), packages);
                if (emois != null && emois.size() > 0) {
                    updatePackages(emois);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                onRefreshComplete();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                onRefreshComplete();
            }

            @Override
            public void handleResult(List<EmoiPackage> result) {
            }
        };
        // loadNextPage does nothing, so there is no further page to load and the footer stays
        // hidden.
        hideFooter();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Removes every handler registered under this class's category, so no more commands reach
    	// this fragment's adapter.
    	messageCenter.clearCategory(EmotionStoreFragment.class.getName());
    }
    
    private void registerMessageHandlers() {
    	messageCenter = CommandCenter.getInstance();
    	final String category = EmotionStoreFragment.class.getName();
    	// Progress messages carry dataId, a DownloadStatus and an integer progress; messages whose
    	// dataId is not in the adapter are ignored.
    	messageCenter.registerHandler("dwd:progressupdate", new CommandHandlerBase(category) {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Map<String, Object> params, android.os.Bundle transmitBundle) {
				String dataId = (String) params.get("dataId");
				EmoiDownloader.DownloadStatus status = (EmoiDownloader.DownloadStatus) params.get(EmotionDownloadManager.KEY_STATUS);
				int progeress = (Integer) params.get(EmotionDownloadManager.KEY_PROGRESS);
				EmoiPackageModel pack = adapter.findByDataId(dataId);
				if ( pack != null) {
					// Success marks the package as downloaded (status 2) in memory and in the DAO;
					// Error only shows a toast and leaves the status as it is.
					if ( status == EmoiDownloader.DownloadStatus.Success ) {
						pack.setStatus(2);
						adapter.addModel(pack);
						saveStatus(pack, 2);
					} else if ( status == EmoiDownloader.DownloadStatus.Error ) {
						Toast.makeText(BBLApplication.getInstance().getApplicationContext(), R.string.j2, Toast.LENGTH_LONG).show();
					} else {
						// Any other status moves the row's progress bar, found by the tag built
						// from the dataId plus "#prg#Tag".
						ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(pack.getDataId() + "#prg#Tag");
						adapter.updateProgress(progressBar, progeress);
					}
				}
			}
		});
    	// Uninstall copies the message's status value onto the shown model and redraws it; nothing
    	// is written to the DAO here.
    	messageCenter.registerHandler("com.selrovel.emotion.message.uninstall", new CommandHandlerBase(category) {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Map<String, Object> params, android.os.Bundle transmitBundle) {
				String dataId = (String) params.get("dataId");
				int flag = (Integer) params.get("status");
				EmoiPackageModel pack = adapter.findByDataId(dataId);
				if ( pack != null ) {
					pack.setStatus(flag);
					adapter.addModel(pack);
				}
			}
		});
    	// Favorite marks the shown package as having a feed and redraws its row.
    	messageCenter.registerHandler("com.selrovel.emotion.message.favorite", new CommandHandlerBase(category) {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Map<String, Object> params, android.os.Bundle transmitBundle) {
				EmoiPackageModel model = adapter.findByDataId((String) params.get("dataId"));
				if (model != null) {
					model.setHasFeed(true);
					adapter.addModel(model);
				}
			}
		});
    	// Install only redraws the list, with no model changes.
    	messageCenter.registerHandler("com.selrovel.emotion.message.install", new CommandHandlerBase(category) {
			@Override
			public void execute(Map<String, Object> params, android.os.Bundle transmitBundle) {
				adapter.notifyDataSetChanged();
			}
		});
    }
    
    /**
     * Merges the fetched packages with those already shown and stores the new ones.
     */
    void updatePackages(List<EmoiPackageModel> allPackages) {
        if (allPackages != null && allPackages.size() > 0) {
            // With an empty adapter the fetched list is shown as a whole and saved through
            // EmotionPackages.
            if (adapter.getCount() == 0) {
                packages = allPackages;
                adapter.replaceItems(packages);
                // save packet
                EmotionPackages.savePackages(packages);
            } else {
                // Otherwise packages is reused to collect only new items: the shown items are
                // indexed by dataId, and a fetched item is kept when its dataId is not shown and
                // it is not auto-get. Example: shown A and B, fetched B, C and D with D auto-get,
                // so only C is appended.
                packages.clear();
                Map<String, EmoiPackageModel> cached = new HashMap<String, EmoiPackageModel>(
                        allPackages.size());
                for (EmoiPackageModel pack : adapter.getItems()) {
                    cached.put(pack.getDataId(), pack);
                }
                for (EmoiPackageModel pkg : allPackages) {
                    EmoiPackageModel existing = cached.remove(pkg.getDataId());
                    if (existing == null && !pkg.isAutoGet()) {
                        packages.add(pkg);
                    }
                }
                
                if (packages.size() > 0) {
                    adapter.appendItems(packages);
                    String userId = EmotionPackages.getCurrentUserId();
                    for (EmoiPackageModel model : packages) {
                        // Only the appended packages are merged into the DAO, through the call
                        // that leaves their flags untouched.
                        EmotionPackageDao.mergeExcludingFlags(getActivity(), userId, model);
                    }
                }
            }
        }
    }

    @Override
    protected void loadFirstPage() {
        // Asks for the packages changed since this user's last update time, 20 per request, with
        // the result going to packageCallback.
        long lastUpdateTime = EmotionPackageLoader.getLastUpdateTime(UserSession
                .getInstance().getUid());
        loader.fetchPackageList(lastUpdateTime, 20, packageCallback);
    }

    @Override
    protected void loadNextPage() {
    }

    @Override
    protected void onListItemClick(AdapterView l, View v, int position) {
        EmoiPackageModel pkg = (EmoiPackageModel) l.getItemAtPosition(position);
        showPackageInfo(pkg, getActivity(), false, false);
        // A package with new flag 1 is cleared in the DAO and in memory, and then redrawn so the
        // row loses its new mark.
        if (pkg.getNewFlag() == 1) {
            EmotionPackageDao.updateNewFlag(getActivity(),
                    EmotionPackages.getCurrentUserId(), pkg.getType(),
                    pkg.getDataId(), 0);
            pkg.setNewFlag(0);
            adapter.addModel(pkg);
        }
    }

    /**
	 * 显示emotion pack 详情
	 *
	 * @param pkg           emotion pack
	 * @param ctx		    Activity
	 * @param showAnimStyle 是否显示动画
	 * @param showToast     是否显示Toast
	 */
	public static void showPackageInfo(EmoiPackageModel pkg, Activity ctx, boolean showAnimStyle, boolean showToast) {
		// A null package shows nothing; otherwise a popup with the package's details is anchored
		// to the activity's decor view.
		if (pkg != null) {
			EmoiPkgInfoPopupWindow win = new EmoiPkgInfoPopupWindow(ctx);
			win.setShowAnimStyle(showAnimStyle);
			win.setShowToast(showToast);
			win.showPackage(pkg);
			win.showAt(ctx.getWindow().getDecorView());
		}
	}
}
