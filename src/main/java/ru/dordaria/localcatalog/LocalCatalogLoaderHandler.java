package ru.dordaria.localcatalog;

/**
 * Result of a LocalCatalogLoader, called on the Worker.
 */
public interface LocalCatalogLoaderHandler {

	void localCatalogLoaderHandleBookListLoadedSuccess(LocalCatalogBooksListDataProvider dataProvider);

	void localCatalogLoaderHandleBookListLoadedError(Exception error);
}
