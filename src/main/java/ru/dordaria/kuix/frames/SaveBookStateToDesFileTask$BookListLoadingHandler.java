package ru.dordaria.kuix.frames;

import org.kalmeo.util.worker.WorkerTask;

/**
 * Обработчик завершения работы задачи, запускается в основном потоке
 */
class SaveBookStateToDesFileTask$BookListLoadingHandler implements WorkerTask{
	private final SaveBookStateToDesFileTask task;
	private Exception error;
	
	public SaveBookStateToDesFileTask$BookListLoadingHandler(SaveBookStateToDesFileTask bookListLoadTask, Exception error){
		task = bookListLoadTask;
		this.error = error;
	}
	
	/**
	 * Runs on the Worker and calls exactly one handler method. Returning true lets the Worker run
	 * it only once.
	 */
	public boolean run(){
		if (error==null) task.handler.bookSaveStateHandlerTaskSuccess();
		else task.handler.bookSaveStateHandlerTaskError(error);
		return true;
	}
}
