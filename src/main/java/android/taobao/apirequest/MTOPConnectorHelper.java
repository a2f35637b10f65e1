package android.taobao.apirequest;

import android.taobao.common.SDKConfig;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import unnamed.Logger4;

/**
 * An MTOP call. The input object names its API in a public API_NAME field (or the API given here)
 * and its version in VERSION; its other fields that have a value go as the "data" parameter. The
 * answer is parsed into the output class, whose "ret" holds "CODE::description" entries.
 */
public class MTOPConnectorHelper implements ConnectorHelper {

    private static final String TAG = "MTOPConnectorHelper";

    protected Class<?> outDOClass;
    protected Object inputObj;
    private String api;
    private String sid;
    private boolean needSign = true;
    private ApiProxy.DataStrConvertor convertor;

    public MTOPConnectorHelper(Class<?> outDOClass) {
        this.outDOClass = outDOClass;
    }

    public MTOPConnectorHelper(Class<?> outDOClass, String api) {
        this.outDOClass = outDOClass;
        this.api = api;
    }

    public void setInputObj(Object inputObj) {
        this.inputObj = inputObj;
    }

    public void setSign(boolean isNeedSign) {
        this.needSign = isNeedSign;
    }

    public void updateSid(String sid) {
        this.sid = sid;
    }

    public void setConvertor(ApiProxy.DataStrConvertor convertor) {
        this.convertor = convertor;
    }

    public String getApi() {
        Object name = ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj);
        return name != null ? name.toString() : api;
    }

    @Override
    public String getApiUrl() {
        TaoApiRequest request = new TaoApiRequest();
        request.addParams("api", getApi());
        Object version = ReflectUtil.getPublicFieldValueByName("VERSION", inputObj);
        if (version != null) {
            request.addParams("v", version.toString());
        }
        if (sid != null) {
            request.addParams("sid", sid);
        }
        if (inputObj != null) {
            for (Class<?> c = inputObj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    Object value = ReflectUtil.getFieldValueByName(f.getName(), inputObj);
                    if (value != null) {
                        request.addDataParam(f.getName(), value.toString());
                    }
                }
            }
        }
        String url = request.generalRequestUrl(SDKConfig.getInstance().getGlobalBaseUrl(), needSign);
        Logger4.debug(TAG, "url:" + url);
        return url;
    }

    @Override
    public Object syncPaser(byte[] result) {
        Object parsed = null;
        if (result != null && result.length > 0) {
            try {
                parsed = JSON.parseObject(result, outDOClass);
            } catch (Exception e) {
                Logger4.error(TAG, "PARSE EXCEPTION");
            }
        }
        return object2ApiResult(parsed);
    }

    /**
     * A parsed answer becomes a result with its data and the code and description of its first
     * "ret" entry; no answer becomes an error result.
     */
    public ApiResult object2ApiResult(Object parsed) {
        if (parsed == null) {
            ApiResult error = new ApiResult(-1000);
            error.errCode = String.valueOf(-1000);
            error.errDescription = "the answer could not be read";
            return error;
        }
        ApiResult apiResult = new ApiResult(200);
        apiResult.data = parsed;
        Object ret = ReflectUtil.getFieldValueByName("ret", parsed);
        String first = null;
        if (ret instanceof String[] && ((String[]) ret).length > 0) {
            first = ((String[]) ret)[0];
        } else if (ret instanceof List && !((List<?>) ret).isEmpty()) {
            first = String.valueOf(((List<?>) ret).get(0));
        }
        if (first != null) {
            int sep = first.indexOf("::");
            apiResult.errCode = sep < 0 ? first : first.substring(0, sep);
            apiResult.errDescription = sep < 0 ? "" : first.substring(sep + 2);
        }
        return apiResult;
    }
}
