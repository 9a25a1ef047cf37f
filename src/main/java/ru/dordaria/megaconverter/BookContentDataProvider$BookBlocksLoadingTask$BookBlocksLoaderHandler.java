package ru.dordaria.megaconverter;

import org.kalmeo.util.worker.WorkerTask;

class BookBlocksLoaderHandler implements WorkerTask {

    private BookBlockData blockData;
    private final BookBlocksLoadingTask task;

    public BookBlocksLoaderHandler(BookBlocksLoadingTask task, BookBlockData data) {
        this.task = task;
        this.blockData = data;
    }

    /**
     * Runs on the Worker thread and passes the block to the listener. A null block is skipped.
     */
    public boolean run() {
        if (blockData != null) {
            task.provider.listener.handleBookBlockLoaded( blockData );
        }
        return true;
    }
}
