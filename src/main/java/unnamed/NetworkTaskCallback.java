package unnamed;

/**
 * The callback through which a scheduled network task reports its result code.
 */
public interface NetworkTaskCallback {
	/**
	 * The meaning of resultCode is set by the task that reports it.
	 */
	void notifyTaskResult(int resultCode);
}
