package ru.dordaria.megaconverter.renderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.dordaria.megaconverter.BookBlockData;
import ru.dordaria.megaconverter.MegaConverter;

/**
 * Holds elements ordered by ascending block id. scrollOffset is the y of the first element's top
 * margin, and totalHeight is the sum of height plus top margin over all elements.
 */
public class RenderingLayout {

	// элементы отображения
    private Vector elements;

	// суммарная высота элементов отображения в пикселях
    private int totalHeight;

    // настройки внешнего вида отображения
    private RenderingLayoutSettings settings;

	// вертикальное смещение отображения в пикселях
    private int scrollOffset;

	// идентификатор из BookData,c которого начинается отображение, исходя из currentTopDescriptor
	private int currentTopBlockId;

	// смещение параграфа, у которого выведена часть текста выше видимой части на экране
	private int topVisibleOffset;

	// смещение параграфа, у которого выведена часть текста ниже видимой части на экране
	private int bottomVisibleOffset;

	// дескриптор (порядковый номер строки) верхнего видимого на экране текста
	private int currentTopDescriptor;

	// высота viewport в пикселях
	private int viewportHeight;

	// идентификатор самого нижнего видимого на экране блока
	private int currentBottomBlockId;

	// последний допустимый идентификатор блока книги
	private int lastValidBlockId;

    public RenderingLayout(RenderingLayoutSettings settings) {
        this.settings = settings;
    }

	// добавляет блок информации о книге в отображение
    public void addBookBlockDataToRenderingLayout(BookBlockData bookBlockData) {

        final int readedBlockId = bookBlockData.getId();
        // Attribute bit 2 sets the new-line flag and bit 4 marks a title. Without bit 4 the block
        // becomes a paragraph.
        final boolean readedBlockNewLineAttributeFlag = (bookBlockData.getAttributeFlags() & MegaConverter.BLOCK_ATTRIBUTE_FLAG_NEW_LINE) != 0;
        final String readedBlockText = bookBlockData.getTextData();
        final boolean readedBlockIsTitle = (bookBlockData.getAttributeFlags() & MegaConverter.BLOCK_ATTRIBUTE_FLAG_TITLE) != 0;

        int type = readedBlockIsTitle ?
                RenderingElement.TYPE_TITLE : RenderingElement.TYPE_PARAGRAPH;

        RenderingElement element = null;
        if (type == RenderingElement.TYPE_PARAGRAPH)
            element = new RenderingElementParagraph(settings);
        else if (type == RenderingElement.TYPE_TITLE)
            element = new RenderingElementTitle(settings);


        element.setBookBlockIdCreatedFrom(readedBlockId);
        element.setBookBlockNewLineAttributeFlag(readedBlockNewLineAttributeFlag);
        element.setText(readedBlockText);

        // Runs only on the very first add. Emptying the list later leaves the Vector in place, so
        // the saved descriptor is applied once.
        if (elements == null) {
            elements = new Vector();

			// выставляем смещение отображения по дескриптору верхней строки
			scrollOffset = -element.getTopVisibleAreaYbyDescriptor(currentTopDescriptor);
        }
        // A block already present is dropped here, after its layout has already been done.
        if (!elements.contains(element)) {

            // элемент ещё не добавлен: ищем позицию вставки по идентификатору блока
			int posToAddElement = 0;
			if (elements.size() == 0)
				posToAddElement = 0;
			else if (((RenderingElement) elements.elementAt(elements.size() - 1)).getBookBlockIdCreatedFrom() < readedBlockId) {
				posToAddElement = elements.size();
			} else {
				int begIndex = 0;
				int endIndex = elements.size();

				// Finds the first index whose id is not below the new id. Example: ids 2, 5, 9 and
				// new id 7 narrow to begIndex 1, endIndex 2; element 1 holds 5 < 7, so the
				// position is 2.
				while (begIndex + 1 < endIndex) {
					int i = begIndex + ((endIndex - begIndex) / 2);
					if (((RenderingElement) elements.elementAt(i)).getBookBlockIdCreatedFrom() >= readedBlockId) {
						endIndex = i;
					} else {
						begIndex = i;
					}
				}

				if (((RenderingElement) elements.elementAt(begIndex)).getBookBlockIdCreatedFrom() >= readedBlockId)
					posToAddElement = begIndex;
				else
					posToAddElement = endIndex;
			}


			elements.insertElementAt(element, posToAddElement);

			int elementHeight = element.getHeight() +
					element.getElementTopMargin();

            totalHeight += elementHeight;

			// Prepending pushes everything down by elementHeight. Raising the content by the same
			// amount keeps the visible text still.
			if (elements.size() > 1 && posToAddElement == 0) {
				// если размер до добавления был как минимум 1 и добавляли в начало списка,
				// то смещаем отображение на высоту + отступ, чтобы
				// не нарушить вывод на экране
				scrollOffset -= elementHeight;
			}
        }
    }

