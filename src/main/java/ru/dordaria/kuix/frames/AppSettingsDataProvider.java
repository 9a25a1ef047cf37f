/*
 * Holds an editable copy of the reader's display and behaviour settings for a Kuix settings
 * screen. The constructor copies each value from AppGlobalSettings. getUserDefinedValue renders
 * the values as the strings the screen binds to, and the string setters parse the screen's choices
 * back into stored int or boolean form. Nothing reaches AppGlobalSettings until saveChanges copies
 * every field back and persists it, so discarding the provider discards the edits. Most setters
 * dispatch an update event for their key; the font size, font style and rotation setters do not.
 */
package ru.dordaria.kuix.frames;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;

import org.kalmeo.kuix.core.model.DataProvider;

import ru.dordaria.main.AppGlobalSettings;

public class AppSettingsDataProvider extends DataProvider
{
    /**
     * Working copies of the settings, kept in the raw form AppGlobalSettings uses (Font constants,
     * Sprite transforms, int colors); only getUserDefinedValue turns them into strings.
     */
    private int fontSize;

    private int fontStyle;

    /**
     * Stores a Sprite transform constant such as Sprite.TRANS_ROT90, not an angle in degrees;
     * setRotationMode and the rotationmode key translate between the two.
     */
    private int rotationMode;

    private int textColor;

    private int backgroundColor;

    private int backlightTimeout;

    private int backlightBrightness;
    
    private int interline;
    
    private boolean openLastBookAtStartup;
    
    private boolean askExit;

    private boolean askCloseBook;    

    private boolean showLoadingIndicator;    

    /**
     * Reads every field once from AppGlobalSettings, so a provider that already exists does not
     * pick up later changes to the global settings.
     */
    public AppSettingsDataProvider()
    {
        this.fontSize = AppGlobalSettings.getParagraphFontSize();
        this.fontStyle = AppGlobalSettings.getParagraphFontStyle();
        this.rotationMode = AppGlobalSettings.getRotateMode();
        this.textColor = AppGlobalSettings.getTextColor();
        this.backgroundColor = AppGlobalSettings.getBackgroundColor();
        this.backlightTimeout = AppGlobalSettings.getBacklightTimeout();
        this.backlightBrightness = AppGlobalSettings.getBacklightBrightness();
        this.interline = AppGlobalSettings.getInterline();
        this.openLastBookAtStartup = AppGlobalSettings.getOpenLastBookAtStartup();
        this.askExit = AppGlobalSettings.getAskExit();
        this.askCloseBook = AppGlobalSettings.getAskCloseBook();
        this.showLoadingIndicator = AppGlobalSettings.getShowLoadingIndicator();
    }

