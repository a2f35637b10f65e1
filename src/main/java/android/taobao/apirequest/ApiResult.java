package android.taobao.apirequest;

/**
 * The outcome of a call: the connection's result code and body, and the API's own code,
 * description and parsed data.
 */
public class ApiResult {

    /** HTTP status of the answer, or a negative code when no answer came */
    public int resultCode;
    public byte[] bytedata;
    public Object data;
    public String errCode;
    public String errDescription;

    public ApiResult() {
    }

    public ApiResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == 200;
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(errCode);
    }
}