	// удаляет count самых верхних блоков
	public void removeTopBookBlockData(int count) {
		// Adding each removed height back to scrollOffset keeps the remaining elements at the same
		// screen y.
		System.err.println("!!! UNLOAD TOP BLOCKS: COUNT: "+count);
		if (elements != null) {
			int totalElements = elements.size();
			int countRemoved = 0;
			while (countRemoved < count && countRemoved < totalElements) {
				RenderingElement element = (RenderingElement)elements.elementAt(0);
				// уменьшаем на высоту записи [высоту]+отступ, чтобы
				// не нарушить вывод на экране
				scrollOffset += element.getHeight() +
						element.getElementTopMargin();

				totalHeight -= element.getHeight() +
						element.getElementTopMargin();
				elements.removeElementAt(0);
				countRemoved++;
			}

			// An empty list resets both values, so the next prepend starts from a clean origin.
			if (elements.size() == 0) {
				scrollOffset = 0;
				totalHeight = 0;
			}
		}
	}

	// удаляет count последних блоков книги
	public void removeBottomBlockData(int count) {
		System.err.println("!!! UNLOAD BOTTOM BLOCKS: COUNT: "+count);
		if (elements != null) {
			int size = elements.size() - 1;
			int countRemoved = 0;
			// Elements above the removed ones keep their positions, so scrollOffset is left alone.
			while (countRemoved < count && size >= 0) {
				RenderingElement element = (RenderingElement) elements.elementAt(size);

				totalHeight -= element.getHeight() +
						element.getElementTopMargin();
				elements.removeElementAt(size);
				size--;
				countRemoved ++;
			}
		}
	}

