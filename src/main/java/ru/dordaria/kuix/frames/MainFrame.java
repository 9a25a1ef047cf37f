/*
 * Start frame. The first time a MainFrame is added in a run, it applies the stored version policy:
 * it exits, prompts for a forced or optional update, or shows a marketing alert once. It then
 * shows either the main menu or, when built with continueCurrent, resumes the last opened book.
 * Menu messages replace this frame with the settings, web catalog or local catalog frames. The
 * local catalog is read asynchronously by LocalCatalogLoader, and its callbacks either open
 * LocalCatalogFrame or, in continue mode, start loading the last book's indexes. All these flows
 * share popupBox, and each callback removes it before showing anything next.
 */
package ru.dordaria.kuix.frames;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.localcatalog.LocalCatalogBooksListDataProvider;
import ru.dordaria.localcatalog.LocalCatalogLoader;
import ru.dordaria.localcatalog.LocalCatalogLoaderHandler;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.megaconverter.BookBlockData;
import ru.dordaria.megaconverter.BookContentDataProvider;
import ru.dordaria.megaconverter.BookContentDataProviderListener;
import ru.dordaria.webcatalog.BookDataProvider;

public class MainFrame implements Frame, LocalCatalogLoaderHandler, BookContentDataProviderListener {

    private PopupBox popupBox;
    private BookContentDataProvider contentProvider;
    
    /**
     * True means reopen the last book; cleared when that book is not in the catalog.
     */
    private boolean continueCurrent;
    /**
     * Static, so the policy check runs only for the first MainFrame added, not again when the user
     * returns here from another frame.
     */
    private static boolean versionCheckPending = true;
    
	public MainFrame(boolean continueCurrent) {
		this.continueCurrent = continueCurrent;
	}

	/* (non-Javadoc)
	 * @see org.kalmeo.util.frame.Frame#onMessage(java.lang.Object, java.lang.Object[])
	 */
	public boolean onMessage(Object code, Object[] datas) {
        if("continuecurrent".equals(code)) {
        	// Sent when an optional update or a marketing alert is dismissed.
        	showStartScreen();
            return false;
        }
        else if("updateforce".equals(code) || "updatenotify".equals(code) ) {
        	try {
            	// The policy is reset to "uptodate" and saved before the URL is opened, so the
            	// next start will not prompt again. Any exception falls back to the start screen
            	// instead of exiting.
            	AppGlobalSettings.setLastVersionPolicy("uptodate");
            	AppGlobalSettings.saveSettings();
				KuixMIDlet.getDefault().platformRequest(AppGlobalSettings.getLastNewVersionUrl());
				Kuix.callActionMethod(Kuix.parseMethod("!exit", null));
        	} catch (Exception e) {
        		showStartScreen();
			}
        	return false;
        }
		else if("settings".equals(code)) {
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(new AppSettingsFrame());
            return false;
		}
		else if("webcatalog".equals(code)){
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(new WebcatalogFrameGenresAndSearch());
			return false;
		}
		else if("localcatalog".equals(code)){
			// The load is asynchronous; the popup is removed by the localCatalogLoader callbacks
			// below.
			new LocalCatalogLoader(this, LocalCatalog.getCatalogPath()).load();
			popupBox = Kuix.showPopupBox("loading_popup.xml", null);
			return false;
		}
		else if ("quit".equals(code)) {
			if (AppGlobalSettings.getAskExit()) {
				// The confirmation alert carries "!exit" as its action.
				Kuix.alert("Закрыть программу?", 784,  "!exit", null);			
			} else {
				Kuix.callActionMethod(Kuix.parseMethod("!exit", null));
			}
			return false;
		}
        else if ("localcatalogforce".equals(code)) {
        	// Sent from the empty-catalog alert: opens the list with a new provider instead of
        	// reloading the catalog.
        	LocalCatalogFrame localCatalogFrame = new LocalCatalogFrame(new LocalCatalogBooksListDataProvider());
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(localCatalogFrame);
        	return false;
        }
		return true;
	}
    
