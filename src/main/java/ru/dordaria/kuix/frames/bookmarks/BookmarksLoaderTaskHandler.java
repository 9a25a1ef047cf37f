package ru.dordaria.kuix.frames.bookmarks;

/**
 * Result of a BookmarksLoaderTask, called on the Worker.
 */
public interface BookmarksLoaderTaskHandler {

	/**
	 * @param type the type the task was given: 1 bookmarks, 2 table of contents
	 */
	void bookmarkLoaderTaskHandleSuccess(BookmarkListDataProvider data, int type);

	void bookmarkLoaderTaskHandleError(Exception error);
}
