package unnamed;

/**
 * Selrovel 重定向的监听接口
 */
public interface CommandListener {

	/**
	 * 命令执行成功
	 */
	void onSuccess();

	/**
	 * 命令执行失败
	 */
	void onFailure(int errCode, String errMsg);

	/**
	 * 接收重定向的另一个command
	 */
	void onRedirect(Action command);

}