    // Already strings
    protected Object getUserDefinedValue(String key)
    {
        // Keys are matched exactly and case-sensitively, and an unknown key returns null. For
        // example, a fontSize of Font.SIZE_LARGE reads back as large, and any size outside the
        // three Font constants reads back as medium.
        if ("fontsize".equals(key))
        {
            switch (fontSize) {
                case Font.SIZE_SMALL: return "small";
                case Font.SIZE_MEDIUM: return "medium";
                case Font.SIZE_LARGE: return "large";
                default:return "medium";
            }
        }
        else if ("fontstyle".equals(key))
        {
            // Only plain and bold are named here; a combined style such as bold plus italic reads
            // back as normal.
            switch (fontStyle) {
                case Font.STYLE_BOLD: return "bold";
                case Font.STYLE_PLAIN: return "normal";
                default: return "normal";
            }
        }
        else if ("rotationmode".equals(key))
        {
            // Example: after setRotationMode("180") the field holds Sprite.TRANS_ROT180 and this
            // returns 180; an unrecognised transform reads back as 0.
            switch (rotationMode) {
                case Sprite.TRANS_NONE: return "0";
                case Sprite.TRANS_ROT90: return "90";
                case Sprite.TRANS_ROT180: return "180";
                case Sprite.TRANS_ROT270: return "270";
                default: return "0";
            }
        }
        else if ("textcolor".equals(key))
        {
            return colorToHexString(textColor);
        }
        else if ("backgroundcolor".equals(key))
        {
            return colorToHexString(backgroundColor);
        }
        else if ("fontstylekuix".equals(key))
        {
            // Unlike the fontstyle key, this key has no default: a style other than bold or plain
            // falls through to the final return null.
            if (fontStyle == Font.STYLE_BOLD)
            {
                return "bold";
            }
            else if (fontStyle == Font.STYLE_PLAIN)
            {
                return "normal";
            }
        }
        else if ("lighttimeout".equals(key))
        {
            // Numeric settings are rendered with String.valueOf, the inverse of Integer.parseInt
            // in the matching setters, so a stored 30 reads back as "30".
            return String.valueOf(backlightTimeout);
        }
        else if ("lightbrightness".equals(key))
        {
            return String.valueOf(backlightBrightness);
        }
        else if ("interline".equals(key))
        {
            return String.valueOf(interline);
        }
        else if ("openlastbook".equals(key))
        {
            return booleanToString(openLastBookAtStartup);
        }
        else if ("askexit".equals(key))
        {
            return booleanToString(askExit);
        }
        else if ("askclosebook".equals(key))
        {
            return booleanToString(askCloseBook);
        }
        else if ("showloading".equals(key))
        {
            return booleanToString(showLoadingIndicator);
        }

        return null;
    }

    private static final String booleanToString(boolean value)
    {
        return value ? "true" : "false";
    }

    /**
     * Only the exact lowercase string true maps to true; null, TRUE or any other text gives false.
     */
    private static final boolean stringToBoolean(String value)
    {
        return "true".equals(value) ? true : false;
    }

    /**
     * Recognises only the two lowercase hex strings that colorToHexString produces, and any other
     * string yields 0. The argument must not be null, because equals is called on it.
     */
    private static int hexStringToColor(String hexString)
    {
        if (hexString.equals("000000"))
        {
            return AppGlobalSettings.COLOR_000000;
        }
        else if (hexString.equals("ffffff"))
        {
            return AppGlobalSettings.COLOR_ffffff;
        }
        return 0;
    }

    /**
     * Any value other than normal or bold, including null, yields Font.STYLE_PLAIN.
     */
    public int getFontStyleByValue(String fontStyleValue)
    {
        if ("normal".equals(fontStyleValue))
        {
            return Font.STYLE_PLAIN;
        }
        else if ("bold".equals(fontStyleValue))
        {
            return Font.STYLE_BOLD;
        }
        return Font.STYLE_PLAIN;
    }

    /**
     * Inverse of hexStringToColor: COLOR_000000 gives 000000, COLOR_ffffff gives ffffff, any other
     * color gives null.
     */
    private static Object colorToHexString(int color)
    {
        if (color == AppGlobalSettings.COLOR_000000)
        {
            return "000000";
        }
        else if (color == AppGlobalSettings.COLOR_ffffff)
        {
            return "ffffff";
        }
        return null;
    }

    /**
     * Starts from Font.SIZE_MEDIUM, so an unknown or null string such as huge sets the size to
     * medium rather than keeping the previous value. No update event is dispatched; the settings
     * frame refreshes its preview itself.
     */
    public void setFontSize(String fontSizeString)
    {
        int newFontSize = Font.SIZE_MEDIUM;
        if ("small".equals(fontSizeString))
        {
            newFontSize = Font.SIZE_SMALL;
        }
        else if ("medium".equals(fontSizeString))
        {
            newFontSize = Font.SIZE_MEDIUM;
        }
        else if ("large".equals(fontSizeString))
        {
            newFontSize = Font.SIZE_LARGE;
        }
        this.fontSize = newFontSize;
    }

    public void setFontStyle(String fontStyleValue)
    {
        this.fontStyle = getFontStyleByValue(fontStyleValue);
    }

