/*
 * Drives the book-reading screen: it loads the renderer layout, shows or hides an options menu,
 * and turns each menu action into a task or a frame switch. Bookmark saving, bookmark and contents
 * loading, and book-state saving run as tasks. Their results come back through the handler methods
 * here, which close the pending alertPopup and then show a message or swap frames. Leaving by
 * return, settings or a loaded bookmark list first starts a state save, while quitting sets
 * quitAction so that the save's completion callback triggers the exit. onAdded records startTime
 * and onRemoved adds the elapsed minutes to the reading statistics.
 */
package ru.dordaria.kuix.frames;

import java.util.Calendar;
import java.util.Date;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.widget.Menu;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.kuix.frames.bookmarks.BookmarkDataProvider;
import ru.dordaria.kuix.frames.bookmarks.BookmarkListDataProvider;
import ru.dordaria.kuix.frames.bookmarks.BookmarkSaverTask;
import ru.dordaria.kuix.frames.bookmarks.BookmarkSaverTaskHandler;
import ru.dordaria.kuix.frames.bookmarks.BookmarksFrame;
import ru.dordaria.kuix.frames.bookmarks.BookmarksLoaderTask;
import ru.dordaria.kuix.frames.bookmarks.BookmarksLoaderTaskHandler;
import ru.dordaria.kuix.frames.bookmarks.TableOfContentFrame;
import ru.dordaria.kuix.widgets.BookRendererWidget;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.megaconverter.BookContentDataProvider;
import ru.dordaria.utils.LightController;
import ru.dordaria.utils.Utils;

