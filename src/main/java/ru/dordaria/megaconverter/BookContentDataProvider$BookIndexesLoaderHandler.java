package ru.dordaria.megaconverter;

import org.kalmeo.util.worker.WorkerTask;

/**
 * Initialize provider data callback
 */
class BookIndexesLoaderHandler implements WorkerTask {

    private String errorMessage;
    final BookContentDataProvider provider;

    public BookIndexesLoaderHandler(BookContentDataProvider provider, String errorMessage) {
        this.provider = provider;
        this.errorMessage = errorMessage;
    }

    public boolean run() {
        System.err.println( "!!! HANDLING BookIndexesLoaderHandler task" );

        // A null message means the index loaded. Otherwise the listener receives the error text.
        if (errorMessage == null) {
            System.err.println( "!!! HANDLING handleLoadingSuccess()" );
            provider.listener.bookRendererDataProviderBookIndexesLoadingSuccess();
        } else {
            provider.listener.bookRendererDataProviderBookIndexesLoadingError(errorMessage);
        }
        return true;
    }
}
