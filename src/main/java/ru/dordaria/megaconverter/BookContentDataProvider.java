package ru.dordaria.megaconverter;

import java.util.Vector;

import org.kalmeo.kuix.core.model.DataProvider;

import ru.dordaria.webcatalog.BookDataProvider;

/**
 * Supplies book content to Kuix. Block text loads on a background thread from a request queue. The
 * block index must be loaded first through startLoadIndexesData().
 */
public class BookContentDataProvider extends DataProvider {

    public static final String PROPERTY_BOOK_CONTENT_DATA_PROVIDER	= "book_content_data_provider";
    public static final String PROPERTY_BOOK_TITLE			= "title";

    private String progressText = "0%";
    private int bookProgress = 0;
    /**
     * Shared with BookBlocksLoadingTask. Code here locks on the vector itself, which is also the
     * monitor the loader thread waits on.
     */
    final Vector blocksQueue = new Vector();

    private BookBlocksLoadingTask blocksLoadingTask;
    BookContentDataProviderListener listener;
    BookIndexesData indexesData;
    BookDataProvider bookDataProvider;

    public void setListener(BookContentDataProviderListener listener) {
        this.listener = listener;
    }

    public BookContentDataProvider(BookDataProvider bookDataProvider, BookContentDataProviderListener listener) {
        this.bookDataProvider = bookDataProvider;
        this.listener = listener;
        // The loading thread starts at once and waits on the empty queue until a block is
        // requested.
        blocksLoadingTask = new BookBlocksLoadingTask(this);
        indexesData = new BookIndexesData();

        // run() task
        new Thread(blocksLoadingTask).start();
    }

    /**
     * The index loads on a separate thread, and the listener hears the result later through the
     * Worker. Until it succeeds, isInitialized() is false and block requests throw.
     */
    public void startLoadIndexesData() {
        System.err.println( "!!! START LOADING INDEXES" );
        BookIndexesLoader indexesLoader = new BookIndexesLoader(this);
        new Thread(indexesLoader).start();
    }

    public BookDataProvider getBookDataProvider() {
        return bookDataProvider;
    }

    public void loadBookBlockDataById(int id) {
        if (!isInitialized()) {
            throw new RuntimeException("BookContentDataProvider.loadBookBlockDataById(): not initialized yet");
        }
        System.err.println( "!!! STARTING LOADING BOOK BLOCK DATA: " + id );
        BookBlockData data = new BookBlockData( id, indexesData.getBlockAttributeFlags( id ) );
        synchronized (blocksQueue) {
            // contains() compares with BookBlockData.equals, so an equal request already waiting
            // is not queued twice.
            if( ! blocksQueue.contains( data ) ) {
                System.err.println( "!!! PUTTING BOOK BLOCK DATA TO THE QUEUE: " + id );
                blocksQueue.addElement( data );
                // Wakes the loading thread if it is waiting on the empty queue.
                blocksQueue.notifyAll();
            }
        }
    }

    protected Object getUserDefinedValue(String propertyName) {
        if (PROPERTY_BOOK_CONTENT_DATA_PROVIDER.equals(propertyName)) {
            // Lets Kuix bindings reach this provider by property name.
            return this;
        } else if (PROPERTY_BOOK_TITLE.equals(propertyName)) {
            return bookDataProvider.getTitle();
        }
        return super.getUserDefinedValue(propertyName);
    }

    public int getLastValidBlockId() {
        if (isInitialized()) {
            return indexesData.getLasValidBlockId();
        }
        // Returns 0 before the index is loaded instead of throwing.
        return 0;
    }

    public void release() {
        // Stops the loading thread. It wakes from wait() and leaves its loop.
        blocksLoadingTask.cancel();
        System.gc();
    }

    public void setCurrentTopVisibleBlockId(int id) {
        bookDataProvider.setCurrentBlockId(id);
    }

    public int getCurrentTopVisibleBlockId() {
        return bookDataProvider.getCurrentBlockId();
    }

    public void setCurrentDescriptorOfTopYRenderingLayout(int id) {
        bookDataProvider.setCurrentRenderingLayoutTopY( id );
    }

    public int getCurrentDescriprorOfTopYRenderingLayout() {
        return bookDataProvider.getCurrentRenderingLayoutTopY();
    }

    public boolean isInitialized() {
        if (indexesData != null) {
            if (indexesData.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public boolean isBlockIdValid(int index) {
        if (!isInitialized()) {
            throw new RuntimeException("BookContentDataProvider. isBlockIdValid: not initialized");
        }

        return indexesData.isBlockIdValid(index);
    }


    public String getBookProgressString() {
        if (!isInitialized()) {
            throw new RuntimeException("BookContentDataProvider. isBlockIdValid: not initialized");
        }

        return progressText;
    }

    public int getBookProggress() {
        return bookProgress;
    }

    public void updateBookProgress(int blockId) {
        if (!isInitialized()) return;

        // Multiplies before dividing so the integer result is not truncated to 0. Example: blockId
        // 49 of 200 blocks gives 100*50/200 = 25; the last block gives 100.
        bookProgress = 100 * (blockId + 1) / indexesData.getIndexsCount();
        progressText = new StringBuffer().append(bookProgress).append("%").toString();
    };

    /**
     * A block stays queued until its handler is pushed, so this is false while a block is still
     * loading.
     */
    public boolean isAllBlockLoaded() {
        int cnt = 0;
        synchronized (blocksQueue) {
            cnt = blocksQueue.size();
        }
        if (cnt == 0) {
            return true;
        }
        return false;
    }
}
