package ru.dordaria.kuix.datamodel;

import org.kalmeo.kuix.core.model.DataProvider;

/**
 * Exposes the progress and message of an operation to Kuix bindings under the keys progress and
 * message, both as strings.
 */
public class OperationProgressDataProvider extends DataProvider
{
    /**
     * Прогресс выполнения операции
     */
    private String progress;
    /**
     * Сообщение о том, как проходит выполнение операции
     */
    private String message;

    /**
     * Конструктор
     * @param progress Начальное значение прогресса выполнения
     * @param message Сообщение о выполнении операции
     */
    public OperationProgressDataProvider(int progress, String message)
    {
        super();
        this.progress = String.valueOf(progress);
        this.message = message;
    }

    /**
     * Устанавливает новое значение прогресса
     * @param progress Прогресс
     */
    public void setProgress(int progress)
    {
        this.progress = String.valueOf(progress);
        // Only progress notifies bound widgets; message is fixed by the constructor.
        dispatchUpdateEvent("progress");
    }

    protected Object getUserDefinedValue(String key)
    {
        if ("progress".equals(key))
        {
            return this.progress;
        }
        else if ("message".equals(key))
        {
            return this.message;
        }

        // Any other key gives null.
        return null;
    }

}
