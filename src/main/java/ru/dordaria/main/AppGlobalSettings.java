package ru.dordaria.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.kalmeo.kuix.core.Kuix;

import ru.dordaria.utils.Utils;

/**
 * Глобальные настройки программы
 */
public abstract class AppGlobalSettings {
    /** Таймаут передачи статистики при поиске */
    public static final long STATISTIC_UPLOAD_TIMEOUT_ON_SEARCH = 0;

    /** Размер текста в параграфах: маленький */
    public static final int PARAGRAPH_TEXT_SIZE_SMALL = Font.STYLE_PLAIN | Font.SIZE_SMALL;
    /** Размер текста в параграфах: средний */
    public static final int PARAGRAPH_TEXT_SIZE_MEDIUM = Font.STYLE_PLAIN | Font.SIZE_MEDIUM;
    /** Размер текста в параграфах: большой */
    public static final int PARAGRAPH_TEXT_SIZE_LARGE = Font.STYLE_PLAIN | Font.SIZE_LARGE;

    /** Стиль текста в параграфах: нормальный */
    public static final int PARAGRAPH_TEXT_STYLE_NORMAL = 0;
    /** Стиль текста в параграфах: полужирный */
    public static final int PARAGRAPH_TEXT_STYLE_BOLD = 1;

    /** Оставить книгу без поворота */
    public static final int ROTATION_MODE_NONE = 0;
    /** Повернуть книгу на 90 градусов */
    public static final int ROTATION_MODE_90 = Sprite.TRANS_ROT90;
    /** Повернуть книгу на 180 градусов */
    public static final int ROTATION_MODE_180 = Sprite.TRANS_ROT180;
    /** Повернуть книгу на 270 градусов */
    public static final int ROTATION_MODE_270 = Sprite.TRANS_ROT270;

    /** Цвет #000000 */
    public static final int COLOR_000000 = 0x000000;
    /** Цвет #ffffff */
    public static final int COLOR_ffffff = 0xffffff;

    /** Имя относительного пути где лежат папки для категорий книг */
	private static String sdCardName = "E:";

    /**
     * Neither field has an accessor. They are only written and read back, so their slots in the
     * stored byte layout stay in place.
     */
    private static String extraText1 = "";
    private static String extraText2 = "";

    /**
     * Persisted with the other settings, so a session id survives a restart until it is
     * overwritten.
     */
    private static String currentSessionId = "";
    
    private static int paragraphFontSize = PARAGRAPH_TEXT_SIZE_SMALL;
    private static int paragraphFontStyle = PARAGRAPH_TEXT_STYLE_NORMAL;
    private static int rotationMode = ROTATION_MODE_NONE;
    private static int textColor = COLOR_000000;
    private static int backgroundColor = COLOR_ffffff;
    private static boolean firstStart = true;
    private static boolean showTipBookRendererOptionMenu = false;
    private static int backlightTimeout = -1;   // -1 - подсветка всегда активна
    private static int backlightBrightness = 100;   // 0-100 процентов
    private static int interline = -1;
    private static boolean openLastBookAtStartup = false;
    private static boolean askExit = true;
    private static boolean askCloseBook = true;
    private static int lastBookId = 0;
    private static boolean showLoadingIndicator = true;
    private static String appGuid = "";
    private static int statisticReadModeStartCounter = 0;
    private static int statisticReadModeTimeMinutes = 0;
    /**
     * Stored as an 8-byte long, while the counters above are 4-byte ints.
     */
    private static long lastStatisticUploadTime = 0;
    private static String lastVersionPolicy = "";   // uptodate, updatenotify, updateforce, forceclose
    private static String lastMarketingAlert = "";
    private static String lastNewVersionAlert = "";
    private static String lastNewVersionUrl = "";
    private static String lastMarketingAlertShown = "";

    /**
     * Получение имени относительного пути где лежат папки для категорий книг
     * @return Имя пути
     */
    public static String getSdCardName() {
        return sdCardName;
    }

    /**
     * Установка имени относительного пути где лежат папки для категорий книг
     * @param folder Имя пути
     */
    public static void setSdCardName(String folder) {
        sdCardName = folder;
    }

    public static void setLastMarketingAlertShown(String text) {
        lastMarketingAlertShown = text;
    }

    public static String getLastMarketingAlertShown() {
        return lastMarketingAlertShown;
    }

    public static void setLastMarketingAlert(String text) {
        lastMarketingAlert = text;
    }

    public static String getLastMarketingAlert() {
        return lastMarketingAlert;
    }

    public static void setLastNewVersionUrl(String url) {
        lastNewVersionUrl = url;
    }

    public static String getLastNewVersionUrl() {
        return lastNewVersionUrl;
    }

    public static void setLastNewVersionAlert(String text) {
        lastNewVersionAlert = text;
    }

