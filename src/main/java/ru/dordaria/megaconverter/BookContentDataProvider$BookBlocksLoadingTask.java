package ru.dordaria.megaconverter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.util.worker.Worker;

import ru.dordaria.kuix.frames.FileSecurityExceptionFrame;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.BufferedInputStream;
import ru.dordaria.utils.Utils;

/**
 * Loading blocks queue processing ( load and put to the worker queue )
 */
class BookBlocksLoadingTask implements Runnable {

    /**
     * Cleared by cancel(). The loop checks it again after every wake-up.
     */
    private boolean running;

    final BookContentDataProvider provider;

    BookBlocksLoadingTask(BookContentDataProvider provider) {
        this.provider = provider;
        this.running = true;
    }

    public void cancel() {
        this.running = false;
        // notifyAll() needs the queue's monitor. It wakes a waiting loader so it sees running is
        // false and exits.
        synchronized (provider.blocksQueue) {
            provider.blocksQueue.notifyAll();
        }
    }

    public void run() {
        final Vector queue = provider.blocksQueue;
        while (running) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait();
                        // After a wake-up the loop restarts, so running and emptiness are both
                        // checked again.
                        continue;
                    } catch (InterruptedException ie) {
                    }
                }
            }
            // The head stays in the queue while it loads, so a repeat request for it is not added
            // and isAllBlockLoaded() stays false.
            BookBlockData blockData = (BookBlockData) queue.elementAt(0);

            try{
                System.err.println( "!!! BOOK BLOCK LOADING QUEUE: LODING BLOCK: " + blockData.getId() );
                blockData.setTextData(loadBlockText(provider.indexesData.getBlockOffset(blockData.getId())) );

            } catch (Exception e) {
                // Denied file access shows a frame and stops the loader. Other errors are alerted,
                // and the block is still handed to the listener.
                if (e instanceof SecurityException) {
                    Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
                    cancel();
                } else {
                    Kuix.alert(e);
                }
            }

            Worker.instance.pushTask(new BookBlocksLoaderHandler(this, blockData));
            queue.removeElement(blockData);
        }
    }

    /**
     * Reads the single UTF string that starts at the given byte offset of the book data file.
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
                currentOffset += skipped > 0 ? skipped : 1;
            }

            return dis.readUTF();
        } finally {
            Utils.closeFileConnection(fc);
            Utils.closeInputStream(dis);
        }
    }
}
