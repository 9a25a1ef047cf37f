/*
 * Holds the app version string and the version-policy names, and init() appends the MIDlet's
 * Distribution-Channel-Id property to the version; until init() runs, APP_VERSION_DIST_CHANNEL
 * equals APP_VERSION.
 */
package ru.dordaria.main;

import org.kalmeo.kuix.core.KuixMIDlet;

/**
 * Версия приложения/сборки
 */
public class Version {
    /** Версия приложения */
    public static final String APP_VERSION = "java 1.0.4";

    /** Версия и канал распространения */
    public static String APP_VERSION_DIST_CHANNEL = "java 1.0.4";

    /**
     * These four strings are the values listed beside lastVersionPolicy in AppGlobalSettings.
     */
    public static final String VERSION_POLICY_UPTODATE = "uptodate";
    public static final String VERSION_POLICY_UPDATENOTIFY = "updatenotify";
    public static final String VERSION_POLICY_UPDATEFORCE = "updateforce";
    public static final String VERSION_POLICY_FORCECLOSE = "forceclose";

    /**
     * Инициализация констант
     */
    public static void init() {
        // Расширяем версию программы каналом распространения
        String appendedVersion = KuixMIDlet.getDefault().getAppProperty("Distribution-Channel-Id");
        
        // A missing or empty property falls back to the plain APP_VERSION.
        if (appendedVersion != null && appendedVersion.length() > 0) {
            // For example, a channel "abc" gives "java 1.0.4 abc".
            APP_VERSION_DIST_CHANNEL = new StringBuffer(APP_VERSION).append(" ").append(appendedVersion).toString();
            
        } else {
            APP_VERSION_DIST_CHANNEL = APP_VERSION;
        }
    }
}