    public static String getLastNewVersionAlert() {
        return lastNewVersionAlert;
    }

    public static void setLastVersionPolicy(String policy) {
        lastVersionPolicy = policy;
    }

    public static String getLastVersionPolicy() {
        return lastVersionPolicy;
    }

    public static void setLastStatisticUploadTime(long time) {
        lastStatisticUploadTime = time;
    }

    public static long getLastStatisticUploadTime() {
        return lastStatisticUploadTime;
    }

    public static void setStatisticReadModeTimeMinutes(int minutes) {
        statisticReadModeTimeMinutes = minutes;
    }

    public static int getStatisticReadModeTimeMinutes() {
        return statisticReadModeTimeMinutes;
    }

    public static void setStatisticReadModeStartCounter(int counter) {
        statisticReadModeStartCounter = counter;
    }

    public static int getStatisticReadModeStartCounter() {
        return statisticReadModeStartCounter;
    }

    public static void setAppGuid(String guid) {
        appGuid = guid;
    }

    public static String getAppGuid() {
        return appGuid;
    }

    public static void setShowLoadingIndicator(boolean flag) {
        showLoadingIndicator = flag;
    }

    public static boolean getShowLoadingIndicator() {
        return showLoadingIndicator;
    }

    public static void setLastBookId(int bookId) {
        lastBookId = bookId;
    }

    public static int getLastBookId() {
        return lastBookId;
    }

    public static void setCurrentSessionId(String sessionId) {
        currentSessionId = sessionId;
    }

    public static String getCurrentSessionId() {
        return currentSessionId;
    }

    /**
     * Получение флага спрашивать ли об выходе из программы
     * @return Спрашивать ли об выходе из программы
     */
    public static boolean getAskExit() {
        return askExit;
    }

    /**
     * Установка флага спрашивать ли об выходе из программы
     * @param flag Спрашивать или нет об выходе из программы
     */
    public static void setAskExit(boolean flag) {
        askExit = flag;
    }

    /**
     * Получение флага спрашивать ли о закрытии книги
     * @return Спрашивать ли о закрытии книги
     */
    public static boolean getAskCloseBook() {
        return askCloseBook;
    }

    /**
     * Установка флага спрашивать ли о закрытии книги
     * @param flag Спрашивать или нет
     */
    public static void setAskCloseBook(boolean flag) {
        askCloseBook = flag;
    }

    /**
     * Получение флага открытия последней книги при запуске программы
     * @return Открывать или нет
     */
    public static boolean getOpenLastBookAtStartup() {
        return openLastBookAtStartup;
    }

    /**
     * Установка флага открытия последней книги при запуске программы
     * @param flag Открывать или нет
     */
    public static void setOpenLastBookAtStartup(boolean flag) {
        openLastBookAtStartup = flag;
    }

    /**
     * Получение размера текста в параграфах
     * @return Константа шрифта (маленький, средний, большой) из Font или одна из PARAGRAPH_TEXT_SIZE
     */
    public static int getParagraphFontSize() {
        return paragraphFontSize;
    }

    /**
     * Установка размера текста в параграфах
     * @param size Константа шрифта (маленький, средний, большой) из Font или одна из PARAGRAPH_TEXT_SIZE
     */
    public static void setParagraphFontSize(int size) {
        paragraphFontSize = size;
    }

    /**
     * Получение стиля текста в параграфах
     * @return Константа стиля шрифта из Font или одна из PARAGRAPH_TEXT_STYLE
     */
    public static int getParagraphFontStyle() {
        return paragraphFontStyle;
    }

    /**
     * Установка стиля текста в параграфах
     * @param style Константа стиля шрифта из Font или одна из PARAGRAPH_TEXT_STYLE
     */
    public static void setParagraphFontStyle(int style) {
        paragraphFontStyle = style;
    }

    /**
     * Получение поворота книги
     * @return 0 - не поворачивать, или ROTATION_MODE_90, ROTATION_MODE_180, ROTATION_MODE_270 (из javax.microedition.lcdui.game.Sprite)
     */
    public static int getRotateMode() {
        return rotationMode;
    }

    /**
     * Установка вращения книги
     * @param mode Режим поворота книги из ROTATION_MODE или одна из констант микроэдишна поворота спрайтов из javax.microedition.lcdui.game.Sprite)
     */
    public static void setRotationMode(int mode) {
        rotationMode = mode;
    }

    /**
     * Установка цвета текста для чтения в параграфах
     * @param color Цвет текста
     */
    public static void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Получение цвета текста для чтения в параграфах
     * @return Цвет текста
     */
    public static int getTextColor() {
        return textColor;
    }

