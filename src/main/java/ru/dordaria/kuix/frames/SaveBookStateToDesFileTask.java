package ru.dordaria.kuix.frames;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.Utils;
import ru.dordaria.webcatalog.BookDataProvider;

/**
 * Задача по выгрузке описания книги в файл
 * Выгружаем в файл данные, необходимые для создания BookDataProvider
 */
public class SaveBookStateToDesFileTask implements Runnable {

	private BookDataProvider bookProvider;
	SaveBookStateToDesFileTaskHandler handler;

	/**
	 * Конструктор
	 * @param book - {@link BookDataProvider} с данными, которые надо выгрузить в файл описания
	 * @param handler - {@link SaveBookStateToDesFileTaskHandler} обработчик событий задачи
	 */
	public SaveBookStateToDesFileTask (final BookDataProvider book, SaveBookStateToDesFileTaskHandler handler) {
		bookProvider = book;
		this.handler = handler;
	}

	/**
	 * Запускает задачу в отдельном потоке
	 */
	public void execute() {
		// asynchronous execution
		new Thread(this).start();
	}

	/**
	 * Основной код
	 */
	public void run() {
		FileConnection fileConnection = null;
		DataOutputStream out = null;
		try {
			// The description file is always rewritten from scratch, deleted if present and then
			// recreated.
			String filePath = LocalCatalog.getBookDescriptionFileSystemPath(bookProvider.getId(), bookProvider.isImported());
			fileConnection = (FileConnection) Connector.open(filePath, Connector.READ_WRITE);
			if (fileConnection.exists()) {
				fileConnection.delete();
			}
			fileConnection.create();

			out = fileConnection.openDataOutputStream();
			// The field order and types are the file format, and a reader must read them in the
			// same order. writeUTF throws on a null title or author, or on one longer than 65535
			// encoded bytes, which sends the task to the error path.
			out.writeInt(bookProvider.getId());
			out.writeUTF(bookProvider.getTitle());
			out.writeUTF(bookProvider.getAuthor());
			out.writeInt(bookProvider.getSize());
			out.writeInt(bookProvider.getRating());
			out.writeInt(bookProvider.getCurrentBlockId());
			out.writeInt(bookProvider.getCurrentRenderingLayoutTopY());
			out.writeBoolean(bookProvider.isImported());
			out.close();
			
			fileConnection.close();

			// The result is reported on the Worker rather than on this thread. A null error means
			// success.
			Worker.instance.pushTask(new CompleteHandler(this, null));

		} catch (Exception e) {
			Utils.closeOutputStreamIgnoreException(out);
			Utils.closeFileConnectionIgnoreException(fileConnection);
			// Any failure, including a file access denial, is reported to the handler with the
			// exception.
			Worker.instance.pushTask(new CompleteHandler(this, e));
		}
	}

	/**
	 * Обработчик завершения работы задачи, запускается в основном потоке
	 */
	static class CompleteHandler implements WorkerTask{
		private final SaveBookStateToDesFileTask task;
		private Exception error;
	
		public CompleteHandler(SaveBookStateToDesFileTask task, Exception error){
			this.task = task;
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
}
