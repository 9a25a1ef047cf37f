package ru.dordaria.kuix.frames;

import org.kalmeo.util.worker.WorkerTask;

/**
 * {@link org.kalmeo.util.worker.Worker} Task called when the
 * unzipping is done
 */
class UnzipBookContentTask$CompleteHandler implements WorkerTask {
	private final UnzipBookContentTask task;
	private String error;

	public UnzipBookContentTask$CompleteHandler(UnzipBookContentTask task, String error) {
		this.task = task;
		this.error = error;
	}
	
	/**
	 * Runs on the Worker. A null error means success. Returning true lets the Worker run it only
	 * once.
	 */
	public boolean run() {
		if (error == null) task.handleUnzipSuccess();
		else task.handleUnzipError(error);
		return true;
	}
}