    /**
     * Установка цвета фона для чтения в параграфах
     * @param color Цвет фона
     */
    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Получение цвета фона для чтения в параграфах
     * @return Цвет фона
     */
    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Установка флага первого запуска программы
     * @param flag Первый или нет запуск
     */
    public static void setFirstStart(boolean flag) {
        firstStart = flag;
    }

    /**
     * Получение флага первого запуска программы
     * @return Первый или нет запуск программы
     */
    public static boolean getFirstStart() {
        return firstStart;
    }

    /**
     * Установка флага показа подсказки по меню
     * @param flag <code>True</code> если показывать подсказку по меню
     */
    public static void setShowTipBookRendererOptionMenu(boolean flag) {
        showTipBookRendererOptionMenu = flag;
    }

    /**
     * Получение флага показа подсказки по меню
     * @return <code>True</code> если показывать подсказку по меню
     */
    public static boolean getShowTipBookRendererOptionMenu() {
        return showTipBookRendererOptionMenu;
    }

    /**
     * Установка таймаута отключения подсветки в секундах
     * @param timeout -1 - никогда не выключать подсветку или таймаут в секундах
     */
    public static void setBacklightTimeout(int timeout) {
        backlightTimeout = timeout;
    }

    /**
     * Получение таймаута отключения подсветки в секундах
     * @return таймаут отключения подсветки в секундах или -1, если никогда не выключается подсветка
     */
    public static int getBacklightTimeout() {
        return backlightTimeout;
    }

    /**
     * Включена ли подсветка
     */
    public static boolean getBacklightEnabled() {
        // True for any timeout of 0 or more. The default of -1 gives false.
        return backlightTimeout >= 0;
    }

    /**
     * Установка яркости подсветки
     * @param brightness Значение яркости подсветки от 0 до 100 процентов
     */
    public static void setBacklightBrightness(int brightness) {
        backlightBrightness = brightness;
    }

    /**
     * Получение яркости подсветки
     * @return Значение яркости подсветки от 0 до 100 процентов
     */
    public static int getBacklightBrightness() {
        return backlightBrightness;
    }

    /**
     * Установка межстрочного интервала
     * @param interline Межстрочный интервал
     */
    public static void setInterline(int interline) {
    	AppGlobalSettings.interline = interline;
    }

    /**
     * Получение межстрочного интервала
     * @return interline Межстрочный интервал
     */
    public static int getInterline() {
    	return interline;
    }

    /**
     * Поддержка тача
     * @return <code>true</code> если тач поддерживается
     */
    public static boolean getSupportTouch() {
        // Not cached: every call asks the current Kuix canvas.
        return Kuix.getCanvas().getSupportTouch();
    }

    /**
     * Сериализация настроек
     * @return Массив байтов
     * @throws IOException Ошибка сериализации
     */
    public static byte[] serialize() throws IOException {
        // The layout is an int version (1) followed by the fields in a fixed order, and
        // deserialize must mirror that order exactly. New fields belong only at the end, because
        // inserting or reordering shifts every later read. writeUTF throws on a null string, so
        // every String field must be non-null when this runs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        
        // Номер версии
        dos.writeInt(1);

        // Дальше добавлять в порядке добавления появления
        dos.writeUTF(sdCardName);
        // extra text 1
        dos.writeUTF(extraText1);
        // extra text 2
        dos.writeUTF(extraText2);

        dos.writeUTF(currentSessionId);

        dos.writeInt(paragraphFontSize);
        dos.writeInt(paragraphFontStyle);
        dos.writeInt(rotationMode);
        dos.writeInt(textColor);
        dos.writeInt(backgroundColor);
        dos.writeBoolean(firstStart);
        dos.writeInt(backlightTimeout);
        dos.writeInt(backlightBrightness);
        dos.writeInt(interline);
        dos.writeBoolean(openLastBookAtStartup);
        dos.writeBoolean(askExit);
        dos.writeBoolean(askCloseBook);
        dos.writeInt(lastBookId);
        dos.writeBoolean(showLoadingIndicator);
        dos.writeUTF(appGuid);
        dos.writeInt(statisticReadModeStartCounter);
        dos.writeInt(statisticReadModeTimeMinutes);
        dos.writeLong(lastStatisticUploadTime);
        dos.writeUTF(lastVersionPolicy);
        dos.writeUTF(lastMarketingAlert);
        dos.writeUTF(lastNewVersionAlert);
        dos.writeUTF(lastNewVersionUrl);
        dos.writeUTF(lastMarketingAlertShown);

        return out.toByteArray();
    }