public class BookRendererFrame implements Frame,
		SaveBookStateToDesFileTaskHandler, BookmarkSaverTaskHandler,
		BookmarksLoaderTaskHandler {

	private Screen screen;

	private BookRendererWidget rendererWidget;

	private Menu mainMenu;

	private Screen.ScreenBar bottomBar;

	/**
	 * True while the options menu and bottom bar are visible; showmainmenu flips it and
	 * hideMainMenu clears it.
	 */
	private boolean mainMenuShown;

	private long startTime;

	/**
	 * Stays null when the backlight setting is off, and is handed to the renderer either way.
	 */
	private LightController lightController;

	/**
	 * Set only by quitconfirmed; handleSaveStateHandlerTaskComplete exits only when it holds that
	 * value.
	 */
	private String quitAction;

	private BookContentDataProvider bookContentDataProvider;

	/**
	 * The progress alert of the task in flight; the result handlers remove it and set it back to
	 * null.
	 */
	private PopupBox alertPopup;

	public BookRendererFrame(
			final BookContentDataProvider bookContentDataProvider) {
		this.bookContentDataProvider = bookContentDataProvider;
	}

	/**
	 * Returns false for each action it handles and true for any other. The loader type passed here
	 * is read back in bookmarkLoaderTaskHandleSuccess, where 1 opens the bookmarks list and 2
	 * takes the table-of-contents branch.
	 */
	public boolean onMessage(Object action, Object[] data) {
		if ("tableofcontent".equals(action)) {
			alertPopup = Kuix.alert("Загружается...",
					32);
			new BookmarksLoaderTask(bookContentDataProvider
					.getBookDataProvider().getId(), this,
					2,
					bookContentDataProvider.getBookDataProvider().isImported())
					.execute();
			return false;
		}
		if ("showbookmarks".equals(action)) {
			alertPopup = Kuix.alert("Загружается...",
					32);
			new BookmarksLoaderTask(bookContentDataProvider
					.getBookDataProvider().getId(), this,
					1,
					bookContentDataProvider.getBookDataProvider().isImported())
					.execute();
			return false;
		}
		if ("createbookmark".equals(action)) {
			// Only a single non-empty String argument is accepted. Anything else shows a prompt
			// whose confirm action reopens the bookmark dialog.
			final String title = data != null && data.length == 1 && data[0] instanceof String ? (String) data[0] : "";
			if (title.length() > 0) {
			        // Utils.calendarInstance is a shared Calendar, so its time is set to now
			        // before any field is read.
			        Calendar calendarInstance = Utils.calendarInstance;
			        calendarInstance.setTime(new Date(System.currentTimeMillis()));
			        String minutes = String.valueOf(calendarInstance.get(Calendar.MINUTE));
			        // Each one-digit field gets a leading zero, so minute 7 becomes "07".
			        if (minutes.length()==1) {
			        	minutes = "0" + minutes;
			        }
			        String hours = String.valueOf(calendarInstance.get(Calendar.HOUR_OF_DAY));
			        if (hours.length()==1) {
			        	hours = "0" + hours;
			        }
			        String year = String.valueOf(calendarInstance.get(Calendar.YEAR));
			        // Calendar months are zero-based
			        String month = String.valueOf(calendarInstance.get(Calendar.MONTH) + 1);
			        if (month.length()==1) {
			        	month = "0" + month;
			        }
			        String day = String.valueOf(calendarInstance.get(Calendar.DAY_OF_MONTH));
			        if (day.length()==1) {
			        	day = "0" + day;
			        }
			        
					final String bookProgressString = bookContentDataProvider
					.getBookProgressString();
			        
			        // Builds the timestamp in the form dd.MM.yyyy HH:mm.
			        StringBuffer datebuf = new StringBuffer();
			        datebuf.append(day);
			        datebuf.append('.');
			        datebuf.append(month);
			        datebuf.append('.');
			        datebuf.append(year);
			        datebuf.append(' ');
			        datebuf.append(hours);
			        datebuf.append(':');
			        datebuf.append(minutes);
			        
					// The bookmark keeps the title, the id of the top visible block and the layout
					// descriptor of the top rendering position, plus the timestamp and progress
					// string.
					final BookmarkDataProvider bookmarkData = new BookmarkDataProvider(
							title,
							bookContentDataProvider
									.getCurrentTopVisibleBlockId(),
							bookContentDataProvider
									.getCurrentDescriptorOfTopYRenderingLayout(),
							datebuf.toString(), bookProgressString);
					new BookmarkSaverTask(bookContentDataProvider
							.getBookDataProvider().getId(), bookmarkData, this,
							bookContentDataProvider.getBookDataProvider()
									.isImported()).execute();
					alertPopup = Kuix.alert("Сохраняется...",
							32);
			} else {
				Kuix.alert("Название закладки не должно быть пустым. Ввести заново?", 784,
						"newbookmark", null);
			}
			return false;
		}
		if ("newbookmark".equals(action)) {
			Kuix.showPopupBox("add_bookmark.xml", null);
			return false;
		}
		// The exit does not happen here; it waits for the save task's completion callback.
		if ("quitconfirmed".equals(action)) {
			quitAction = (String) action;
			new SaveBookStateToDesFileTask(
					bookContentDataProvider.getBookDataProvider(), this)
					.execute();
			alertPopup = Kuix.alert("Закрывается...",
					32);
			return false;
		}
		// The last book id is stored before asking, so it is kept even if the user declines;
		// without the ask-exit setting quitconfirmed is invoked directly.
		if ("quit".equals(action)) {
			AppGlobalSettings.setLastBookId(bookContentDataProvider
					.getBookDataProvider().getId());
			AppGlobalSettings.saveSettings();
			if (AppGlobalSettings.getAskExit()) {
				Kuix.alert(Kuix.getMessage("Закрыть программу?"), 784,
						"quitconfirmed", null);
			}
			else {
				Kuix.callActionMethod(Kuix
						.parseMethod("quitconfirmed", null));
			}
			return false;
		}
		// Starts a state save, then replaces this frame with the settings frame, handing it the
		// same content provider.
		if ("settings".equals(action)) {
			new SaveBookStateToDesFileTask(
					bookContentDataProvider.getBookDataProvider(), this)
					.execute();
			AppSettingsFrame settingsFrame = new AppSettingsFrame();
			settingsFrame.setBookContentDataProvider(bookContentDataProvider);
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(settingsFrame);
			return false;
		}
		// While the menu is shown the soft keys are left unmapped and only the digit shortcuts
		// stay active; hideMainMenu maps both soft keys back to this toggle.
		if ("showmainmenu".equals(action)) {
			if (mainMenuShown) {
				hideMainMenu();
			} else {
				mainMenu.setVisible(true);
				bottomBar.setVisible(true);
				mainMenuShown = true;
				screen
						.setShortcuts(
								"1=return|2=newbookmark|3=showbookmarks|4=tableofcontent|5=settings|0=quit",
								(byte) 10);
			}
			return false;
		}
		// Like quit it records the last book id and either asks or goes straight to
		// returnconfirmed, but it does not save settings here.
		if ("return".equals(action)) {
			AppGlobalSettings.setLastBookId(bookContentDataProvider
					.getBookDataProvider().getId());
			if (AppGlobalSettings.getAskCloseBook()) {
			Kuix.alert(Kuix.getMessage("Закрыть книгу?"), 784,
					"returnconfirmed", null);
			}
			else {
				Kuix.callActionMethod(Kuix
						.parseMethod("returnconfirmed", null));
			}
			
			return false;
		}
		// The save task is started with the content provider before the provider is released at
		// the end.
		if ("returnconfirmed".equals(action)) {
			new SaveBookStateToDesFileTask(
					bookContentDataProvider.getBookDataProvider(), this)
					.execute();
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(new MainFrame(false));
			bookContentDataProvider.release();
			return false;
		}
		return true;
	}

	/**
	 * Chooses the touch or key layout from settings and binds the content provider to it.
	 */
	public void onAdded() {
		Screen widgetScreen = null;
		if (AppGlobalSettings.getSupportTouch()) {
			widgetScreen = Kuix.loadScreen("bookcontentrender_touch.xml", bookContentDataProvider);
		}
		else {
			widgetScreen = Kuix.loadScreen("bookcontentrender.xml", bookContentDataProvider);
		}
		widgetScreen.setCurrent();

		mainMenu = (Menu) widgetScreen.getWidget("mainmenu");
		bottomBar = widgetScreen.getBottomBar();
		rendererWidget = (BookRendererWidget)widgetScreen.getWidget("renderer");
		
		screen = widgetScreen;
		// Must come after screen, mainMenu and bottomBar are assigned, since hideMainMenu uses all
		// three; the frame opens with the menu hidden.
		hideMainMenu();
		
		// The tip shows once: the flag is cleared here and stored by the saveSettings call below.
		if (AppGlobalSettings.getShowTipBookRendererOptionMenu()) {
			Kuix.alert("Справка по программе: Для того чтобы показать или скрыть Меню опций используйте правую софт-клавишу", 2);
			AppGlobalSettings.setShowTipBookRendererOptionMenu(false);
		}
		
		if (AppGlobalSettings.getBacklightEnabled()) {
			lightController = LightController.GetInstance(KuixMIDlet.getDefault());
			lightController.setTimerTimeout(AppGlobalSettings.getBacklightTimeout());
			// Brightness is kept as a percentage and scaled by 255/100 with integer division, so
			// 50 gives 127.
			lightController.SetBrightness((AppGlobalSettings.getBacklightBrightness() * 255) / 100);
			lightController.forceStart();
		}

		rendererWidget.setLightController(lightController);
		
		AppGlobalSettings.setStatisticReadModeStartCounter(AppGlobalSettings.getStatisticReadModeStartCounter()+1);
		AppGlobalSettings.saveSettings();
		
		startTime = System.currentTimeMillis();
	}
	
	private void hideMainMenu() {
		mainMenu.setVisible(false);
		bottomBar.setVisible(false);
		mainMenuShown = false;
		screen.setShortcuts(
		"softleft=showmainmenu|softright=showmainmenu|1=return|2=newbookmark|3=showbookmarks|4=tableofcontent|5=settings|0=quit", (byte) 10);
	}

	public void onRemoved() {
		AppGlobalSettings.setLastBookId(bookContentDataProvider
				.getBookDataProvider().getId());
		AppGlobalSettings.saveSettings();
		
		if (AppGlobalSettings.getBacklightEnabled()) {
			LightController.GetInstance(KuixMIDlet.getDefault()).forceStop();
		}

		rendererWidget.handleFrameRemoved();
		
		System.gc();
		
		// Elapsed milliseconds are divided by 60000 and truncated, so a 150000 ms session adds 2
		// minutes and anything under a minute adds none.
		AppGlobalSettings.setStatisticReadModeTimeMinutes(AppGlobalSettings.getStatisticReadModeTimeMinutes() + (int)((System.currentTimeMillis() - startTime) / 60000));
		AppGlobalSettings.saveSettings();
	}

	/**
	 * A SecurityException opens the security frame and does not exit; any other error counts as
	 * completion, so a confirmed quit still exits when the save fails.
	 */
	public void bookSaveStateHandlerTaskError(Exception error) {
		if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		} else {
			handleSaveStateHandlerTaskComplete();
		}
	}

	public void bookSaveStateHandlerTaskSuccess() {
		handleSaveStateHandlerTaskComplete();
	}

	/**
	 * Completion step of state saves; only a pending confirmed quit acts on it, by invoking the
	 * !exit action.
	 */
	public void handleSaveStateHandlerTaskComplete() {
		if ((quitAction != null) && "quitconfirmed".equals(quitAction)) {
			Kuix.callActionMethod(Kuix
					.parseMethod("!exit", null));
		}
	}

	public void bookmarkSaverTaskHandleError(Exception error) {
		if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		} else {
			showError(error.getMessage());
		}
	}

	public void bookmarkSaverTaskHandleSuccess() {
		if (alertPopup != null) {
			alertPopup.remove();
			alertPopup = null;
		}
		Kuix.alert("Закладка сохранена", 2);
	}

	/**
	 * Closes any pending alert before showing the message after an error label.
	 */
	private void showError(final String messageToShow) {
		if (alertPopup != null) {
			alertPopup.remove();
			alertPopup = null;
		}
		Kuix.alert(new StringBuffer().append("Ошибка: ").append(messageToShow).toString());
	}

	public void bookmarkLoaderTaskHandleError(Exception error) {
		if (error instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		} else {
			showError(error.getMessage());
		}
	}

	/**
	 * An empty list keeps the reader open with a notice; otherwise the state is saved and this
	 * frame is replaced by the bookmarks frame for type 1 or the table-of-contents frame for any
	 * other type.
	 */
	public void bookmarkLoaderTaskHandleSuccess(
			BookmarkListDataProvider data, int loadedTaskType) {
		if (alertPopup != null) {
			alertPopup.remove();
			alertPopup = null;
		}
		if (data.getBookmarksCount() > 0) {
			new SaveBookStateToDesFileTask(
					bookContentDataProvider.getBookDataProvider(), this)
					.execute();
			if (loadedTaskType == 1) {
				BookmarksFrame bookmarksFrame = new BookmarksFrame(
						bookContentDataProvider, data);
				Kuix.getFrameHandler().removeFrame(this);
				Kuix.getFrameHandler().pushFrame(bookmarksFrame);
			} else {
				TableOfContentFrame tableOfContentFrame = new TableOfContentFrame(
						bookContentDataProvider, data);
				Kuix.getFrameHandler().removeFrame(this);
				Kuix.getFrameHandler().pushFrame(tableOfContentFrame);
			}
		} else {
			if (loadedTaskType == 1) {
				Kuix.alert("У вас нет ни одной сохраненной закладки", 2);
			} else {
				Kuix.alert("У книги нет оглавления", 2);
			}
		}
	}
}