    private void showStartScreen(){
		if (continueCurrent) {
            	// In continue mode the start screen is a catalog load; the last book is resumed in
            	// the success callback.
            	Kuix.callActionMethod(Kuix.parseMethod("localcatalog", null));
            } else {
            	Kuix.loadScreen("main.xml", null).setCurrent();
            }
    }

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onAdded()
     */
    public void onAdded() {
    	if (versionCheckPending) {
        	versionCheckPending = false;
        	String lastPolicy = AppGlobalSettings.getLastVersionPolicy();

        	
        	// Exits at once; the return also skips the start screen.
        	if ("forceclose".equals(lastPolicy)) {
				Kuix.callActionMethod(Kuix.parseMethod("!exit", null));
				return;	
        	}
        	
        	// Both update prompts return without showing the start screen. The alert's actions
        	// ("updateforce" or "!exit", "updatenotify" or "continuecurrent") decide what happens
        	// next.
        	if ("updateforce".equals(lastPolicy)) {
    			StringBuffer msg = new StringBuffer();
    			msg.append("Программа нуждается в обновлении! ");
    			String msgAdd;
    			// The stored alert text is added only when it is non-empty.
    			if ((msgAdd = AppGlobalSettings.getLastNewVersionAlert()) != null && msgAdd.length() > 0) {
    				msg.append(msgAdd);
    			}
    			msg.append(" Обновить сейчас?");
				Kuix.alert(msg.toString(), 770, "updateforce", "!exit");
    			return;
    		}
    		
    		if ("updatenotify".equals(lastPolicy)) {
    			StringBuffer msg = new StringBuffer();
    			msg.append("Доступна новая версия программы! ");
    			String msgAdd;
    			if ((msgAdd = AppGlobalSettings.getLastNewVersionAlert()) != null && msgAdd.length() > 0) {
    				msg.append(msgAdd);
    			}
    			msg.append(" Обновить сейчас?");
				Kuix.alert(msg.toString(), 770, "updatenotify", "continuecurrent");
    			return;
    		}
    		
    		// marketing alert will be checked here
    		if ("uptodate".equals(lastPolicy)) {
				String lastMarketingAlert = AppGlobalSettings.getLastMarketingAlert();
    			// Each distinct marketing text is shown once, because the shown text is saved and
    			// compared. For example, if "A" was shown last run and "A" is still stored, it is
    			// skipped; a new text "B" is shown. Control then falls through to showStartScreen.
    			if (lastMarketingAlert != null && lastMarketingAlert.length() > 0 && !lastMarketingAlert.equals(AppGlobalSettings.getLastMarketingAlertShown())) {
    				Kuix.alert(lastMarketingAlert, 66, "continuecurrent", null);
    				AppGlobalSettings.setLastMarketingAlertShown(lastMarketingAlert);
    				AppGlobalSettings.saveSettings();
    			}
    		}
    		
    	}
		
			showStartScreen();
		
    }

    /* (non-Javadoc)
     * @see org.kalmeo.util.frame.Frame#onRemoved()
     */
    public void onRemoved() {
    	// Removes the loading popup if this frame is removed while a load is still running.
    	if (popupBox != null) {
    		popupBox.remove();
    	}
    }

    public void localCatalogLoaderHandleBookListLoadedSuccess(LocalCatalogBooksListDataProvider dataProvider) {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
    	if (continueCurrent) {
    		// The frame stays in place while the last book's indexes load; the swap to the
    		// renderer happens in the success callback.
    		BookDataProvider lastOpenedBook = dataProvider.getBookDataProviderByBookId(AppGlobalSettings.getLastBookId());
    		if (lastOpenedBook != null) {
    			contentProvider = new BookContentDataProvider(lastOpenedBook, this);
    			contentProvider.startLoadIndexesData();
    			popupBox = Kuix.showPopupBox("loading_popup.xml", null);
    			return;
    		}
    		
    		// Last book not found: continue mode is dropped, the main menu is loaded, and control
    		// falls through to the normal catalog handling below.
    		continueCurrent = false;
    		Kuix.loadScreen("main.xml", null).setCurrent();
    	}
    	
    	if (dataProvider.getBooksCount() > 0) {
    		LocalCatalogFrame localCatalogFrame = new LocalCatalogFrame(dataProvider);
    		Kuix.getFrameHandler().removeFrame(this);
    		Kuix.getFrameHandler().pushFrame(localCatalogFrame);
    	} else {
    		// Empty catalog: the alert offers "webcatalog", and its other action
    		// "localcatalogforce" opens the empty list.
    		Kuix.alert("Вы не загрузили ни одной книги. Загрузить интересующую вас книгу вы можете в разделе Библиотека. Перейти в Библиотеку?", 784, "webcatalog", "localcatalogforce");
    	}
	}

	public void localCatalogLoaderHandleBookListLoadedError(Exception e) {
    	// Loads a main screen when none is current, so the alert or frame pushed below has a
    	// screen behind it.
    	if (Kuix.getCanvas().getDesktop().getCurrentScreen() == null) {
    		Kuix.loadScreen("main.xml", null).setCurrent();
    	}
		if (e instanceof SecurityException) {
			// Pushed on top while this frame stays. The return skips the popup removal below;
			// FileSecurityExceptionFrame's onAdded removes popups tagged "popupbox".
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());			
			return;
		}
		
		// Combines the exception's toString with its message, since either can be the informative
		// part.
		String msg = e.toString() + " " + e.getMessage();
        if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
        }
		Kuix.alert("Ошибка: " + msg);
	}
	
	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#bookRendererDataProviderBookIndexesLoadingSuccess()
	 */
	public void bookRendererDataProviderBookIndexesLoadingSuccess() {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
		Kuix.getFrameHandler().removeFrame(this);
		Kuix.getFrameHandler().pushFrame(new BookRendererFrame(contentProvider));
	}
	
	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#bookRendererDataProviderBookIndexesLoadingError(java.lang.String)
	 */
	public void bookRendererDataProviderBookIndexesLoadingError(String errorMessage) {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
		Kuix.alert(errorMessage);
		// Released because no renderer frame takes the provider; the current screen stays.
		contentProvider.release();
	}
	
	/* (non-Javadoc)
	 * @see ru.dordaria.megaconverter.BookContentDataProviderListener#handleBookBlockLoaded(ru.dordaria.megaconverter.BookBlockData)
	 */
	public void handleBookBlockLoaded(BookBlockData data) {
		// noop
	}
}
