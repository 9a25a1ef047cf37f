package ru.dordaria.kuix.frames;

/**
 * Интерфейс обработчика событий задачи
 *
 */
public interface SaveBookStateToDesFileTaskHandler {
	// задача успешно завершена
	public void bookSaveStateHandlerTaskSuccess();
	// задача завершена с ошибкой
	public void bookSaveStateHandlerTaskError(Exception e);
}