    /**
     * Maps degree strings back to Sprite transforms. Anything other than 0, 90, 180 or 270 resets
     * the mode to Sprite.TRANS_NONE, and no update event is dispatched.
     */
    public void setRotationMode(String rotationModeValue)
    {
        int newRotationMode = Sprite.TRANS_NONE;
        if ("0".equals(rotationModeValue))
        {
            newRotationMode = Sprite.TRANS_NONE;
        }
        else if ("90".equals(rotationModeValue))
        {
            newRotationMode = Sprite.TRANS_ROT90;
        }
        else if ("180".equals(rotationModeValue))
        {
            newRotationMode = Sprite.TRANS_ROT180;
        }
        else if ("270".equals(rotationModeValue))
        {
            newRotationMode = Sprite.TRANS_ROT270;
        }
        this.rotationMode = newRotationMode;
    }

    public void setTextColor(String textColorValue)
    {
        // Example: textColorValue ffffff stores AppGlobalSettings.COLOR_ffffff, after which the
        // textcolor key reads back as ffffff; the update event lets bound widgets re-read that
        // key.
        this.textColor = hexStringToColor(textColorValue);
        dispatchUpdateEvent("textcolor");
    }

    public void setBackgroundColor(String backgroundColorValue)
    {
        this.backgroundColor = hexStringToColor(backgroundColorValue);
        dispatchUpdateEvent("backgroundcolor");
    }

    public void setLightTimeoutValue(String lightTimeoutValue)
    {
        // Integer.parseInt throws NumberFormatException for non-numeric text; in that case the
        // field keeps its old value and no event is sent.
        this.backlightTimeout = Integer.parseInt(lightTimeoutValue);
        dispatchUpdateEvent("lighttimeout");
    }

    public void setLightBrightnessValue(String lightBrightnessValue)
    {
        this.backlightBrightness = Integer.parseInt(lightBrightnessValue);
        dispatchUpdateEvent("lightbrightness");
    }
    
    public void setInterline(String interlineValue)
    {
        this.interline = Integer.parseInt(interlineValue);
        dispatchUpdateEvent("interline");
    }
    
    public void setOpenLastBookAtStartup(String openLastBookAtStartupValue)
    {
        this.openLastBookAtStartup = stringToBoolean(openLastBookAtStartupValue);
        dispatchUpdateEvent("openlastbook");
    }

    public void setAskExit(String askExitValue)
    {
        this.askExit = stringToBoolean(askExitValue);
        dispatchUpdateEvent("askexit");
    }

    public void setAskCloseBook(String askCloseBookValue)
    {
        this.askCloseBook = stringToBoolean(askCloseBookValue);
        dispatchUpdateEvent("askclosebook");
    }

    public void setShowLoadingIndicator(String showLoadingIndicatorValue)
    {
        this.showLoadingIndicator = stringToBoolean(showLoadingIndicatorValue);
        dispatchUpdateEvent("showloading");
    }

    /**
     * Copies every working field into AppGlobalSettings, including those whose setters dispatch no
     * event, then persists them all with one saveSettings call.
     */
    public void saveChanges()
    {
        AppGlobalSettings.setParagraphFontSize(fontSize);
        AppGlobalSettings.setParagraphFontStyle(fontStyle);
        AppGlobalSettings.setRotationMode(rotationMode);
        AppGlobalSettings.setTextColor(textColor);
        AppGlobalSettings.setBackgroundColor(backgroundColor);
        AppGlobalSettings.setBacklightTimeout(backlightTimeout);
        AppGlobalSettings.setBacklightBrightness(backlightBrightness);
        AppGlobalSettings.setInterline(interline);
        AppGlobalSettings.setOpenLastBookAtStartup(openLastBookAtStartup);
        AppGlobalSettings.setAskExit(askExit);
        AppGlobalSettings.setAskCloseBook(askCloseBook);
        AppGlobalSettings.setShowLoadingIndicator(showLoadingIndicator);
        // save to permanent storage
        AppGlobalSettings.saveSettings();
    }
}
