package ru.dordaria.kuix.frames.bookmarks;

/**
 * Result of a BookmarkSaverTask, called on the Worker.
 */
public interface BookmarkSaverTaskHandler {

	void bookmarkSaverTaskHandleSuccess();

	void bookmarkSaverTaskHandleError(Exception error);
}
