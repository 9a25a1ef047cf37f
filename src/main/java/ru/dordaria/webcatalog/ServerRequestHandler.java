/*
 * Callbacks that the request classes use to report outcomes; each request shown here calls one
 * success method or handleServerRequestError from postExecute.
 */
package ru.dordaria.webcatalog;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface ServerRequestHandler {
	
	void handleAuthorsByGenreServerRequestSuccess(AuthorsByGenreListDataProvider authorsList);
	
	void handleSearchResultSuccess(SearchResultDataProvider data);
	
	void downloadBookRequestProgressUpdate(int percentsReady);
	void handleDownloadBookRequestSuccess(int bookId);
	
	void handleLoginDone(int errorCode, String errorMessage, String sid);
	
	void handleDownloadBookAuthenticationRequired();
	
	void handleCaptchaRequestSuccess(Image image, String captchaId);
	
	void handleRegistrationDone(int errorCode, String errorMessage, String login, String password);

	void handleGenresServerRequestSuccess(Vector genres);

	/**
	 * Receives network failures as well as exceptions thrown while parsing the response, such as
	 * NumberFormatException from bad numeric text.
	 */
	void handleServerRequestError(Exception e);
	
	void handleVersionPolicy(String versionPolicy, String newVersionUrl, String newVersionAlert, String marketingAlert);
	
}
