// Stand-in for Kuix's Worker: holds only what the project calls. One thread runs the tasks in
// order; a task returning false runs again on the next pass. Tasks run holding this object's
// monitor, which the canvas also takes to paint.
package org.kalmeo.util.worker;

import java.util.Vector;

public final class Worker implements Runnable {

	public static final Worker instance = new Worker();

	private final Vector fresh = new Vector();
	private Vector again = new Vector();
	private Thread thread;
	private int running;

	/** Any thread. */
	public void pushTask(WorkerTask task) {
		synchronized (fresh) {
			fresh.addElement(task);
			fresh.notifyAll();
		}
	}

	public void start() {
		synchronized (fresh) {
			if (thread == null) {
				thread = new Thread(this, "Kuix Worker");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/** Ends the thread after the task it runs; the queued tasks are dropped. */
	public void stop() {
		synchronized (fresh) {
			thread = null;
			fresh.removeAllElements();
			again.removeAllElements();
			fresh.notifyAll();
		}
	}

	public boolean isRunning() {
		return thread != null;
	}

	public boolean isWorkerThread() {
		return Thread.currentThread() == thread;
	}

	/** Waits (up to the timeout) until every task pushed so far has run once, and those it pushed. */
	public void waitIdle(long timeoutMillis) {
		if (isWorkerThread()) return;
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (fresh) {
			while ((!fresh.isEmpty() || running > 0) && thread != null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) return;
				try {
					fresh.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (true) {
			WorkerTask[] batch;
			synchronized (fresh) {
				try {
					if (fresh.isEmpty() && !again.isEmpty()) fresh.wait(20);
					while (fresh.isEmpty() && again.isEmpty() && thread == me) fresh.wait();
				} catch (InterruptedException e) {
				}
				if (thread != me) return;
				batch = new WorkerTask[again.size() + fresh.size()];
				again.copyInto(batch);
				for (int i = 0; i < fresh.size(); i++) batch[again.size() + i] = (WorkerTask) fresh.elementAt(i);
				running = fresh.size();
				again = new Vector();
				fresh.removeAllElements();
			}
			for (int i = 0; i < batch.length; i++) {
				boolean done = true;
				synchronized (this) {
					try {
						done = batch[i].run();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				synchronized (fresh) {
					if (thread != me) return;
					if (!done) again.addElement(batch[i]);
				}
			}
			synchronized (fresh) {
				running = 0;
				fresh.notifyAll();
			}
		}
	}
}
