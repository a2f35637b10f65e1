/*
 * Turns a fetched list of emotion packages into models for the current user's uid and passes them
 * to the store fragment. Packages of type 3 are first set to type 0. On a service or network
 * error, the base handling runs and then the fragment's refresh is ended. handleResult is left
 * empty, so the work happens in onSuccess.
 */
package com.alibaba.android.babylon.emotion.fragment;

import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.emotion.vo.EmoiPackage;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.List;

import unnamed.EmoiDownloadAdapter;
import unnamed.UserSession;

class PackageListCallback extends AbtractListFragment<EmoiDownloadAdapter>.ListCallback<List<EmoiPackage>> {

    final EmotionStoreFragment fragment;

    PackageListCallback(EmotionStoreFragment fragment) {
        // Qualified superclass constructor call: the fragment becomes the enclosing instance of
        // the inner ListCallback.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void handleResult(List<EmoiPackage> result) {
    }

    @Override
    public void onSuccess(List<EmoiPackage> result) {
        // Expects result to be non-null.
        handlePackages(result);
    }

    /**
     * 处理返回表情包，从中提取出新的表情包
     */
    public void handlePackages(List<EmoiPackage> result) {
        for (EmoiPackage em : result) {
            // The type change is made in place on the received objects, before the models are
            // built.
            if (em.getType() == 3) {
                em.setType(0);
            }
        }
        List<EmoiPackageModel> emois = EmoiPackageModel.createModelList(UserSession.getInstance().getUid(), result);
        // A null or empty model list leaves the fragment's current packages as they are, instead
        // of clearing them.
        if (emois != null && emois.size() > 0) {
            fragment.updatePackages(emois);
        }
    }

    @Override
    public void onServiceException(ServiceException exception) {
        super.onServiceException(exception);
        // The refresh is ended only after the base class has handled the error.
        fragment.onRefreshComplete();
    }

    @Override
    public void onNetworkException(NetworkException exception) {
        super.onNetworkException(exception);
        fragment.onRefreshComplete();
    }
}
