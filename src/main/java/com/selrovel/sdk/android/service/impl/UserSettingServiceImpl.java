/*
 * Sends user blocking, hiding and privacy settings to the server and returns each call's
 * ServiceTicket. Each method looks up a URL by an "internal.N" key, builds its parameters with the
 * inherited buildParam and issues a GET or POST through a new ServiceClientProxy. blockUser and
 * hideUser first join their list of ids into one comma-separated string sent as "uids". Boolean
 * and int arguments are boxed explicitly before they go into the parameter map. The class keeps no
 * state beyond what the constructor passes to BaseService.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.UserSettingService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Iterator;
import java.util.List;

public class UserSettingServiceImpl extends BaseService implements UserSettingService {

    public UserSettingServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    public ServiceTicket blockUser(List<String> uids, Callback<Callback.Void> callback) {
        // The ids are joined with a trailing comma after each one, and the last comma is then
        // removed. For example, ["7","9"] gives "7,9," and then "7,9".
        StringBuffer uidstr = new StringBuffer();
        Iterator iterator = uids.iterator();

        while(iterator.hasNext()) {
            String uid = (String)iterator.next();
            uidstr.append(uid).append(",");
        }

        // The check matters for an empty list: the buffer is then empty, and deleteCharAt(-1)
        // would throw StringIndexOutOfBoundsException.
        if(uidstr.toString().endsWith(",")) {
            uidstr.deleteCharAt(uidstr.length() - 1);
        }

        return (new ServiceClientProxy(APIUrls.getURL("internal.54"))).doPost(this.buildParam("uids", uidstr.toString()), callback);
    }

    @Override
    public ServiceTicket unblockUser(String uid, Callback<Callback.Void> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.55"))).doPost(this.buildParam("uid", uid), callback);
    }

    @Override
    public ServiceTicket blockSearch(boolean isblock, Callback<Callback.Void> callback) {
        // blockSearch and blockPostShare send the same "block" field; only the URL key tells the
        // server which setting it is.
        return (new ServiceClientProxy(APIUrls.getURL("internal.56"))).doPost(this.buildParam("block", Boolean.valueOf(isblock)), callback);
    }

    @Override
    public ServiceTicket blockPostShare(boolean isblock, Callback<Callback.Void> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.57"))).doPost(this.buildParam("block", Boolean.valueOf(isblock)), callback);
    }

    @Override
    public ServiceTicket getBlockUserList(int offset, int size, Callback<List<UserVO>> callback) {
        // offset and size are passed on unchecked, so any paging limits are applied by the server.
        return (new ServiceClientProxy(APIUrls.getURL("internal.58"))).doGet(this.buildParam(new Object[][]{{"offset", Integer.valueOf(offset)}, {"size", Integer.valueOf(size)}}), callback);
    }

    @Override
    public ServiceTicket getHideUserList(int offset, int size, Callback<List<UserVO>> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.59"))).doGet(this.buildParam(new Object[][]{{"offset", Integer.valueOf(offset)}, {"size", Integer.valueOf(size)}}), callback);
    }

    @Override
    public ServiceTicket isBlockPostShare(String uid, Callback<Boolean> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.60"))).doGet(this.buildParam("uid", uid), callback);
    }

    @Override
    public ServiceTicket hideUser(List<String> uids, Callback<Callback.Void> callback) {
        // The same joining as in blockUser is used here, posted to "internal.61" instead.
        StringBuffer uidstr = new StringBuffer();
        Iterator iterator = uids.iterator();

        while(iterator.hasNext()) {
            String uid = (String)iterator.next();
            uidstr.append(uid).append(",");
        }

        if(uidstr.toString().endsWith(",")) {
            uidstr.deleteCharAt(uidstr.length() - 1);
        }

        return (new ServiceClientProxy(APIUrls.getURL("internal.61"))).doPost(this.buildParam("uids", uidstr.toString()), callback);
    }

    @Override
    public ServiceTicket unHideUser(String uid, Callback<Callback.Void> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.62"))).doPost(this.buildParam("uid", uid), callback);
    }

    @Override
    public ServiceTicket onlySmFriend(boolean onlySmFriend, Callback<Callback.Void> callback) {
        // The flag is sent under "setting", not "block", which is the same key sharePost2Stranger
        // uses.
        return (new ServiceClientProxy(APIUrls.getURL("internal.66"))).doPost(this.buildParam("setting", Boolean.valueOf(onlySmFriend)), callback);
    }

    @Override
    public ServiceTicket isOnlySmFriend(String uid, Callback<Boolean> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.67"))).doGet(this.buildParam("uid", uid), callback);
    }

    @Override
    public ServiceTicket getSmsTextTemplate(Callback<String> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.69"))).doGet(this.buildParam(), callback);
    }

    @Override
    public ServiceTicket sharePost2Stranger(boolean setting, Callback<Callback.Void> callback) {
        return (new ServiceClientProxy(APIUrls.getURL("internal.96"))).doPost(this.buildParam("setting", Boolean.valueOf(setting)), callback);
    }
}
