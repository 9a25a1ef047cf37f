package ru.dordaria.debug;

public class Debug
{
    /**
     * Drive name for the memory card in debug builds; DebugMidlet uses the same E in its path.
     */
    public final static String DEBUG_SD_CARD_NAME = "E";
    /**
     * Идентифицирует, нужно ли включать различные отладочные режимы.
     */
    public final static boolean APP_DEBUG_ON = false;
}
