package ru.dordaria.megaconverter;

/**
 * Блок десериализуемой книги
 */
public class BookBlockData {
    private int blockId;
    private int attributeFlags;
    /**
     * Null until setTextData is called.
     */
    private String textData;

    /**
     * Конструктор блока
     * @param id Идентификатор
     * @param flags Флаги
     */
    public BookBlockData(int id, int flags) {
        blockId = id;
        attributeFlags = flags;
    }

    /**
     * Получение идентификатора блока
     * @return Идентификатор
     */
    public int getId() {
        return blockId;
    }

    /**
     * Получение флагов блока
     * @return Флаги
     */
    public int getAttributeFlags() {
        return attributeFlags;
    }

    /**
     * Установка текста
     * @param text Текст
     */
    public void setTextData(String text) {
        textData = text;
    }

    /**
     * Получение текста
     * @return Текст
     */
    public String getTextData() {
        return textData;
    }

    /**
     * Сравнение блоков
     * @param block Вторая переменная
     * @return True, если это один блок
     */
    public boolean equals(Object block) {
        // Identity is the block id alone. Flags and text are ignored, so two blocks with the same
        // id are equal even when their contents differ.
        return (block instanceof BookBlockData && ((BookBlockData)block).blockId == blockId);
    }

    /**
     * Получение хеша
     * @return Хеш
     */
    public int hashCode() {
        // Uses only the id, which keeps it consistent with equals.
        return blockId;
    }
}
