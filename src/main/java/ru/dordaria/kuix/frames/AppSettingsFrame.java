/*
 * Runs the application settings screen and routes its widget messages into an
 * AppSettingsDataProvider. onAdded creates the provider, loads the screen bound to it and finds
 * the preview text area. Each change message passes its single String parameter to the matching
 * setter, and font, color and rotation changes also restyle the preview. The save message persists
 * the edits through the provider before leaving, while the return message leaves without saving.
 * Leaving removes this frame and pushes either the book renderer for the stored book content or a
 * new main frame.
 */
package ru.dordaria.kuix.frames;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.Choice;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.TextArea;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.frame.Frame;

import ru.dordaria.megaconverter.BookContentDataProvider;

/**
 * фрейм с настройками приложения
 */
public class AppSettingsFrame implements Frame
{

    private AppSettingsDataProvider settingsProvider;

    /**
     * When this is set, leaving the screen reopens the book renderer with this content; when it is
     * null, leaving opens a new main frame.
     */
    private BookContentDataProvider bookContentProvider;

    private TextArea exampleArea;

    void setBookContentDataProvider(BookContentDataProvider bookContentProvider)
    {
        this.bookContentProvider = bookContentProvider;
    }

    public boolean onMessage(Object source, Object[] params)
    {
        // Focus messages restyle the focused Choice's parent container and the parent's child
        // widget named label, so the parent must contain such a widget. Every handled message
        // returns false, which ends propagation in the Kuix frame handler, while an unknown source
        // falls through to return true.
        if ("onfocus".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof Choice)
            {
                Widget widget = (Widget) params[0];
                widget.parent.setStyleClass("containerselected");
                Widget label = widget.parent.getWidget("label");
                label.setStyleClass("settingslabelselected");
            }
            return false;
        }
        else if ("onlostfocus".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof Choice)
            {
                Widget widget = (Widget) params[0];
                widget.parent.setStyleClass("containerunselected");
                Widget label = widget.parent.getWidget("label");
                label.setStyleClass("settingslabelunselected");
            }
            return false;
        }
        else if ("onshowloadingchanged".equals(source))
        {
            // Each change handler ignores the message unless it carries exactly one String, so a
            // missing or wrong parameter changes nothing.
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setShowLoadingIndicator((String) params[0]);
            }            
            return false;
        }
        else if ("onaskclosebook".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setAskCloseBook((String) params[0]);
            }
            return false;
        }
        else if ("onaskexitchanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setAskExit((String) params[0]);
            }
            return false;
        }
        else if ("onopenlastbookchanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setOpenLastBookAtStartup((String) params[0]);
            }
            return false;
        }
        else if ("interlinechanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setInterline((String) params[0]);
            }
            return false;
        }
        else if ("lighttimeoutchanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setLightTimeoutValue((String) params[0]);
            }
            return false;
        }
        else if ("lightbrightnesschanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setLightBrightnessValue((String) params[0]);
            }
            return false;
        }
        else if ("backgroundcolorchanged".equals(source))
        {
            // Only the appearance settings (background and text color, rotation, font style and
            // font size) refresh the preview; the other settings have no visible example.
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setBackgroundColor((String) params[0]);
                refreshExample();
            }
            return false;
        }
        else if ("textcolorchanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setTextColor((String) params[0]);
                refreshExample();
            }
            return false;
        }
        else if ("rotatemodechanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setRotationMode((String) params[0]);
                refreshExample();
            }
            return false;
        }
        else if ("fontstylechanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setFontStyle((String) params[0]);
                refreshExample();
            }
            return false;
        }
        else if ("fontsizechanged".equals(source))
        {
            if (params != null && params.length == 1 && params[0] instanceof String)
            {
                this.settingsProvider.setFontSize((String) params[0]);
                refreshExample();
            }
            return false;
        }
        else if ("save".equals(source))
        {
            // Persists before leaving, because returnToPrevious drops this frame and, with it, the
            // provider holding the edits.
            settingsProvider.saveChanges();
            returnToPrevious();
            return false;
        }
        else if ("return".equals(source))
        {
            // Leaves without saving: the edited values are lost with the provider, and
            // AppGlobalSettings keeps its stored values.
            returnToPrevious();
            return false;
        }
        return true;
    }

    private void returnToPrevious()
    {
        // Both branches remove this frame first and then push a new frame; the book renderer
        // receives the same content provider, and MainFrame is built with false.
        if (bookContentProvider != null)
        {
            Kuix.getFrameHandler().removeFrame(this);
            Kuix.getFrameHandler().pushFrame(new BookRendererFrame(bookContentProvider));
        }
        else
        {
            Kuix.getFrameHandler().removeFrame(this);
            Kuix.getFrameHandler().pushFrame(new MainFrame(false));
        }
    }

    /**
     * Builds a Kuix author style string from the provider's current values. For example, text
     * 000000, background ffffff, medium size and plain style give
     * color:#000000;bg-color:#ffffff;font-size:medium;font-style:normal;margin:5 10 10 10. Calling
     * the protected getUserDefinedValue works because this class is in the provider's package.
     */
    private void refreshExample()
    {
        if (this.exampleArea != null)
        {
            exampleArea.parseAuthorStyle("color:#" + settingsProvider.getUserDefinedValue("textcolor")
                    + ";" + "bg-color:#" + settingsProvider.getUserDefinedValue("backgroundcolor") + ";" + "font-size:"
                    + settingsProvider.getUserDefinedValue("fontsize") + ";" + "font-style:"
                    + settingsProvider.getUserDefinedValue("fontstylekuix") + ";" + "margin:" + "5 10 10 10");
            // Clears the cached style so the newly parsed author style is applied instead of the
            // previous one.
            this.exampleArea.clearCachedStyle(true);
        }
    }

    /**
     * Must run before any change message arrives, because every handler dereferences
     * settingsProvider. A new provider is created on each add, so the screen starts from the
     * stored settings.
     */
    public void onAdded()
    {
        // create data provider
        this.settingsProvider = new AppSettingsDataProvider();
        // load screen
        Screen screen = Kuix.loadScreen("app_settings_new.xml", this.settingsProvider);
        screen.setCurrent();
        // The cast assumes the widget with id example in app_settings_new.xml is a TextArea. If
        // the lookup returns null, the field stays null and refreshExample does nothing.
        this.exampleArea = (TextArea) screen.getWidget("example");
    }

    public void onRemoved()
    {

    }
}
