/*
 * Loads a book's block index and block texts on background threads and hands the results to a
 * listener on the Kuix Worker. The constructor starts a thread running BookBlocksLoadingTask,
 * which waits on blocksQueue until loadBookBlockDataById adds a block. startLoadIndexesData starts
 * a thread that reads the index file and then pushes a Worker task reporting success or the error
 * text. loadBookBlockDataById, isBlockIdValid and getBookProgressString throw until that index is
 * loaded, which isInitialized checks. The reading position and layout are stored on the
 * BookDataProvider, not here.
 */
package ru.dordaria.megaconverter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.kuix.frames.FileSecurityExceptionFrame;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.BufferedInputStream;
import ru.dordaria.utils.Utils;
import ru.dordaria.webcatalog.BookDataProvider;

public class BookContentDataProvider extends DataProvider {

    public static final String PROPERTY_BOOK_CONTENT_DATA_PROVIDER	= "book_content_data_provider";
    public static final String PROPERTY_BOOK_TITLE			= "title";

    private String progressText = "0%";
    private int bookProgress = 0;
    /**
     * Shared by callers of loadBookBlockDataById and the loading thread, and used as both the lock
     * and the wait/notify monitor; a block stays in it until its result task has been pushed, so
     * its size counts blocks still pending.
     */
    final Vector blocksQueue = new Vector();

    private BookBlocksLoadingTask blocksLoadingTask;
    BookContentDataProviderListener listener;
    /**
     * Starts as an empty, unloaded index so isInitialized is false, and is replaced only by a
     * BookIndexesData whose load returned normally.
     */
    BookIndexesData indexesData;
    BookDataProvider bookDataProvider;

    public void setListener(BookContentDataProviderListener listener) {
        this.listener = listener;
    }

    public BookContentDataProvider(BookDataProvider bookDataProvider, BookContentDataProviderListener listener) {
        this.bookDataProvider = bookDataProvider;
        this.listener = listener;
        // The loading thread starts before the index exists; it just waits, because the queue only
        // fills after loadBookBlockDataById passes its isInitialized check.
        blocksLoadingTask = new BookBlocksLoadingTask(this);
        indexesData = new BookIndexesData();

        // run() task
        new Thread(blocksLoadingTask).start();
    }

    public void startLoadIndexesData() {
        System.err.println( "!!! START LOADING INDEXES" );
        // Each call starts a new loader thread; the outcome reaches the listener later through the
        // Worker, not on return.
        new Thread(new BookIndexesLoader(this)).start();
    }

    public BookDataProvider getBookDataProvider() {
        return bookDataProvider;
    }

    public void loadBookBlockDataById(int id) {
        if (!isInitialized()) {
            throw new RuntimeException("BookContentDataProvider.loadBookBlockDataById(): not initialized yet");
        }
        System.err.println( "!!! STARTING LOADING BOOK BLOCK DATA: " + id );
        // The attribute flags are read from the index when the block is queued. The duplicate
        // check uses contains, which relies on BookBlockData's equals, so asking again for a block
        // still pending adds nothing.
        BookBlockData data = new BookBlockData( id, indexesData.getBlockAttributeFlags( id ) );
        synchronized (blocksQueue) {
            if( ! blocksQueue.contains( data ) ) {
                System.err.println( "!!! PUTTING BOOK BLOCK DATA TO THE QUEUE: " + id );
                blocksQueue.addElement( data );
                // Wakes the loading thread waiting on this same monitor.
                blocksQueue.notifyAll();
            }
        }
    }

    /**
     * Exposes the provider itself and the book title to Kuix bindings by property name; any other
     * name goes to the superclass.
     */
    protected Object getUserDefinedValue(String propertyName) {
        if (PROPERTY_BOOK_CONTENT_DATA_PROVIDER.equals(propertyName)) {
            return this;
        } else if (PROPERTY_BOOK_TITLE.equals(propertyName)) {
            return bookDataProvider.getTitle();
        }
        return super.getUserDefinedValue(propertyName);
    }

    public int getLastValidBlockId() {
        if (isInitialized()) {
            return indexesData.getLastValidBlockId();
        }
        // Before the index is loaded this gives 0, the same value a loaded one-block book gives.
        return 0;
    }

    /**
     * Stops the loading thread once it finishes its current block; blocks still in the queue are
     * left unread.
     */
    public void release() {
        blocksLoadingTask.cancel();
        System.gc();
    }

    public void setCurrentTopVisibleBlockId(int id) {
        // Position values pass straight through to the BookDataProvider, which holds them.
        bookDataProvider.setCurrentBlockId(id);
    }

    public int getCurrentTopVisibleBlockId() {
        return bookDataProvider.getCurrentBlockId();
    }

    public void setCurrentDescriptorOfTopYRenderingLayout(int descriptor) {
        bookDataProvider.setCurrentRenderingLayoutTopY( descriptor );
    }

