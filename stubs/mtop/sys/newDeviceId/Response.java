// Stand-in for the answer of the device-id API (mtop.sys.newDeviceId): its "ret" codes and data.
package mtop.sys.newDeviceId;

public class Response {

    private String api;
    private String v;
    private String[] ret;
    private Data data;

    public String[] getRet() {
        return ret;
    }

    public void setRet(String[] ret) {
        this.ret = ret;
    }

    public Object getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
