package ru.dordaria.kuix.frames;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.ListItem;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.LinkedList;
import org.kalmeo.util.frame.Frame;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.kuix.datamodel.OperationProgressDataProvider;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.megaconverter.BookBlockData;
import ru.dordaria.megaconverter.BookContentDataProvider;
import ru.dordaria.megaconverter.BookContentDataProviderListener;
import ru.dordaria.megaconverter.MegaConverter;
import ru.dordaria.megaconverter.MegaConverterHandler;
import ru.dordaria.webcatalog.AuthorsByGenreListDataProvider;
import ru.dordaria.webcatalog.BookDataProvider;
import ru.dordaria.webcatalog.CaptchaImageDataProvider;
import ru.dordaria.webcatalog.CaptchaServerRequest;
import ru.dordaria.webcatalog.DownloadBookRequest;
import ru.dordaria.webcatalog.GenresListDataProvider;
import ru.dordaria.webcatalog.LoginServerRequest;
import ru.dordaria.webcatalog.RegistrationServerRequest;
import ru.dordaria.webcatalog.SearchResultDataProvider;
import ru.dordaria.webcatalog.SearchServerRequest;
import ru.dordaria.webcatalog.ServerRequestHandler;

public class WebcatalogFrameBooksList implements Frame,
		BookContentDataProviderListener, MegaConverterHandler,
		ServerRequestHandler {
	/** результат поиска/список книг */
	private SearchResultDataProvider searchResult;

	/**
	 * попап лоадинг, когда происходит загрузка следующей/предыдущей страницы
	 */
	private PopupBox loadingPopup;

	/** провайдер данных для попапа с progress bar */
	OperationProgressDataProvider mOperationProgressDataProvider;

	/** попап с progress bar */
	private PopupBox progressPopup;

	/** выбранная пользователем для скачивания/чтения книга */
	private BookDataProvider selectedBook;

	/** провайдер производящий подготовку данных с книгой к чтению */
	private BookContentDataProvider bookContentProvider;

	/** задача подгрузки следующей или предыдущей страниц с кн. списком */
	private LoadNextPageTask loadNextPageTask;

	/** строка запроса, если подгружалась страница по строке запроса */
	private String searchQuery;

	/** url запроса, если подгружалась страница по url запроса */
	private String searchUrl;

	/** запрос который выполнается непосредственно для загрузки книги */
	private DownloadBookRequest downloadRequest;

	/** класс отвечающий за выполнение конвертации загруженой книги в формат кура */
	private MegaConverter megaConverter;

	/** Задача распаковывающая загруженное содержимое книги */
	private UnzipBookContentTask unzipTask;

	private AuthorsByGenreListDataProvider authorsListProvider;
	private GenresListDataProvider genresListProvider;

	private Screen previousScreen;

	private String captchaKey;

	/**
	 * Normally only one of searchQuery or searchUrl is set. loadCurrentPage uses it to fetch a
	 * page again after flipping.
	 */
	public WebcatalogFrameBooksList(String searchQuery, String searchUrl) {
		this.searchQuery = searchQuery;
		this.searchUrl = searchUrl;
	}

	public void setSearchResult(SearchResultDataProvider searchResult) {
		this.searchResult = searchResult;
	}

	public boolean onMessage(Object message, Object[] args) {
		
		// нажатие на кнопку "Войти"
		if ("startlogin".equals(message)) {
			if (args != null && args.length == 2) {
				String login = (String) args[0];
				String password = (String) args[1];
				loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
				new LoginServerRequest(this, login, password).execute();
			}
		}
		// нажатие на кнопку "Продолжить", уже после успешной регистрации или
		// аутентификации
		else if ("continue_after_registration".equals(message)) {
			if (selectedBook != null) {
				// загружаем книгу
				mOperationProgressDataProvider = new OperationProgressDataProvider(
						3, "Загрузка книги...");
				progressPopup = Kuix.showPopupBox(
						"loading_popup_with_progress.xml",
						mOperationProgressDataProvider);
				DownloadBookRequest req = new DownloadBookRequest(this);
				req.setBookParams(selectedBook.getId(), selectedBook.getSize());
				req.execute();
				downloadRequest = req;
			}
			return false;
		}
		// нажатие на кнопку "Зарегистрироваться"
		else if ("start_registration".equals(message)) {
			if (args != null && args.length == 3) {
				String login = (String) args[0];
				String password = (String) args[1];
				// An empty or not numeric captcha field asks for the number again.
				int captchaInput;
				try {
					captchaInput = Integer.parseInt((String) args[2]);
				} catch (NumberFormatException e) {
					Kuix.alert("Введите число с картинки цифрами", 66);
					return false;
				}
				// captchaKey is the session id saved by handleCaptchaRequestSuccess. It stays null
				// if no captcha has been received yet.
				new RegistrationServerRequest(
						this, login, password, captchaKey, captchaInput).execute();
				loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
			}
			return false;
		}
		// нажатие на ссылку "Регистрация"
		else if ("open_registration_form".equals(message)
				|| "refresh_captcha".equals(message)) {
			loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
			new CaptchaServerRequest(this).execute();
			return false;
		}
		// нажатие на кнопку "Отменить" в форме регистрации или login-е
		else if ("cancel_login".equals(message)
				|| "cancel_regstration".equals(message)) {
			Kuix.getCanvas().getDesktop().getCurrentScreen().remove();
			// previousScreen is set only by "open_login_form". Reaching this branch without it
			// gives a NullPointerException.
			previousScreen.setCurrent();
			return false;
		}
		// нажатие на ссылку "Вход"
		else if ("open_login_form".equals(message)) {
			previousScreen = Kuix.getCanvas().getDesktop().getCurrentScreen();
			Kuix.loadScreen("login.xml", null).setCurrent();
			return false;
		}
		// нажатие на кнопку прочитать
		else if ("read".equals(message)) {
			if (this.selectedBook != null) {
				this.bookContentProvider = new BookContentDataProvider(
						this.selectedBook, this);
				// The loading popup is shown after the start call. The success callback removes it
				// if one is present.
				this.bookContentProvider.startLoadIndexesData();
				loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
			}
			return false;
		}
		// старт скачивания книги
		else if ("download".equals(message)) {
			if (args != null && args.length == 1
					&& args[0] instanceof BookDataProvider) {
				BookDataProvider bdp = (BookDataProvider) args[0];
				// selectedBook is set before the checks, because the "read" action from the alert
				// below and "continue_after_registration" both read it.
				this.selectedBook = bdp;

				// если книга уже скачена
				if (LocalCatalog.doesBookDirExist(bdp.getId(), bdp.isImported())) {
					Kuix.alert("Книга уже загружена на флэш карту. Хотите открыть книгу?",
							784, "read", null);
				} 
				// если книги нет - проверяем наличие свободной внутренней памяти
				else if (!LocalCatalog.isEnoughSpace()){
					Kuix.alert("На флэш карте не достаточно места для корректной работы программы",
							8);
				}
				// старт загрузки книги
				else {
					// загружаем книгу
					mOperationProgressDataProvider = new OperationProgressDataProvider(
							3, "Загрузка книги...");
					progressPopup = Kuix.showPopupBox(
							"loading_popup_with_progress.xml",
							mOperationProgressDataProvider);
					DownloadBookRequest req = new DownloadBookRequest(this);
					req.setBookParams(bdp.getId(), bdp.getSize());
					req.execute();
					downloadRequest = req;
				}
			}
			return false;
		}

		// нажатие на кнопку "Вверх", возвращение к фрейму содержащему список
		// жанров/авторов
		if ("return".equals(message)) {
			// Both providers come from setAuthorsListAndGenresListToGoBack. If either one is
			// missing, the user goes back to the genres-and-search frame instead of the authors
			// frame.
			if (authorsListProvider != null && genresListProvider != null) {
				// заменяем текущий фрейм - фреймом содержащим поиск+авторы+жанры
				Kuix.getFrameHandler().removeFrame(this);
				Kuix.getFrameHandler().pushFrame(
						new WebcatalogFrameAuthors(authorsListProvider,
								genresListProvider));
			} else {
				// заменяем текущий фрейм - фреймом содержащим только
				// поиск+жанры
				Kuix.getFrameHandler().removeFrame(this);
				Kuix.getFrameHandler().pushFrame(
						new WebcatalogFrameGenresAndSearch());
			}
			return false;
		}

		// нажатие на кнопку загрузки следующей
		// страницы, но только если в данный момент не происходит другая
		// подгрузка
		else if (loadingPopup == null && "next".equals(message)) {
			String nextPageUrl = this.searchResult.getNextPageUrl();
			if (nextPageUrl != null) {
				loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
				SearchServerRequest request = new SearchServerRequest(this);
				request.setSearchUrl(nextPageUrl);
				request.execute();
			}			
			return false;
		}
		// нажатие на кнопку загрузки предыдущей
		// страницы, но только если в данный момент не происходит другая
		// подгрузка
		else if (loadingPopup == null && "prev".equals(message)) {
			String prevPageUrl = this.searchResult.getPrevPageUrl();
			if (prevPageUrl != null) {
				loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
				SearchServerRequest request = new SearchServerRequest(this);
				request.setSearchUrl(prevPageUrl);
				request.execute();
			}			
			return false;
		}

		// при перемещении на пункт списка(на книгу)
		else if ("onfocus".equals(message)) {
			// Each list item must contain "author" and "size" child widgets, or getWidget returns
			// null here.
			if (args != null && args.length == 1 && args[0] instanceof ListItem) {
				Widget li = (Widget) args[0];
				li.getWidget("author").setStyleClass("authorselected");
				li.getWidget("size").setStyleClass("authorselected");
			}
			return false;
		}
		// при уходе с пункта списка(с книгой)
		else if ("onlostfocus".equals(message)) {
			if (args != null && args.length == 1 && args[0] instanceof ListItem) {
				Widget li = (Widget) args[0];
				li.getWidget("author").setStyleClass("authorunselected");
				li.getWidget("size").setStyleClass("authorunselected");
			}
			return false;
		}

		// переход киниатюре изображения на книге направо
		// с добавлением таймера подгрузки страниц
		else if ("nextpage".equals(message)) {
			if (searchResult.handleNextPage()) {
				if (loadNextPageTask != null) {
					loadNextPageTask.updateTimer();
				} else {
					loadNextPageTask = new LoadNextPageTask(this);
					Worker.instance.pushTask(loadNextPageTask);
				}
			}
			return false;
		}
		// переход миниатюре изображения на книге налево с добавлением таймера
		// подгрузки страниц
		else if ("prevpage".equals(message)) {
			if (searchResult.handlePrevPage()) {
				if (loadNextPageTask != null) {
					loadNextPageTask.updateTimer();
				} else {
					loadNextPageTask = new LoadNextPageTask(this);
					Worker.instance.pushTask(loadNextPageTask);
				}
			}
			return false;
		}

		// событие отмены загрузки
		else if ("cancelloading".equals(message)) {
			// Only the stage in progress has a non-null field. The success and error callbacks
			// null out the finished stages, so at most one of these cancels has a real target.
			if (downloadRequest != null)
				downloadRequest.cancelRequest();

			if (unzipTask != null)
				unzipTask.cancelUnzip();

			if (megaConverter != null)
				megaConverter.cancelConverter();
			// A download or unzip that has just ended (result not yet handled) leaves its files.
			else if (selectedBook != null)
				LocalCatalog.deleteBookDirIfExists(selectedBook.getId(), false);

			if (progressPopup != null) {
				progressPopup.remove();
				progressPopup.cleanUp();
				progressPopup = null;
			}
			return false;
		}

		// Messages that this frame does not handle return true, so the frame handler keeps passing
		// them on.
		return true;
	}

	public void onAdded() {
		Screen screen = Kuix.loadScreen("webcatalog_booklist_new.xml", searchResult);
		int totalPages = searchResult.getTotalPages();
		
		// With no pages there is nothing to page through, so both pager blocks are removed before
		// the screen is shown.
		if (totalPages == 0) {
			Widget w = screen.getWidget("pager_controls_1");
			w.remove();
			w = screen.getWidget("pager_controls_2");
			w.remove();
		}
		
		screen.getWidget("list_item").requestFocus();
		screen.setCurrent();		
	}

	public void onRemoved() {
		// A page flip still waiting would load its page over the next frame's screen.
		if (loadNextPageTask != null) {
			loadNextPageTask.cancelTask();
		}
	}

	/**
	 * при удачном получении списка книг с сервера
	 */
	public void handleSearchResultSuccess(SearchResultDataProvider sr) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}

		searchResult = sr;

		Screen screen = Kuix.getCanvas().getDesktop().getCurrentScreen();
		// The old screen is cleaned up before the new result screen is loaded over it.
		screen.cleanUp();

		screen = Kuix.loadScreen("webcatalog_booklist_new.xml", searchResult);
		LinkedList list = searchResult.getItemsValue("books");
		if (list != null) {
			// 20 is the page size used in loadCurrentPage. A shorter page is taken as the last
			// one, so the second pager is removed.
			if (list.getLength() < 20) {
				Widget w = screen.getWidget("pager_controls_2");
				if (w != null) {
					w.remove();
				}
			}
		}
		screen.setCurrent();
	}

	/**
	 * ошибка при получении списка книг с сервера
	 */
	public void handleServerRequestError(Exception e) {
		showError(e.getMessage());
	}

	/**
	 * обработка ошибки полученной при распаковке контента книги
	 */
	void handleBookContentUnzipTaskError(String errorMessage) {
		showError(errorMessage);
	}

	/**
	 * обработка прогресса операции распаковки контента книги
	 */
	void handleBookContentUnzipTaskProgressUpdate(int progress) {
		// Unzip fills the middle third of the bar: progress 0..100 maps to 33..66, e.g. 50 gives
		// 33 + 16 = 49.
		mOperationProgressDataProvider.setProgress(33 + progress / 3);

	}

	/**
	 * завершение загрузки контента книги на этапе распаковки
	 * 
	 * @param bookId
	 *            - ид загруженной книги
	 */
	void handleBookContentUnzipTaskSuccess(int bookId) {
		// The progress popup is rebuilt with a new provider starting at 66, because each stage
		// creates its own OperationProgressDataProvider.
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		// обновляем прогресс загрузки
		mOperationProgressDataProvider = new OperationProgressDataProvider(66,
				"Загрузка книги...");
		progressPopup = Kuix.showPopupBox("loading_popup_with_progress.xml",
				mOperationProgressDataProvider);
		// конвертирование книги
		MegaConverter converter = new MegaConverter(this, LocalCatalog
				.getBookFileSystemPath(bookId, false), bookId);
		converter.execute();
		this.megaConverter = converter;
		// The unzip stage is finished, so "cancelloading" no longer targets it.
		unzipTask = null;
	}

	/** показать ошибку и очиститься */
	private void showError(String error) {
		// the book is deleted only while it loads: its download, unzip or conversion shows the
		// progress popup
		boolean loadingBook = progressPopup != null;
		// закрываем попапы
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}

		// подчищаем лишние объекты
		downloadRequest = null;
		megaConverter = null;
		unzipTask = null;

		// удаляем выбранную и не загруженную книгу
		if (selectedBook != null && loadingBook) {
			LocalCatalog.deleteBookDirIfExists(selectedBook.getId(),
					selectedBook.isImported());
		}

		// показываем ошибку
		Kuix
				.alert("Ошибка: " + error);
	}

	// ***************************************************************************************************
	// ---------------------------------- callback-и скачивания книги --------------------------------------
	// ***************************************************************************************************
	/**
	 * Обновление степени прогреса загрузки книги с сервера
	 * 
	 * @param progress -
	 *            степень прогреса загрузки книги
	 */
	public void downloadBookRequestProgressUpdate(int progress) {
		// Download fills the first third of the shared bar: 0..100 maps to 0..33, e.g. 60 gives
		// 20.
		mOperationProgressDataProvider.setProgress(progress / 3);

	}

	/**
	 * Завершение загрузки книги на этапе скачивания
	 * 
	 * @param bookId -
	 *            ид скачанной книги
	 */
	public void handleDownloadBookRequestSuccess(int bookId) {
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}

		// запускаем распаковку контента книги с учетом обновления прогресса
		// загрузки
		mOperationProgressDataProvider = new OperationProgressDataProvider(33,
				"Загрузка книги...");
		// The new provider starts at 33 so the bar continues from where the download stage
		// stopped.
		progressPopup = Kuix.showPopupBox("loading_popup_with_progress.xml",
				mOperationProgressDataProvider);
		UnzipBookContentTask task = new UnzipBookContentTask(bookId, this);
		task.execute();
		this.unzipTask = task;
		// Clearing this prevents "cancelloading" from cancelling a request that has already
		// finished.
		downloadRequest = null;
	}

	// **************************************************************************************************
	// -------------------------------------- megaconverter callbacks
	// ------------------------- -----------------------------
	// **************************************************************************************************
	public void megaConverterOperationSuccess(int bookId) {
		// закрываем попапы
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		this.megaConverter = null;

		// предлагаем открыть загруженную книгу
		Kuix
				.alert("Книга успешно загружена на флэш карту. Хотите открыть книгу?",
						784, "read", null);
	}

	public void megaConverterOperationError(Exception e) {
		// A SecurityException opens a separate frame instead of showing the usual error. The
		// progress popup is not closed here.
		if (e instanceof SecurityException) {
			Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
		} else {
			showError(e.getMessage());
		}
	}

	public void megaConverterOperationProgress(int progress) {
		if (progress == 100) {
			mOperationProgressDataProvider.setProgress(progress);
		} else {
			// The converter fills the last third: 66 + progress / 3. At 100 that would give only
			// 99, so 100 is passed through unchanged and the bar ends full.
			mOperationProgressDataProvider.setProgress(66 + progress / 3);
		}
	}

	// **************************************************************************************
	// ---------------------------------- book content loading callbacks
	// --------------------------
	// **************************************************************************************

	/**
	 * индексы книги успешно загружены
	 */
	public void bookRendererDataProviderBookIndexesLoadingSuccess() {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		// заменяем текущий фрейм - фреймом чтения книги
		Kuix.getFrameHandler().removeFrame(this);
		// Remove comes before push, so this frame is not left on the stack under the reader.
		Kuix.getFrameHandler().pushFrame(
				new BookRendererFrame(bookContentProvider));
	}

	/**
	 * индексы книги неудалось загрузить
	 */
	public void bookRendererDataProviderBookIndexesLoadingError(String error) {
		showError(error);
		// showError runs first (it keeps the book, which is not loading). The content provider is
		// released after that.
		bookContentProvider.release();
	}

	/**
	 * событие - блок с контентом загружен
	 */
	public void handleBookBlockLoaded(BookBlockData blockData) {
	}

	/**
	 * получено содержимое файла со списоком версий программы
	 */
	public void handleVersionPolicy(String versionPolicy, String newVersionUrl,
			String newVersionAlert, String marketingAlert) {
	}

	// **************************************************************************************
	// ---------------------- authorization and registration callbacks
	// ---------------------------------
	// **************************************************************************************

	/**
	 * при получении списка жанров
	 */
	public void handleGenresServerRequestSuccess(Vector genreList) {
	}

	/**
	 * при получении списка авторов
	 */
	public void handleAuthorsByGenreServerRequestSuccess(
			AuthorsByGenreListDataProvider authorListProvider) {
	}

	/**
	 * обработка удачного получения капчи для регистрации
	 */
	public void handleCaptchaRequestSuccess(Image captchaImage,
			String sessionId) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}

		// сохраняем ключ капчи для последующего запроса регистрации
		captchaKey = sessionId;

		CaptchaImageDataProvider captchaProvider = new CaptchaImageDataProvider(
				captchaImage);
		Screen currentScreen = Kuix.getCanvas().getDesktop().getCurrentScreen();
		// The login form or the previous registration form is removed, so the new captcha form
		// replaces it instead of stacking on top.
		currentScreen.remove();
		Screen registrationForm = Kuix.loadScreen("registration.xml",
				captchaProvider);
		registrationForm.setCurrent();
	}

	/**
	 * обработка неудачной попытки скачивания книги
	 */
	public void handleDownloadBookAuthenticationRequired() {
		if (progressPopup != null) {
			progressPopup.remove();
			progressPopup.cleanUp();
			progressPopup = null;
		}
		Kuix
				.alert(
						"Для того чтобы загрузить книгу вам нужно авторизоваться - ввести логин и пароль. Если у вас нет логина и пароля зарегистрируйтесь."
								, 66, "open_login_form", null);
	}

	/**
	 * обработка результатов регистрации
	 */
	public void handleRegistrationDone(int result, String msg, String login,
			String password) {
		// 0 means success. The loading popup stays up through the automatic login, and
		// handleLoginDone removes it.
		if (result == 0) {
			// выполняем аутентификацию
			new LoginServerRequest(this, login, password).execute();
		} else {
			if (loadingPopup != null) {
				loadingPopup.remove();
				loadingPopup = null;
			}
			Kuix
					.alert("Произошла ошибка: " + msg, 66);
		}
	}

	/**
	 * обработка событий аутентификации
	 */
	public void handleLoginDone(int result, String msg, String sessionId) {
		if (loadingPopup != null) {
			loadingPopup.remove();
			loadingPopup = null;
		}
		if (result == 0) {
			// доступ к книгам разрешен
			Kuix.alert("Авторизация прошла успешно. Продолжить загрузку книги?", 
					784, "continue_after_registration", null);
			// сохранение идентификатора сессии
			AppGlobalSettings.setCurrentSessionId(sessionId);
			// сохранение параметров в файл
			AppGlobalSettings.saveSettings();

			// удаляем текущий frame и показываем тот с которого был вызван
			Kuix.getCanvas().getDesktop().getCurrentScreen().remove();
			// Returns to the screen that was current when "open_login_form" ran.
			previousScreen.setCurrent();

		} else {
			Kuix.alert("Произошла ошибка: " + msg,
					66);
		}
	}

	/**
	 * установка списка авторов/списка жанров которые можно будет получить при
	 * нажатии на кнопку "Вверх"
	 */
	public void setAuthorsListAndGenresListToGoBack(
			AuthorsByGenreListDataProvider authorsListProvider,
			GenresListDataProvider genresListProvider) {
		this.authorsListProvider = authorsListProvider;
		this.genresListProvider = genresListProvider;
	}

	/**
	 * подгрузка текущей страницы списка книг - по строке поиска или по url
	 */
	private void loadCurrentPage() {
		// если поиск был по строке
		if (searchQuery != null) {
			loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
			SearchServerRequest request = new SearchServerRequest(this);
			// 20 items per page. The page index comes from searchResult, which
			// handleNextPage/handlePrevPage have already moved.
			request.setSearchString(searchQuery, 20,
					searchResult.getCurrentPage());
			request.execute();
		}
		// если поиск был по url
		else if (searchUrl != null) {
			loadingPopup = Kuix.showPopupBox("loading_popup.xml", null);
			SearchServerRequest request = new SearchServerRequest(this);
			request.setUrlWithPaging(searchUrl, 20,
					searchResult.getCurrentPage());
			request.execute();
		}
	}

	/**
	 * задача подгрузки книг html страницы списка книг при переключении страниц
	 */
	static class LoadNextPageTask implements WorkerTask {

		/** время последнего обновления таймера */
		private long lastUpdateTime;
		/** таймер активный или нет */
		private boolean active;

		/** ссылка на фрейм которому принадлежит задача */
		private final WebcatalogFrameBooksList owner;

		public LoadNextPageTask(WebcatalogFrameBooksList owner) {
			super();
			this.owner = owner;
			this.lastUpdateTime = System.currentTimeMillis();
			this.active = true;
		}

		/**
		 * отключить проверку таймера
		 */
		public void cancelTask() {
			// Only marks the task as inactive. The worker drops it on its next call to run.
			active = false;
		}

		/**
		 * обновить время отсчета таймера
		 */
		public void updateTimer() {
			this.lastUpdateTime = System.currentTimeMillis();
		}

		/**
		 * Debounce for page flips. Every "nextpage"/"prevpage" resets lastUpdateTime, so the page
		 * is fetched only after 1500 ms with no flip. Returning true ends the task, and false
		 * keeps the worker calling run again.
		 */
		public boolean run() {
			// если проверка таймера отключена - задача завершается
			if (active) {
				// если время подгрузки истекло
				if (System.currentTimeMillis() - lastUpdateTime > 1500L) {
					owner.loadCurrentPage();
					// Clearing the owner's reference makes the next flip create and push a new
					// task instead of resetting the timer on this finished one.
					owner.loadNextPageTask = null;
					return true;
				}
				return false;
			}
			// A cancelled task ends without loading anything.
			return true;
		}
	}
}