    /**
     * Десериализация настроек
     * @param buffer Массив байтов
     * @throws IOException Ошибка десериализации
     */
    public static void deserialize(byte[] buffer) {
        // A buffer shorter than the layout stops with EOFException, which leaves unchecked. Fields
        // read before that point keep their new values, so a failed read can leave the settings
        // half-updated.
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(in);
    
            // Версионость
            int version = dis.readInt();
            // A version of 0 or less reads nothing, and every setting keeps its current value.
            if (version >= 1) {
                // Дальше читать в порядке сериализации, первоочередные настройки выше, расширенные ниже
                sdCardName = dis.readUTF();
                
                // Read only to consume their slots, so the fields after them line up.
                extraText1 = dis.readUTF();
                extraText2 = dis.readUTF();
                
                currentSessionId = dis.readUTF();
                
                paragraphFontSize = dis.readInt();
                paragraphFontStyle = dis.readInt();
                rotationMode = dis.readInt();
                textColor = dis.readInt();
                backgroundColor = dis.readInt();
                firstStart = dis.readBoolean();
                backlightTimeout = dis.readInt();
                backlightBrightness = dis.readInt();
                interline = dis.readInt();
                openLastBookAtStartup = dis.readBoolean();
                askExit = dis.readBoolean();
                askCloseBook = dis.readBoolean();
                lastBookId = dis.readInt();
                showLoadingIndicator = dis.readBoolean();
    
                appGuid = dis.readUTF();
                statisticReadModeStartCounter = dis.readInt();
                statisticReadModeTimeMinutes = dis.readInt();
    
                lastStatisticUploadTime = dis.readLong();
                lastVersionPolicy = dis.readUTF();
                lastMarketingAlert = dis.readUTF();
                lastNewVersionAlert = dis.readUTF();
                lastNewVersionUrl = dis.readUTF();
                lastMarketingAlertShown = dis.readUTF();
            }
    
        } catch (Throwable t) {
            // The @throws above describes this: the IOException leaves through sneakyThrow without
            // being declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Загрузка настроек
     */
    public static void loadSettings() {
        RecordStore db = null;
        RecordEnumeration re = null;
    
        byte[] last;
        try {
            // Opened without create, so if settings were never saved this throws, and the error
            // reaches the caller unchecked.
            db = RecordStore.openRecordStore("upsettings", false);
            if (db != null) {
                re = db.enumerateRecords(null, null, false);
                
                // Only the first record is used. saveSettings keeps the store at exactly one
                // record. An empty store makes nextRecord throw rather than return null.
                last = re.nextRecord();
    
                if (last != null) {
                    AppGlobalSettings.deserialize(last);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } finally {
            if (re != null) {
                re.destroy();
            }
            if (db != null) {                
                try {
                    // Close failures are ignored so they cannot replace an exception already
                    // thrown from the try block.
                    db.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    /**
     * Сохранение настроек
     */
    public static void saveSettings() {
        RecordStore db = null;

        try {
            // Serialized before the old store is dropped, so a failure keeps the saved settings.
            byte[] bytes = AppGlobalSettings.serialize();

            // Создание базы
            try {
                // The whole store is dropped and recreated, so the single record added below is
                // the only one loadSettings can find. If no store exists yet, this throws and the
                // throw is ignored.
                RecordStore.deleteRecordStore("upsettings");
            } catch (RecordStoreException e) {
                // Ничего, может ещё не создана база
            }
            db = RecordStore.openRecordStore("upsettings", true);

            // Any failure is swallowed by the empty catch, and the caller cannot tell whether the
            // save happened.
            // Сохранение в rms
            db.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    /**
     * Генерация нового GUID.
     * @return Новый GUID.
     */
    public static final String generateGuid() {
        // Builds a 32-character lowercase hex string. The first 16 digits come from the current
        // time and the last 16 from two random ints packed into one long.
        StringBuffer generatedUUID = new StringBuffer();
        
        for (int k = 0; k < 2; k++) {
            // The first random int fills the upper 32 bits through the shift, and the second fills
            // the lower 32.
            long l = k == 0 ? System.currentTimeMillis() : (((long)Utils.getRandomInt()) << 32) | (Utils.getRandomInt() & 0xFFFFFFFFL);
            
            for (int i = 0; i < 64; i += 4) {
                // Subtraction binds tighter than >>>, so the shift is (60 - i). At i = 0 it takes
                // the top nibble and at i = 60 the lowest, so digits come out most significant
                // first.
                int b = (int)(l >>> 60 - i) & 15;
                // 48 is '0' and 87 + 10 is 97, 'a'. For example, b = 3 gives '3' and b = 11 gives
                // 98, 'b'.
                generatedUUID.append((char)(b < 10 ? 48 + b : 87 + b));
            }
            
        }

        return generatedUUID.toString();        
    }

    /**
     * Пробрасывает исключение без объявления его в сигнатуре метода
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable leaves unchanged, checked or
        // not. The method never returns. The RuntimeException return type only lets callers write
        // "throw sneakyThrow(t)", so the compiler sees the block end there.
        throw (T) thrown;
    }
}
