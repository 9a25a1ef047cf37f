/*
 * Callbacks through which FileCopyTask reports a finished or failed copy.
 */
package ru.dordaria.kuix.frames;

public interface FileCopyTaskHandler {
	
	void fileCopyTaskDone();
	
	void fileCopyTaskError(Exception error);

}