	// отображает абзацы на канве
    public void renderElements(Graphics g) {
        System.err.println("!!! RENDERING ELEMENTS");
		// The whole clip is cleared to the background colour before any element is drawn.
		int canvasHeight = g.getClipHeight();
		int viewWidth = g.getClipWidth();
        viewportHeight = canvasHeight;
        g.setColor(settings.getBackgroundColor());
        g.fillRect(0, 0, viewWidth, canvasHeight);
		int topParaOffset = 0;
		int bottomParaOffset = 0;
        if (elements != null && elements.size() > 0) {
            final int size = elements.size();
            int elementPosition = scrollOffset;
			final int leftElementsMargin =  settings.getLayoutElementsMargin();
            for (int i = 0; i < size; i++) {
                RenderingElement element = (RenderingElement) elements.elementAt(i);
                int elementAscentTop = element.getElementTopMargin();
                int elementHeight = element.getHeight();
				int elementTopYOffset = elementPosition + elementAscentTop;
				int elementBottomYOffset = elementPosition + elementAscentTop + elementHeight;

				// если текст находится в зоне видимости, то отображаем
				if (
					(elementTopYOffset >= 0 && elementTopYOffset <= canvasHeight) || // верх
					(elementBottomYOffset >= 0 && elementBottomYOffset <= canvasHeight) || // низ
					(elementTopYOffset < 0 && elementBottomYOffset > canvasHeight) // все целиком
				) {

					// Drawn when its top or bottom edge lies within 0..canvasHeight, or when it
					// spans the whole screen.
					element.render(g, leftElementsMargin, elementTopYOffset);
					int elementVisibleTopY = element.getVisibleTopY();
					int elementVisibleBottomY = element.getVisibleBottomY();
					// A zero topParaOffset means no top element has been found yet. Example:
					// canvas 320, visible top 40, margin 4 give 276, the step pageUp uses.
					if (topParaOffset == 0 && elementVisibleTopY >= 0) {
						// попал верхний видимый параграф
						topParaOffset = canvasHeight - elementVisibleTopY - leftElementsMargin;
						currentTopBlockId = element.getBookBlockIdCreatedFrom();

						// сохраним дескриптор строки для этого параграфа
						// сразу после отрисовки, так как именно при ней
						// в элементе высчитывается индекс верхней видимой строки
						currentTopDescriptor = element.getDescriptorOfTopVisibleAreaY();
					}

					if (elementVisibleBottomY >= 0) {
						// Each later element with a drawn line overrides this, so the value comes
						// from the lowest one. pageDown scrolls by it.
						bottomParaOffset = elementVisibleBottomY - leftElementsMargin;
					}
					currentBottomBlockId = element.getBookBlockIdCreatedFrom();
				}
                elementPosition += elementAscentTop + elementHeight;
            }
        }
		bottomVisibleOffset = bottomParaOffset;
		topVisibleOffset = topParaOffset;
    }

	public void pageDown() {
		// Moves the last drawn line's bottom to the top. If the final valid block is loaded and
		// its end would rise above the viewport bottom, the content is pinned there instead.
		// Example: viewport 320, total 500 pin scrollOffset at 320 - 500 - margin.
		scrollOffset = scrollOffset - bottomVisibleOffset;
		// и убиваем возможность вручную повторно "скроллить",
		// если был достигнут последний блок,иначе это будет
		// вести к ошибкам, когда он попытается подгрузить не 
		// несуществующий блок
		if (elements != null &&
				elements.size() > 0) {

			RenderingElement element = (RenderingElement) elements.elementAt(elements.size() - 1);
			if (element.getBookBlockIdCreatedFrom() == lastValidBlockId &&
					scrollOffset + totalHeight < viewportHeight) {
				scrollOffset = viewportHeight - totalHeight - element.getElementTopMargin();
			}
		}
	}

	public void pageUp() {
		// Moves content down by the top offset, but never lets block 0 start below the top of the
		// screen.
		scrollOffset = scrollOffset + topVisibleOffset;
		// и убиваем возможность вручную повторно "скроллить",
		// если был достигнут первый блок, иначе это будет 
		// вести к ошибкам,когда он попытается подгрузить
		// не существующий блок
		if (elements != null &&
				elements.size() > 0) {
			RenderingElement element = (RenderingElement) elements.elementAt(0);
			if (element.getBookBlockIdCreatedFrom() == 0 &&
					scrollOffset > 0) {
				scrollOffset = 0;
			}
		}

	}

	// прокручивает отображение на eventYOffset вверх (от нижней границы к верхней)
    public void scrollUp(int eventYOffset) {
        // Lowering scrollOffset moves the content up the screen.
        scrollOffset -= eventYOffset;
    }

	// прокручивает отображение на eventYOffset вниз (от верхней границы к нижней)
    public void scrollDown(int eventYOffset) {
        scrollOffset += eventYOffset;
    }

