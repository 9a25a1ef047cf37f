package ru.dordaria.megaconverter.renderer;

import javax.microedition.lcdui.Graphics;

/**
 * Base for one laid-out book block. Equality and hash use only the source block id, so two
 * elements built from the same block count as equal whatever their type or text.
 */
abstract public class RenderingElement {

    public static final int TYPE_PARAGRAPH = 1;
    public static final int TYPE_TITLE = 2;

    private int elementType;
    private RenderingLayoutSettings renderingSettings;
    private String text;

    private int bookBlockIdCreatedFrom; // идентификатор блока данных, из которого возник
    private boolean bookBlockNewLineAttributeFlag; // флаг атрибут переноса строки блока данных, из которого возник

    /**
     * Filled by render(): pixel rows of the first and last drawn line. They stay -1 when no line
     * was drawn or the bound was not positive.
     */
    protected int mVisibleTopY;
    protected int mVisibleBottomY;

    public RenderingElement(int type, RenderingLayoutSettings settings) {
        elementType = type;
        renderingSettings = settings;
    }

    /**
     * Layout runs at once, so settings and fonts must be set before the text. The subclass height
     * is only valid after this call.
     */
    public void setText(String text) {
        this.text = text;
        doLayout();
    }

    public String getText() {
        return text;
    }

    public void setBookBlockIdCreatedFrom(int id) {
        bookBlockIdCreatedFrom = id;
    }

    public int getBookBlockIdCreatedFrom() {
        return bookBlockIdCreatedFrom;
    }

    public void setBookBlockNewLineAttributeFlag(boolean flag) {
        bookBlockNewLineAttributeFlag = flag;
    }

    public boolean getBookBlockNewLineAttributeFlag() {
        return bookBlockNewLineAttributeFlag;
    }

    public RenderingLayoutSettings getRenderingSettings() {
        return renderingSettings;
    }

    /**
     * Only the block id is compared, which is what lets the layout's contains() drop a second
     * element for an already loaded block.
     */
    public boolean equals(Object o) {
        if (o instanceof RenderingElement) {
            RenderingElement element = (RenderingElement) o;
            if (element.bookBlockIdCreatedFrom == bookBlockIdCreatedFrom)
                return true;
        }
        return false;
    }

    public int hashCode() {
        return bookBlockIdCreatedFrom;
    }

    /**
     * Paragraphs and titles use their own top margin. Any other type falls back to the general
     * layout margin.
     */
    public int getElementTopMargin() {
        int margin = 0;
        if (elementType == TYPE_PARAGRAPH)
            margin = renderingSettings.getParagraphMarginTop();
        else if (elementType == TYPE_TITLE)
            margin = renderingSettings.getTitleMarginTop();
        else
            margin = renderingSettings.getLayoutElementsMargin();
        return margin;
    }

    // отображает элемент с указанными смещениями
    abstract public void render(Graphics g, int xOffset, int yOffset);

    public int getVisibleTopY() {
        return mVisibleTopY;
    }

    public int getVisibleBottomY() {
        return mVisibleBottomY;
    }

    // получает высоту в пикселах данного отображаемого элемента
    abstract public int getHeight();

    // производит разбиение текста на отформатированные строки
    abstract public void doLayout();

    // получает дескриптор верхней отображенной строки
    // (количество слов до неё, отсчитываемое от единицы)
    abstract public int getDescriptorOfTopVisibleAreaY();

    // получает Y-смещение указанной строки по дескриптору строки
    // topVisibleAreaY - дескриптор строки
    // return value: y-offset of top visible line
    abstract public int getTopVisibleAreaYbyDescriptor(int topVisibleAreaY);

}
