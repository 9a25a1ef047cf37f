// Stand-in for Kuix's Worker: holds only what the project calls.
package org.kalmeo.util.worker;

public final class Worker {

	public static final Worker instance = new Worker();

	public void pushTask(WorkerTask task) {
	}

	public void start() {
	}

	public void stop() {
	}

	public boolean isWorkerThread() {
		return false;
	}

	public void waitIdle(long timeoutMillis) {
	}
}
