package android.taobao.apirequest;

/**
 * Supplies the ecode of the signed-in user for the requests that need one.
 */
public interface IEcodeProvider {
}
