/*
 * Drives the library's first screen and its subgenre lists. onAdded loads the top-level or
 * subgenre screen, and only the top level asks the server for genres. onMessage starts search,
 * novelty, popular or genre requests, each behind a loading popup that the ServerRequestHandler
 * callbacks close. On success, a callback replaces this frame with an authors or books list frame,
 * or alerts when the total is zero. popupBox is shared by startRequest and closePopup, and
 * searchQuery carries the query from the "search" message to handleSearchResultSuccess.
 */
package ru.dordaria.kuix.frames;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.webcatalog.AsyncGetServerRequest;
import ru.dordaria.webcatalog.AuthorsByGenreListDataProvider;
import ru.dordaria.webcatalog.AuthorsByGenreServerRequest;
import ru.dordaria.webcatalog.ForbidenException;
import ru.dordaria.webcatalog.GenreDataProvider;
import ru.dordaria.webcatalog.GenresListDataProvider;
import ru.dordaria.webcatalog.GenresServerRequest;
import ru.dordaria.webcatalog.SearchResultDataProvider;
import ru.dordaria.webcatalog.SearchServerRequest;
import ru.dordaria.webcatalog.ServerRequestHandler;
import ru.dordaria.webcatalog.StatisticUploadAndVersionPolicyRequest;
import ru.dordaria.webcatalog.TopBooksServerRequest;

/**
 * Первый экран библиотеки: жанры (с сервера), поиск, новинки и популярные книги. Со списком
 * поджанров (подкласс WebcatalogFrameSubgenres) показывает только этот список; список верхнего
 * уровня помечен setTopHierarchy(true).
 */
public class WebcatalogFrameGenresAndSearch implements Frame, ServerRequestHandler {

	/**
	 * The list bound to the screen. Its top-hierarchy flag chooses the screen, the "return" target
	 * and whether the authors frame gets this list back.
	 */
	private final GenresListDataProvider genresProvider;
	/**
	 * Null while no loading popup is shown.
	 */
	private PopupBox popupBox;
	/** строка поиска, если запрошен поиск; null для новинок и популярных */
	private String searchQuery;

	public WebcatalogFrameGenresAndSearch() {
		this(new GenresListDataProvider());
		// Only this public constructor sets the flag, so the package constructor used by
		// WebcatalogFrameSubgenres leaves it unset here.
		genresProvider.setTopHierarchy(true);
	}

	WebcatalogFrameGenresAndSearch(GenresListDataProvider genresProvider) {
		this.genresProvider = genresProvider;
	}

	public boolean onMessage(Object message, Object[] args) {
		// From the top level, "return" goes to MainFrame; from a subgenre list it goes to a fresh
		// top-level frame. Returning false marks the message as handled, while the final true
		// passes unknown messages on.
		if ("return".equals(message)) {
			Kuix.getFrameHandler().removeFrame(this);
			Kuix.getFrameHandler().pushFrame(genresProvider.getTopHierarchy()
					? (Frame) new MainFrame(false) : new WebcatalogFrameGenresAndSearch());
			return false;
		}
		// Needs exactly one argument, the query string; otherwise the message falls through to
		// true.
		if ("search".equals(message) && args != null && args.length == 1) {
			searchQuery = (String) args[0];
			// статистика уходит с поиском, если с последней загрузки прошел таймаут
			if (System.currentTimeMillis() - AppGlobalSettings.getLastStatisticUploadTime()
					>= AppGlobalSettings.STATISTIC_UPLOAD_TIMEOUT_ON_SEARCH) {
				new StatisticUploadAndVersionPolicyRequest(this).execute();
			}
			// searchQuery was stored first so the books list frame can receive it once results
			// arrive.
			SearchServerRequest request = new SearchServerRequest(this);
			request.setSearchString(searchQuery, 20, 1);
			startRequest(request);
			return false;
		}
		if ("novelty".equals(message) || "popular".equals(message)) {
			// Cleared so a later result is not labelled with an old query.
			searchQuery = null;
			startRequest(new TopBooksServerRequest(this, "novelty".equals(message)
					? TopBooksServerRequest.TOP_REQUEST_TYPE_NOVELTY : TopBooksServerRequest.TOP_REQUEST_TYPE_POPULAR));
			return false;
		}
		if ("handlegenre".equals(message) && args != null && args.length == 1 && args[0] instanceof GenreDataProvider) {
			GenreDataProvider genre = (GenreDataProvider) args[0];
			// A genre with subgenres opens a new frame over a copy of its list, with no server
			// call; a leaf genre asks for its authors.
			if (genre.hasSubgenres()) {
				GenresListDataProvider subgenres = new GenresListDataProvider();
				Vector v = genre.getSubgenres();
				for (int i = 0; i < v.size(); i++) {
					subgenres.addGenre((GenreDataProvider) v.elementAt(i));
				}
				// Removing before pushing leaves only one library frame on the stack.
				Kuix.getFrameHandler().removeFrame(this);
				Kuix.getFrameHandler().pushFrame(new WebcatalogFrameSubgenres(subgenres));
			} else {
				startRequest(new AuthorsByGenreServerRequest(this, genre, 20, 1));
			}
			return false;
		}
		return true;
	}

