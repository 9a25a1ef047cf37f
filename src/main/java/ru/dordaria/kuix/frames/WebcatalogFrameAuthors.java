/*
 * A Kuix frame that shows one genre's authors page by page and reacts to the screen's messages.
 * Paging messages move the provider's page and start or restart a LoadNextPageTask. After a quiet
 * interval, that task calls loadNextPage, which shows a loading popup and requests the page.
 * Choosing an author starts a books request. The server callbacks remove the shared popup and then
 * either rebuild the author screen, push a book list, or show an alert.
 */
package ru.dordaria.kuix.frames;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.LinkedList;
import org.kalmeo.util.frame.Frame;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.webcatalog.AuthorDataProvider;
import ru.dordaria.webcatalog.AuthorsByGenreListDataProvider;
import ru.dordaria.webcatalog.AuthorsByGenreServerRequest;
import ru.dordaria.webcatalog.BooksByAuthorAndGenreRequest;
import ru.dordaria.webcatalog.GenresListDataProvider;
import ru.dordaria.webcatalog.SearchResultDataProvider;
import ru.dordaria.webcatalog.ServerRequestHandler;

public class WebcatalogFrameAuthors implements Frame, ServerRequestHandler {

	private PopupBox popupBox;
	private GenresListDataProvider genresProvider;
	private String booksUrl;
	private AuthorsByGenreListDataProvider authorsProvider;
	private LoadNextPageTask nextPageTask;

	public WebcatalogFrameAuthors(AuthorsByGenreListDataProvider authorsProvider, GenresListDataProvider genresProvider) {
		this.authorsProvider = authorsProvider;
		this.genresProvider = genresProvider;
	}

	/**
	 * Every handled message returns false, and any unrecognized message falls through to return
	 * true.
	 */
	public boolean onMessage(Object message, Object[] parameters) {

		if("return".equals(message)){
			Kuix.getFrameHandler().removeFrame(this);
			// Without a genres provider, going back returns to the genres and search frame;
			// otherwise it returns to the subgenre list that was shown.
			if(genresProvider == null){
				Kuix.getFrameHandler().pushFrame(new WebcatalogFrameGenresAndSearch());
			}else{
				Kuix.getFrameHandler().pushFrame(new WebcatalogFrameSubgenres(this.genresProvider));
			}
			return false;
		}

		if("nextpage".equals(message)){
			// A task is queued only when the provider accepts the page change. Repeated presses
			// reuse the pending task and just reset its timer. Three presses 0.5 s apart give one
			// request, made 1.5 s after the last press.
			if(authorsProvider.handleNextPage()){
				if(nextPageTask!=null){
					nextPageTask.updateTimer();
					return false;
				}
				nextPageTask = new LoadNextPageTask(this);
				Worker.instance.pushTask(nextPageTask);
			}
			return false;
		}

		if("prevpage".equals(message)){
			if(authorsProvider.handlePrevPage()){
			if(nextPageTask!=null){
					nextPageTask.updateTimer();
					return false;
				}
				nextPageTask = new LoadNextPageTask(this);
				Worker.instance.pushTask(nextPageTask);
			}
			return false;
		}
		
		if("handleauthor".equals(message)){
			// Only a single AuthorDataProvider argument is accepted; any other parameters are
			// ignored, but the message still returns false.
			if(parameters != null && parameters.length == 1 && parameters[0] instanceof AuthorDataProvider){
				booksUrl = ((AuthorDataProvider) parameters[0]).getBooksUrl();
				BooksByAuthorAndGenreRequest request = new BooksByAuthorAndGenreRequest(this);
				request.setSearchUrl(booksUrl);
				request.execute();
				// The popup is stored so that the success or error callback can remove it.
				popupBox = Kuix.showPopupBox("loading_popup.xml", null);
			}
			return false;
		}

		return true;
	}

	public void onAdded() {
		Screen screen = Kuix.loadScreen("webcatalog_authors.xml", this.authorsProvider);
		int pages = authorsProvider.getTotalPages();
		// With zero pages, both pager widgets are removed before focus goes to the list.
		if(pages == 0){
			Widget prevPageButton = screen.getWidget("pager_controls_1");
			prevPageButton.remove();
			Widget nextPageButton = screen.getWidget("pager_controls_2");
			nextPageButton.remove();
		}
		screen.getWidget("list_item").requestFocus();
		
		screen.setCurrent();
	}

	public void onRemoved() {
		// A page flip still waiting would load its page over the next frame's screen.
		if (nextPageTask != null) {
			nextPageTask.cancelTask();
		}
	}

