package ru.dordaria.kuix;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixConverter;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.widget.Desktop;
import org.kalmeo.kuix.widget.Widget;

import ru.dordaria.kuix.frames.FileSecurityExceptionFrame;
import ru.dordaria.kuix.frames.MainFrame;
import ru.dordaria.kuix.widgets.BookRendererWidget;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.main.Version;
import ru.dordaria.utils.kuix.scrollablealert.ScrollableAlertUtils;

/**
 * Main MIDlet: registers the custom widget tag, loads settings, makes sure the local catalog
 * exists on some card name, then shows the main frame.
 */
public class Dordaria extends KuixMIDlet
{
    protected KuixConverter createNewConverterInstance()
    {
        // Lets screen XML use the book_renderer_widget tag; every other tag goes to the default
        // Kuix conversion.
        return new KuixConverter()
        {
            public Widget convertWidgetTag(String widgetTag)
            {
                if ("book_renderer_widget".equals(widgetTag))
                {
                    return new BookRendererWidget();
                }
                return super.convertWidgetTag(widgetTag);
            }
        };
    }

    /**
     * Init the style
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#initDesktopStyles()
     */
    public void initDesktopStyles()
    {
        // all states are in a css
        Kuix.loadCss("style.css");
    }

    /**
     * Init content of the desktop
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#initDesktopContent(org.kalmeo.kuix.widget.Desktop)
     */
    public void initDesktopContent(Desktop desktop)
    {
        // initialize main info about version of the app
        try
        {
            // Errors are swallowed so startup goes on with the settings already in memory; the
            // GUID check below runs either way.
            Version.init();
            AppGlobalSettings.loadSettings();
        }
        catch (Exception e)
        {
        }
        String appGuid = AppGlobalSettings.getAppGuid();
        // A null or empty GUID means none was stored; one is generated and saved once, so later
        // starts reuse it.
        if (appGuid == null || appGuid.length() == 0)
        {
            // should generate guid now and save
            appGuid = AppGlobalSettings.generateGuid();
            AppGlobalSettings.setAppGuid(appGuid);
            AppGlobalSettings.saveSettings();
        }
        // show '?' option menu tip?
        if (AppGlobalSettings.getFirstStart())
        {
            // The option-menu tip is switched on only on the first start; the flag is cleared just
            // below so this happens once.
            AppGlobalSettings.setShowTipBookRendererOptionMenu(true);
        }
        // set first start to false
        AppGlobalSettings.setFirstStart(false);
        // Saved every time, so the cleared first-start flag is persisted even when the GUID branch
        // did not save.
        AppGlobalSettings.saveSettings();
        
        // SD card can be with different names. try find files using popular major variants
        try
        {
            // STEP 1. check default
            if (LocalCatalog.doesLocalCatalogExist() == false)
            {
                // Each step tries to create the catalog under the current card name, and the next
                // step checks again, so later steps do nothing once one succeeds. The first step
                // uses whatever name is already saved.
                LocalCatalog.createLocalCatalog();
            }
            // STEP 2. check E-drive
            if (LocalCatalog.doesLocalCatalogExist() == false)
            {
                // The name is saved before creating, so the next start begins with the name that
                // worked; if all steps fail, Card stays saved.
                AppGlobalSettings.setSdCardName("E");
                AppGlobalSettings.saveSettings();
                LocalCatalog.createLocalCatalog();
            }
            // STEP 3. check "Card" name
            if (LocalCatalog.doesLocalCatalogExist() == false)
            {
                AppGlobalSettings.setSdCardName("Card");
                AppGlobalSettings.saveSettings();
                LocalCatalog.createLocalCatalog();
            }
            // Pushed before the alerts so they show over the main frame. A SecurityException from
            // the catalog steps skips this and pushes FileSecurityExceptionFrame instead.
            Kuix.getFrameHandler().pushFrame(new MainFrame(AppGlobalSettings.getOpenLastBookAtStartup()));
            
            if (LocalCatalog.doesLocalCatalogExist() == false)
            {
                // notify user that it can not create local catalog
                Kuix.alert("Не удалось создать служебные файлы программы на флэш карте. Возможно флэш карта не установлена. Установите флэш карту. Без нее корректная работа программы не возможна.",
                        8);
            }
            else {
                //нам нужно проверить установлено ли разрешение на работу с файлами
                int permissionRead = checkPermission("javax.microedition.io.Connector.file.read");
                int permissionWrite = checkPermission("javax.microedition.io.Connector.file.write");

                // MIDP checkPermission gives 1 only when allowed; 0 (denied) and -1 (user will be
                // asked) both show the instructions.
                if (permissionRead != 1 || permissionWrite != 1) {
                    ScrollableAlertUtils.showAlert(
                            "Для корректной работы программы вам нужно разрешить работу с файлами. Для большинства телефонов настроить доступ вы можете в меню," +
                                    " установив курсор на приложении и нажав Функции -> Доступ приложения-> Доступ к данным -> Чтение данных, а так же Изменение данных -> Разрешить. " +
                                    "Подробные инструкции вы можете найти на сайте ebookreader.example");
                }
            }

        }
        catch (SecurityException e)
        {
            // it does not have permission to create file. create frame and show proper alert info
            Kuix.getFrameHandler().pushFrame(new FileSecurityExceptionFrame());
        }
    }

    /**
     * Called when the KUIX framework is started
     * 
     * @see org.kalmeo.kuix.core.KuixMIDlet#onStarted()
     */
    protected void onStarted()
    {
        super.onStarted();
    }

    /**
     * Return the message to display untill initialization is complete
     * 
     * @return null | message
     * @see org.kalmeo.kuix.core.KuixMIDlet#getInitializationMessage()
     */
    public String getInitializationMessage()
    {
        // No text is shown while loading; only the logo below.
        return null;
    }

    /**
     * Return the image ressource to display untill initialization is complete
     * 
     * @return null | ressource
     * @see org.kalmeo.kuix.core.KuixMIDlet#getInitializationImageFile()
     */
    public String getInitializationImageFile()
    {
        return "/img/dordaria_logo.png";
    }

}
