package unnamed;

/**
 * One download a runner hands to the pool: the pool's id for it and the runner's own index.
 */
public class DownloadRequest {
	public int index;
	public int requestId;
}