    public int getCurrentDescriptorOfTopYRenderingLayout() {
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

    public int getBookProgress() {
        return bookProgress;
    }

    public void updateBookProgress(int blockId) {
        if (!isInitialized()) return;

        // The given block counts as read: with 40 blocks and blockId 9, 100 * 10 / 40 = 25, giving
        // "25%". Multiplying before dividing keeps integer division from losing the fraction
        // early.
        bookProgress = 100 * (blockId + 1) / indexesData.getIndexesCount();
        progressText = new StringBuffer().append(bookProgress).append("%").toString();
    };

    /**
     * True when no block is waiting or being read, since a block leaves the queue only after its
     * handler task is pushed.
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

    /**
     * Initialize provider data ( load block table of contents)
     */
    static class BookIndexesLoader implements Runnable {

        private final BookContentDataProvider provider;

        BookIndexesLoader(BookContentDataProvider provider) {
            this.provider = provider;
        }

        public void run() {

            String indexesDataFileName = LocalCatalog.getBookIndexFileSystemPath(provider.getBookDataProvider().getId(),
                    provider.getBookDataProvider().isImported());
            System.err.println( "!!! INDEXES FILE NAME IS " + indexesDataFileName );
            // A fresh index is loaded and given to the provider only if load returns, so a failed
            // load leaves the provider's existing index in place.
            BookIndexesData indexesData = new BookIndexesData();
            String errorMessage = null;

            try {
                indexesData.load( indexesDataFileName );
                provider.indexesData = indexesData;
                System.err.println( "!!! INDEXES LOADED SUCCESSFULLY" );

            } catch (Exception e) {
                if (e instanceof SecurityException) {
                    // A SecurityException shows the file-permission frame and returns without
                    // pushing a handler, so the listener gets neither success nor error.
                    Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
                    return;
                } else {
                    // An exception without a message is named by its class, so it is still an error.
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                    System.err.println( "!!! INDEXES LOADED WITH A ERRROR: " + errorMessage );
                }
            }

            // Reporting goes through the Worker so the listener runs there rather than on this
            // thread.
            Worker.instance.pushTask(new BookIndexesLoaderHandler(provider, errorMessage));

        }
    }

    /**
     * Initialize provider data callback
     */
    static class BookIndexesLoaderHandler implements WorkerTask {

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

    /**
     * Loading blocks queue processing ( load and put to the worker queue )
     */
    static class BookBlocksLoadingTask implements Runnable {

        private boolean running;

        final BookContentDataProvider provider;

        BookBlocksLoadingTask(BookContentDataProvider provider) {
            this.provider = provider;
            this.running = true;
        }

        public void cancel() {
            this.running = false;
            synchronized (provider.blocksQueue) {
                provider.blocksQueue.notifyAll();
            }
        }

        public void run() {
            final Vector queue = provider.blocksQueue;
            // After a wakeup the loop goes back to its top, so a cancel or a newly queued block is
            // re-checked before anything is read.
            while (running) {
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                            continue;
                        } catch (InterruptedException ie) {
                        }
                    }
                }
                BookBlockData blockData = (BookBlockData) queue.elementAt(0);

                try{
                    System.err.println( "!!! BOOK BLOCK LOADING QUEUE: LODING BLOCK: " + blockData.getId() );
                    // The byte offset comes from the index, so indexesData must be loaded before
                    // any block is queued.
                    blockData.setTextData(loadBlockText(provider.indexesData.getBlockOffset(blockData.getId())) );

                } catch (Exception e) {
                    // A SecurityException shows the permission frame and stops the loop; other
                    // errors are alerted. In both cases the block is still handed to the listener,
                    // without its text set.
                    if (e instanceof SecurityException) {
                        Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
                        cancel();
                    } else {
                        Kuix.alert(e);
                    }
                }

                Worker.instance.pushTask(new BookBlocksLoaderHandler(this, blockData));
                // Removal comes after the push so the block still counts as pending while its
                // handler is queued.
                queue.removeElement(blockData);
            }
        }

        /**
         * Opens the data file for each block, moves to the byte offset and reads one string in
         * DataInputStream's UTF format: a two-byte length, then modified UTF-8 bytes.
         */
        private String loadBlockText(int offset) throws IOException {
            FileConnection fc = null;
            DataInputStream dis = null;
            int currentOffset = 0;

            try {
                fc = (FileConnection) Connector.open(LocalCatalog.getBookDataFileSystemPath(provider.getBookDataProvider().getId(),
                    provider.getBookDataProvider().isImported()), Connector.READ);
                // If no exception is thrown, then the URI is valid, but the file may or may not exist.

                if (!fc.exists()) {
                    throw new IOException( "BookContentDataProvider.BookBlocksLoadingTask.loadBookBlockDataTextFromDataFile(): data file not found: "
                        + LocalCatalog.getBookDataFileSystemPath(provider.getBookDataProvider().getId(), provider.getBookDataProvider().isImported()) );
                }

                dis = new DataInputStream(new BufferedInputStream(fc.openDataInputStream()));

                // skip() may skip fewer bytes than asked, so it repeats until the offset is reached. It
                // skips nothing at the end of the file; a byte read then tells the end apart.
                while (currentOffset < offset) {
                    long skipped = dis.skip(offset - currentOffset);
                    if (skipped <= 0 && dis.read() < 0) {
                        throw new EOFException( "BookContentDataProvider.BookBlocksLoadingTask.loadBookBlockDataTextFromDataFile(): block offset past the end of the data file: " + offset );
                    }
                    // A byte read counts as one step: for offset 100, skip may return 64, then 0
                    // with a byte read, then 35, reaching 100.
                    currentOffset += skipped > 0 ? skipped : 1;
                }

                return dis.readUTF();
            } finally {
                // Both are closed on every path, including the not-found throw.
                Utils.closeFileConnection(fc);
                Utils.closeInputStream(dis);
            }
        }

        /**
         * Runs on the Worker to hand one loaded block to the provider's listener.
         */
        static class BookBlocksLoaderHandler implements WorkerTask {

            private BookBlockData blockData;
            private final BookBlocksLoadingTask task;

            public BookBlocksLoaderHandler(BookBlocksLoadingTask task, BookBlockData data) {
                this.task = task;
                this.blockData = data;
            }

            public boolean run() {
                if (blockData != null) {
                    task.provider.listener.handleBookBlockLoaded( blockData );
                }
                return true;
            }
        }
    }
}