	/**
	 * Returns the id of the block to load next, or -1 when none is needed. A gap above the first
	 * element wins over a short tail. The tail counts as short when the content ends less than
	 * four screen heights below the top. An empty list asks for the saved top block.
	 */
	public int getRequiredDataBlockId(Graphics g) {

		int position = -1;
		final int viewClipHeight = g.getClipHeight();
		int topYOffset = scrollOffset;
		int bottomYOffset = scrollOffset + totalHeight;
		if (elements != null &&
				elements.size() != 0) {

			// если самый верхний блок дошел до верхнего края, то начинаем
			// закачивать предыдущие блоки,которые еще не были загружены
			if (topYOffset > 0) {
				RenderingElement element = (RenderingElement) elements.elementAt(0);
				// When the first element is block 0, this yields -1, the same as "nothing to
				// load".
				position = element.getBookBlockIdCreatedFrom() - 1;
			}

			// если самый нижний блок дошел до нижнего края, то начинаем
			// закачивать следующие блоки, которые еще не были загружены
			else if (bottomYOffset <
					(viewClipHeight * 4)) {
				RenderingElement element = (RenderingElement) elements.elementAt(elements.size() - 1);
				// The last valid block has no next one, so nothing is asked.
				if (element.getBookBlockIdCreatedFrom() < lastValidBlockId)
					position = element.getBookBlockIdCreatedFrom() + 1;
			}
		} else {
			position = currentTopBlockId;
		}
		return position;
	}

	// разгружает неиспользуемые блоки отображения
	public void unloadUnusedBlocks(Graphics g) {
		// Top trimming runs first. It shifts scrollOffset by what it removes, so the bottom scan
		// below sees the same screen positions.
		int viewHeight = g.getClipHeight();
		if (elements != null &&
				elements.size() > 0) {

			int indexAsc = -1;
			RenderingElement element;
			int elemAscentTop;
			int elemHeight;
			int elemAscTopAndHeight;
			{
				for (int i = 0, offset = scrollOffset, len = elements.size();
					 i < len; i++) {
					element = (RenderingElement) elements.elementAt(i);
					elemAscentTop = element.getElementTopMargin();
					elemHeight = element.getHeight();
					elemAscTopAndHeight = offset + elemAscentTop + elemHeight;
					// Example: the first element reaching the screen top is index 7, so 3 elements
					// are removed and 4 are kept above it.
					if (offset > 0) { // верхняя граница элемента ниже верхнего края экрана
						indexAsc = i;
						break;
					} else if (elemAscTopAndHeight > 0) {
						// нижняя граница элемента ниже верхнего края экрана
						indexAsc = i;
						break;
					}
					offset = elemAscTopAndHeight;
				}
				if (indexAsc >= 0)
					if (indexAsc > 4)
						removeTopBookBlockData(indexAsc - 4);
			}

			int indexDesc = -1;
			{
				for (int i = 0, offset = scrollOffset, len = elements.size(); i < len; i++) {
					element = (RenderingElement) elements.elementAt(i);
					elemAscentTop = element.getElementTopMargin();
					elemHeight = element.getHeight();
					elemAscTopAndHeight = offset + elemAscentTop + elemHeight;
					// Finds the first element whose top starts more than four screen heights below
					// the screen top.
					if (offset > viewHeight * 4) { // верхняя граница вышла вниз за положенную границу
						indexDesc = i;
						break;
					}
					offset = elemAscTopAndHeight;
				}
				if (indexDesc >= 0) {
					// That element and all after it count; four of them are kept and the rest
					// removed.
					int length = elements.size() - indexDesc;
					if (length > 4)
						removeBottomBlockData(length - 4);
				}
			}
		}
	}

	public int getCurrentTopBlockId() {
		return currentTopBlockId;
	}

	public int getCurrentBottomBlockId() {
		return currentBottomBlockId;
	}

	public int getCurrentDescriptorOfTopElement() {
		return currentTopDescriptor;
	}

	/**
	 * Must be set before the first add so the initial scroll uses this descriptor. While the list
	 * is empty, this id is the one requested.
	 */
	public void setCurrentBookPosition(int id, int descriptor) {
		currentTopBlockId = id;
		currentTopDescriptor = descriptor;
	}

	// устанавливает идентикатор последнего допустимого для обработки блока диапазона ид
	public void setLastValidBlockId(int id) {
		lastValidBlockId = id;
	}

}
