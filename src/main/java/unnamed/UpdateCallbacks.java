package unnamed;

/**
 * Implementing this lets classes name UpdateListener without a qualifier.
 */
public interface UpdateCallbacks {
	/** 更新监听, 更新过程中的操作通过这个回调通知 */
	public interface UpdateListener {
		/**
		 * 更新过程中状态变化时回调
		 * 
		 * @param state
		 */
		public void onState(int state);

		/**
		 * 更新过程发现错误或者异常时回调
		 * 
		 * @param errorCode
		 * @param errorMsg
		 */
		public void onError(int errorCode, String errorMsg);
	}
}
