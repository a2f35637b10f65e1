package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.PhoneContactModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.List;
import java.util.Map;

/**
 * Brings the device's contacts into the local contact table and sends to the server those it
 * does not hold yet (their names and phone codes), so that it can tell which contacts use the
 * app. Runs on the caller's thread, which must not be the main thread; "uploading" is true
 * while a run is under way, and "phone_contact_upload" is announced when it ends.
 */
public class PhoneContactUploader {
    public static volatile boolean uploading = false;

    private static final Converter2<String, String> PINYIN = new Converter2<String, String>() {
        @Override
        public String convert(String name) {
            return name == null ? "" : PinyinConverter2.toPinyin(name);
        }
    };

    public static void uploadIfNeeded(final Context context) {
        synchronized (PhoneContactUploader.class) {
            if (uploading) {
                return;
            }
            uploading = true;
        }
        boolean waiting = false;
        try {
            String userId = UserSession.getInstance().getUid();
            boolean firstLoad = PhoneContactManager.needLoadContacts(context);
            Map<String, Object> result = PhoneContactManager.syncContacts(context, PINYIN);
            @SuppressWarnings("unchecked")
            List<PhoneContactModel> changed = (List<PhoneContactModel>) result.get("changeContactList");
            if (changed != null && !changed.isEmpty()) {
                if (firstLoad) {
                    PhoneContactManager.bulkInsertContacts(context, changed, userId, false);
                } else {
                    for (PhoneContactModel model : changed) {
                        model.setIsUpload("N");
                        PhoneContactManager.mergeContact(context, model, userId, false);
                    }
                }
            }
            final List<PhoneContactModel> notUploaded = PhoneContactManager.getNotUploadedContacts();
            if (notUploaded != null && !notUploaded.isEmpty()) {
                waiting = true;
                Selrovel.getInternalService().uploadAddressBook(DeviceInfo3.getImei(context), toAddressBook(notUploaded), 0L,
                        new Callback<Callback.Void>() {
                            @Override
                            public boolean onPreExecute(com.selrovel.sdk.android.spi.http.ServiceTicket ticket,
                                                        Map<String, Object> requestParams, Map<String, String> requestHeader) {
                                return true;
                            }

                            @Override
                            public void onProgressUpdate(Integer... progress) {
                            }

                            @Override
                            public void onSuccess(Callback.Void v) {
                                PhoneContactManager.updateUploadStatus(context, "Y", toCidList(notUploaded));
                                finish();
                            }

                            @Override
                            public void onServiceException(ServiceException exception) {
                                Logger2.error("PhoneContactUploader", "upload refused", exception);
                                finish();
                            }

                            @Override
                            public void onNetworkException(NetworkException exception) {
                                Logger2.error("PhoneContactUploader", "upload failed", exception);
                                finish();
                            }

                            @Override
                            public void onPostExecute() {
                            }
                        });
            }
        } catch (Throwable t) {
            Logger2.error("PhoneContactUploader", "contacts not read", t);
        } finally {
            if (!waiting) {
                finish();
            }
        }
    }

    private static void finish() {
        uploading = false;
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("phone_contact_upload", null));
    }

    /**
     * The contacts as the server takes them: a JSON array of {cid, name, phoneCode}.
     */
    static String toAddressBook(List<PhoneContactModel> contacts) {
        JSONArray array = new JSONArray();
        for (PhoneContactModel model : contacts) {
            JSONObject item = new JSONObject();
            item.put("cid", model.getCid());
            item.put("name", model.getName());
            item.put("phoneCode", model.getPhoneCode());
            array.add(item);
        }
        return array.toJSONString();
    }

    /**
     * The contact ids as a list of SQL text literals, each quote doubled.
     */
    static String toCidList(List<PhoneContactModel> contacts) {
        StringBuilder sb = new StringBuilder();
        for (PhoneContactModel model : contacts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            String cid = model.getCid() == null ? "" : model.getCid();
            sb.append('\'').append(cid.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
