package tmax.webt.util.concurrent;

import java.util.concurrent.Semaphore;

/**
 * A counting semaphore that hands out permits in the order they were asked for.
 */
public class FIFOSemaphore {
	private final Semaphore semaphore;

	public FIFOSemaphore(long permits) {
		semaphore = new Semaphore((int) permits, true);
	}

	public void acquire() throws InterruptedException {
		semaphore.acquire();
	}

	public void release() {
		semaphore.release();
	}
}
