package android.taobao.apirequest;

/**
 * Holds the converter a request may be given for its data string.
 */
public class ApiProxy {

    public interface DataStrConvertor {
    }
}
