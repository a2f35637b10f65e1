package android.taobao.common.dataobject;

/**
 * One item of a list page, holding the item as parsed.
 */
public class ItemDataObject {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
