// Stand-in for Kuix's WorkerTask: holds only what the project calls.
package org.kalmeo.util.worker;

public interface WorkerTask {

	/** Returns true when done; false runs it again on the Worker's next pass. */
	boolean run();
}
