package unnamed;

/**
 * Base of the remote business classes (com.taobao.business.BaseRemoteBusiness), which add their
 * request states and modes.
 */
public class RemoteBusiness {
}
