package android.taobao.apirequest.top;

/**
 * Base of the objects a TOP answer is parsed into.
 */
public class TopBaseOutDo {
}
