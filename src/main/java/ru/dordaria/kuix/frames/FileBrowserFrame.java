/*
 * Lets the user walk device folders and import a chosen book: a folder entry rescans the list, and
 * a file is copied by FileCopyTask and then converted by MegaConverter. The copy and the
 * conversion share one progress provider and popup, with the copy ending at 10 and the conversion
 * filling the rest. fileCopyTask and megaConverter hold the step in progress so cancelloading can
 * stop it, and each is cleared when its step ends. The return action loads the local catalog and
 * replaces this frame with the catalog frame.
 */
package ru.dordaria.kuix.frames;

import java.util.Vector;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.kuix.datamodel.OperationProgressDataProvider;
import ru.dordaria.localcatalog.DirectoryEntriesListDataProvider;
import ru.dordaria.localcatalog.DirectoryEntryDataProvider;
import ru.dordaria.localcatalog.DirectoryScaner;
import ru.dordaria.localcatalog.DirectoryScanerHandler;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.localcatalog.LocalCatalogBooksListDataProvider;
import ru.dordaria.localcatalog.LocalCatalogLoader;
import ru.dordaria.localcatalog.LocalCatalogLoaderHandler;
import ru.dordaria.megaconverter.MegaConverter;
import ru.dordaria.megaconverter.MegaConverterHandler;

public class FileBrowserFrame implements Frame, FileCopyTaskHandler,
		DirectoryScanerHandler, LocalCatalogLoaderHandler, MegaConverterHandler {

	private DirectoryEntriesListDataProvider entriesProvider;

	/**
	 * Null until a folder is opened; the first scan in onAdded is given null, and entry names are
	 * then used without a prefix.
	 */
	private String currentPath;

	private PopupBox loadingPopup;

	private PopupBox progressPopup;

	private FileCopyTask fileCopyTask;

	private MegaConverter megaConverter;
	/**
	 * Created for each import and updated by both the copy and the conversion callbacks.
	 */
	OperationProgressDataProvider mOperationProgressDataProvider;

	public FileBrowserFrame(
			final LocalCatalogBooksListDataProvider localCatalogBooksListDataProvider) {

	}

	/**
	 * Returns false for open and return; cancelloading, after cancelling, falls through to return
	 * true like any unhandled action.
	 */
	public boolean onMessage(Object action, Object[] data) {
		if ("open".equals(action)) {
			if (data != null && data.length == 1
					&& data[0] instanceof DirectoryEntryDataProvider) {
				final DirectoryEntryDataProvider entry = (DirectoryEntryDataProvider) data[0];
				final String name = entry.getName();
				// Names are appended to the current folder, so currentPath "books/" and entry
				// "a.fb2" give "books/a.fb2"; a name ending in "/" is treated as a folder.
				String fullPath = name;
				if (currentPath != null) {
					StringBuffer pathBuffer = new StringBuffer(currentPath)
							.append(name);
					fullPath = pathBuffer.toString();
				}
				
				// The parent entry moves up from currentPath rather than using the joined path.
				if (name.equals("../")) {
					currentPath = DirectoryScaner.getParentDir(currentPath);
					
					new DirectoryScaner(currentPath, this).startScan();
					loadingPopup = Kuix.showPopupBox("loading_popup.xml",
							null);
				} else {
					if (name.endsWith("/")) {
						currentPath = fullPath;
						new DirectoryScaner(currentPath, this).startScan();
						loadingPopup = Kuix.showPopupBox("loading_popup.xml",
								null);
					} else {
						mOperationProgressDataProvider = new OperationProgressDataProvider(3, "Загрузка книги...");
						progressPopup = Kuix.showPopupBox("loading_popup_with_progress.xml",
								mOperationProgressDataProvider);
						// The file is copied to a unique import location, and fileCopyTaskDone
						// then starts converting the copy.
						fileCopyTask = new FileCopyTask(fullPath,
								LocalCatalog.getBookImportedUniquePath(), this);
						fileCopyTask.execute();
					}
				}
			}
			return false;
		}
		if ("return".equals(action)) {
			new LocalCatalogLoader(this, LocalCatalog.getCatalogPath()).load();
			loadingPopup = Kuix.showPopupBox("loading_popup.xml",
					null);
			return false;
		}
		// Cancels whichever step is in progress and forgets it.
		if ("cancelloading".equals(action)) {
			if (fileCopyTask!=null) {
				fileCopyTask.cancel();
				fileCopyTask = null;
			}
			if (megaConverter!=null) {
				megaConverter.cancelConverter();
				megaConverter = null;
			}
		}
		return true;
	}

	public void onAdded() {
		entriesProvider = new DirectoryEntriesListDataProvider();
		Kuix.loadScreen("file_browser.xml",
				entriesProvider).setCurrent();
		new DirectoryScaner(currentPath, this).startScan();
		loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
	}

	public void onRemoved() {

	}

	/**
	 * Errors other than SecurityException only close the popup and leave the list as it was.
	 */
	public void directoryScannerDone(Exception error, Vector dataProviders) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		if (error == null) {
			entriesProvider.setEntries(dataProviders);
		} else if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		}

	}
	
	// MegaConverterHandler interface methods start
	public void megaConverterOperationSuccess(int bookId) {
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		Kuix.alert("Книга успешно добавлена в каталог Мои книги");
		megaConverter = null;
	}
	
	public void megaConverterOperationError(Exception error) {
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		megaConverter = null;
		if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		}
	}
	
	/**
	 * Maps converter progress onto the range after the copy's 10, so 50 gives 10 + 4500 / 100 = 55
	 * and 100 gives 100.
	 */
	public void megaConverterOperationProgress(int progress) {
		mOperationProgressDataProvider.setProgress(10 + progress * 90 / 100);
	}
	// MegaConverterHandler interface methods end

	// FileCopyTaskHandler interface methods start
	public void fileCopyTaskDone() {
		mOperationProgressDataProvider.setProgress(10);
		// The copied file's URL is read before fileCopyTask is cleared, and clearing it before
		// execute leaves only the converter for a later cancel.
		megaConverter = new MegaConverter(this, fileCopyTask.getFileToSystemPath(), 0);
		fileCopyTask = null;
		megaConverter.execute();
	}

	/**
	 * The popup closes without showing any message.
	 */
	public void fileCopyTaskError(Exception error) {
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		fileCopyTask = null;
	}
	// FileCopyTaskHandler interface methods end

	// LocalCatalogLoaderHandler interface methods start
	public void localCatalogLoaderHandleBookListLoadedSuccess(
			LocalCatalogBooksListDataProvider data) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		LocalCatalogFrame localCatalogFrame = new LocalCatalogFrame(data);
		Kuix.getFrameHandler().removeFrame(this);	
		Kuix.getFrameHandler().pushFrame(localCatalogFrame);
	}

	public void localCatalogLoaderHandleBookListLoadedError(Exception error) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		}
		else {
			Kuix.alert(error.getMessage());
		}
	}
	// LocalCatalogLoaderHandler interface methods end
	
}
