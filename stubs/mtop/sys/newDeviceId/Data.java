// Stand-in for the data of the device-id API's answer (mtop.sys.newDeviceId): the id handed out.
package mtop.sys.newDeviceId;

public class Data {

    private String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
