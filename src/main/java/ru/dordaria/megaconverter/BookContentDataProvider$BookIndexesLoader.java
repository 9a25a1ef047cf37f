package ru.dordaria.megaconverter;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.util.worker.Worker;

import ru.dordaria.kuix.frames.FileSecurityExceptionFrame;
import ru.dordaria.localcatalog.LocalCatalog;

/**
 * Initialize provider data ( load block table of contents)
 */
class BookIndexesLoader implements Runnable {

    private final BookContentDataProvider provider;

    BookIndexesLoader(BookContentDataProvider provider) {
        this.provider = provider;
    }

    /**
     * Builds a fresh index object, so the provider's index is replaced only after a complete load.
     */
    public void run() {

        StringBuffer indexesDataFileName = new StringBuffer().append(LocalCatalog.getBookIndexFileSystemPath(provider.getBookDataProvider().getId(),
                provider.getBookDataProvider().isImported()));
        System.err.println( "!!! INDEXES FILE NAME IS " + indexesDataFileName.toString() );
        BookIndexesData indexesData = new BookIndexesData();
        String errorMessage = null;

        try {
            indexesData.load( indexesDataFileName.toString() );
            // Assigned only after load() returns, so isInitialized() never sees a partly read
            // index.
            provider.indexesData = indexesData;
            System.err.println( "!!! INDEXES LOADED SUCCESSFULLY" );

        } catch (Exception e) {
            // Denied access shows a frame and returns without notifying the listener.
            if (e instanceof SecurityException) {
                Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
                return;
            } else {
                // An exception without a message is named by its class, so it is still an error.
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                System.err.println( "!!! INDEXES LOADED WITH A ERRROR: " + errorMessage );
            }
        }

        // The result goes to the listener on the Worker thread. A null errorMessage means success.
        BookIndexesLoaderHandler handler = new BookIndexesLoaderHandler(provider, errorMessage);
        Worker.instance.pushTask(handler);

    }
}
