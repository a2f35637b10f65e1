package android.taobao.apirequest;

/**
 * Turns a parsed list answer into the page the caller wants.
 */
public interface IDataRestructor {

    Object restruct(Object parsed);
}