	public void downloadBookRequestProgressUpdate(int progress) {

	}

	public void handleAuthorsByGenreServerRequestSuccess(
			AuthorsByGenreListDataProvider authorsListDataProvider) {
		if(popupBox!=null){
			popupBox.remove();
			popupBox = null;
		}
		
		this.authorsProvider = authorsListDataProvider;
		// The current screen is cleaned up before the same XML is loaded again with the new
		// provider.
		Kuix.getCanvas().getDesktop().getCurrentScreen().cleanUp();
		Screen screen = Kuix.loadScreen("webcatalog_authors.xml", this.authorsProvider);
		LinkedList items = this.authorsProvider.getItemsValue("authors");
		// The page size is 20, as requested in loadNextPage, so a page with fewer items must be
		// the last one. For example, 13 items removes the next-page button.
		if(items != null && items.getLength() < 20){
			Widget nextPageButton = screen.getWidget("pager_controls_2");
			if(nextPageButton!=null){
				nextPageButton.remove();	
			}
		}
		screen.setCurrent();
	}

	public void handleDownloadBookRequestSuccess(int bookId) {

	}

	public void handleGenresServerRequestSuccess(Vector genres) {

	}

	public void handleSearchResultSuccess(SearchResultDataProvider searchResultDataProvider) {
		if(popupBox!=null){
			popupBox.remove();
			popupBox = null;
		}
		int total = searchResultDataProvider.getTotal();
		if(total>0){
			// отоброзим книги
			Kuix.getFrameHandler().removeFrame(this);
			WebcatalogFrameBooksList booksList = new WebcatalogFrameBooksList(null, booksUrl);
			booksList.setSearchResult(searchResultDataProvider);
			booksList.setAuthorsListAndGenresListToGoBack(authorsProvider, genresProvider);
			Kuix.getFrameHandler().pushFrame(booksList);
		}
		else{
			// With a total of zero, only an alert is shown, and this frame stays current.
			Kuix.alert("К сожалению по вашему запросу ничего не найдено. Попробуйте переформулировать запрос.", 64);
					
		}
	}

	public void handleServerRequestError(Exception exception) {
		if(popupBox!=null){
			popupBox.remove();
			popupBox = null;
		}
		Kuix.alert("Ошибка: " + exception.getMessage());
	}
	
	public void handleVersionPolicy(String versionPolicy, String newVersionUrl, String newVersionAlert, String marketingAlert) {

	}
	public void handleCaptchaRequestSuccess(Image captchaImage, String captchaHash) {

	}
	public void handleDownloadBookAuthenticationRequired() {

	}
	public void handleRegistrationDone(int errorCode, String errorMessage,
			String login, String password) {

	}
	public void handleLoginDone(int errorCode, String errorMessage,
			String sid) {

	}

	// Shows the loading popup and requests the current page of authors
	void loadNextPage() {
		popupBox = Kuix.showPopupBox("loading_popup.xml", null);
		// The provider's current page was already moved by handleNextPage or handlePrevPage, so
		// this fetches the page the user settled on.
		new AuthorsByGenreServerRequest(this, authorsProvider.getGenre(), 20, authorsProvider.getCurrentPage()).execute();
	}

	void setNextPageTask(LoadNextPageTask task) {
		// Cleared by the task after it loads, so the next page flip creates a fresh task instead
		// of updating a finished one.
		nextPageTask = task;
	}

	// Loads the selected page once no page switch happened for 1.5 seconds
	static class LoadNextPageTask implements WorkerTask{

	    private long m_LastUpdateTime;
		private boolean m_bIsRunning;
		private final WebcatalogFrameAuthors owner;
	
		public LoadNextPageTask(WebcatalogFrameAuthors owner){
			this.owner = owner;
			updateTimer();
			m_bIsRunning = true;
		}
	
		public void cancelTask() {
			m_bIsRunning = false;
		}
	
		public void updateTimer(){
			m_LastUpdateTime = System.currentTimeMillis();
		}

	    /**
	     * Returns true once the page has loaded or the task was cancelled, and false while
	     * waiting. A cancelled task never calls back into the frame.
	     */
	    public boolean run() {
	    	if(m_bIsRunning){
		    	if(System.currentTimeMillis() - m_LastUpdateTime > 1500){
					owner.loadNextPage();
					// Runs after loadNextPage, so any flip made during this call still sees the
					// old task.
					owner.setNextPageTask(null);
		    		return true;
		    	}
	    		return false;
	    	}
	    	return true;
	    }
    
	}
}