	public void onAdded() {
		boolean top = genresProvider.getTopHierarchy();
		// The screen is bound to genresProvider, so genres added later in
		// handleGenresServerRequestSuccess show up on it.
		Kuix.loadScreen(top ? "webcatalog_genres.xml" : "webcatalog_subgenres.xml", genresProvider).setCurrent();
		if (top) {
			// Subgenre frames already hold their list, so only the top level fetches genres.
			startRequest(new GenresServerRequest(this));
		}
	}

	public void onRemoved() {
		// Closes the popup so it does not stay on screen after this frame leaves.
		closePopup();
	}

	private void startRequest(AsyncGetServerRequest request) {
		popupBox = Kuix.showPopupBox("loading_popup.xml", null);
		request.execute();
	}

	private void closePopup() {
		if (popupBox != null) {
			popupBox.remove();
			popupBox = null;
		}
	}

	public void handleGenresServerRequestSuccess(Vector genres) {
		closePopup();
		for (int i = 0; i < genres.size(); i++) {
			// Genres are appended to what the provider already holds.
			genresProvider.addGenre((GenreDataProvider) genres.elementAt(i));
		}
	}

	public void handleAuthorsByGenreServerRequestSuccess(AuthorsByGenreListDataProvider authors) {
		closePopup();
		if (authors.getTotal() > 0) {
			Kuix.getFrameHandler().removeFrame(this);
			// Null gives the authors frame no subgenre list to return to; a subgenre frame passes
			// its own list.
			Kuix.getFrameHandler().pushFrame(new WebcatalogFrameAuthors(authors,
					genresProvider.getTopHierarchy() ? null : genresProvider));
		} else {
			nothingFound();
		}
	}

	public void handleSearchResultSuccess(SearchResultDataProvider result) {
		closePopup();
		if (result.getTotal() > 0) {
			Kuix.getFrameHandler().removeFrame(this);
			WebcatalogFrameBooksList booksList = new WebcatalogFrameBooksList(searchQuery, null);
			booksList.setSearchResult(result);
			Kuix.getFrameHandler().pushFrame(booksList);
		} else {
			nothingFound();
		}
	}

	private void nothingFound() {
		Kuix.alert("К сожалению по вашему запросу ничего не найдено. Попробуйте переформулировать запрос.", 64);
	}

	public void handleServerRequestError(Exception e) {
		closePopup();
		// A ForbidenException gets a fixed message; any other error shows its own message.
		Kuix.alert(e instanceof ForbidenException ? "Доступ к библиотеке запрещен" : "Ошибка: " + e.getMessage());
	}

	public void handleVersionPolicy(String versionPolicy, String newVersionUrl, String newVersionAlert, String marketingAlert) {
	}

	public void downloadBookRequestProgressUpdate(int percentsReady) {
	}

	public void handleDownloadBookRequestSuccess(int bookId) {
	}

	public void handleLoginDone(int errorCode, String errorMessage, String sid) {
	}

	public void handleDownloadBookAuthenticationRequired() {
	}

	public void handleCaptchaRequestSuccess(Image image, String captchaId) {
	}

	public void handleRegistrationDone(int errorCode, String errorMessage, String login, String password) {
	}

}
