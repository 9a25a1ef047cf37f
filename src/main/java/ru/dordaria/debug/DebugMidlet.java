package ru.dordaria.debug;

import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.widget.Desktop;

import ru.dordaria.megaconverter.MegaConverter;
import ru.dordaria.megaconverter.MegaConverterHandler;

/**
 * Test MIDlet that runs one MegaConverter job after Kuix starts and logs each callback to stderr;
 * it sets no styles and shows no desktop content.
 */
public class DebugMidlet extends KuixMIDlet implements MegaConverterHandler
{
    /**
     * The style to init
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#initDesktopStyles()
     */
    public void initDesktopStyles()
    {

    }

    /**
     * The content to init
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#initDesktopContent(org.kalmeo.kuix.widget.Desktop)
     */
    public void initDesktopContent(Desktop desktop)
    {

    }

    /**
     * Called when the KUIX framework is started
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#onStarted()
     */
    public void onStarted()
    {
        // code that should be run after Kuix framework initialization
        MegaConverter converter = new MegaConverter(this, "file:///E/3", 3);
        // Runs once, after Kuix initialisation, because onStarted is called only after the desktop
        // is ready; the path and the 3 are passed on unchanged.
        converter.execute();
    }

    public void megaConverterOperationSuccess(int bookId)
    {
        // конвертер успешно завершил работу
        System.err.println("Converter operation success");
    }

    public void megaConverterOperationError(Exception ex)
    {
        // произошла ошибка конвертера
        System.err.println("Converter operation error. Error message: " + ex.toString());
    }

    /**
     * Printed with a percent sign, matching the 0..100 range noted below.
     */
    public void megaConverterOperationProgress(int progress)
    {
        // Возвращает прогресс выполнения операции [0..100]
        System.err.println("Converter operation progress: " + progress + "%");                   
    }
}
