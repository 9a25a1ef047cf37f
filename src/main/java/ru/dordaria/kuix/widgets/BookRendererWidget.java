package ru.dordaria.kuix.widgets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.widget.Widget;

import ru.dordaria.main.AppGlobalSettings;
import ru.dordaria.megaconverter.BookBlockData;
import ru.dordaria.megaconverter.BookContentDataProvider;
import ru.dordaria.megaconverter.BookContentDataProviderListener;
import ru.dordaria.megaconverter.BookRendererDataProviderListener;
import ru.dordaria.megaconverter.renderer.RenderingLayout;
import ru.dordaria.megaconverter.renderer.RenderingLayoutSettings;
import ru.dordaria.utils.LightController;
import ru.dordaria.utils.Utils;

/**
 * Reading widget (tag book_renderer_widget, attribute provider="@{book_content_data_provider}").
 * Lays the book out through RenderingLayout into Utils.mRendererWidgetImageCache (turned through
 * mRendererWidgetImageRotatedCache for a rotation), asks the provider for one block at a time,
 * pages and scrolls on keys and pointer and keeps the reading position in the provider.
 */
public class BookRendererWidget extends Widget implements BookContentDataProviderListener,
		BookRendererDataProviderListener {

	private BookContentDataProvider provider;

	private RenderingLayout layout;

	private RenderingLayoutSettings settings;

	private LightController lightController;

	// layout size (the widget size turned by the rotation) and Sprite transform
	private int layoutWidth;

	private int layoutHeight;

	private int rotation;

	// the block asked from the provider, -1 when none
	private int requestedBlockId = -1;

	private int pointerStartY;

	private int pointerLastY;

	private boolean pointerDragged;

	public boolean setObjectAttribute(String name, Object value) {
		if ("provider".equals(name) && value instanceof BookContentDataProvider) {
			if (provider != value) {
				provider = (BookContentDataProvider) value;
				provider.setListener(this);
				layout = null;
				invalidate();
			}
			return true;
		}
		return super.setObjectAttribute(name, value);
	}

	public void setLightController(LightController lightController) {
		this.lightController = lightController;
	}

	public void handleFrameRemoved() {
		Utils.mRendererWidgetImageCache = null;
		Utils.mRendererWidgetImageRotatedCache = null;
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean preferFullHeight() {
		return true;
	}

	private void buildLayout(int width, int height) {
		int size = AppGlobalSettings.getParagraphFontSize();
		settings = new RenderingLayoutSettings();
		settings.setElementsRenderingWidth(width);
		settings.setParagraphFont(Font.getFont(Font.FACE_SYSTEM, AppGlobalSettings.getParagraphFontStyle(), size));
		settings.setTitleFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size));
		settings.setTextColor(AppGlobalSettings.getTextColor());
		settings.setBackgroundColor(AppGlobalSettings.getBackgroundColor());
		layout = new RenderingLayout(settings);
		layout.setCurrentBookPosition(provider.getCurrentTopVisibleBlockId(),
				provider.getCurrentDescriptorOfTopYRenderingLayout());
		layout.setLastValidBlockId(provider.getLastValidBlockId());
		layoutWidth = width;
		layoutHeight = height;
		// a block still asked by an older layout is dropped when it comes
		requestedBlockId = -1;
	}

	// quarter turns of the picture (clockwise)
	private int quarters() {
		if (rotation == AppGlobalSettings.ROTATION_MODE_90) {
			return 1;
		} else if (rotation == AppGlobalSettings.ROTATION_MODE_180) {
			return 2;
		} else if (rotation == AppGlobalSettings.ROTATION_MODE_270) {
			return 3;
		}
		return 0;
	}

	protected void paintImpl(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		if (provider == null || w <= 0 || h <= 0) {
			return;
		}
		rotation = AppGlobalSettings.getRotateMode();
		boolean swap = (quarters() & 1) != 0;
		int lw = swap ? h : w;
		int lh = swap ? w : h;
		// A smaller widget (the menu shown) only clips the page; a bigger one lays the book anew
		// from the position kept in the provider.
		if (layout == null || lw > layoutWidth || lh > layoutHeight) {
			buildLayout(lw, lh);
		}
		Image image = Utils.mRendererWidgetImageCache;
		if (image == null || image.getWidth() != layoutWidth || image.getHeight() != layoutHeight) {
			image = Utils.mRendererWidgetImageCache = Image.createImage(layoutWidth, layoutHeight);
		}
		Graphics ig = image.getGraphics();
		layout.renderElements(ig);

		// Blocks are unloaded only while none is asked, so the one that comes still joins the
		// ends of the layout.
		if (requestedBlockId < 0) {
			layout.unloadUnusedBlocks(ig);
			int id = layout.getRequiredDataBlockId(ig);
			if (provider.isBlockIdValid(id)) {
				requestedBlockId = id;
				provider.loadBookBlockDataById(id);
			}
		}
		int topBlockId = layout.getCurrentTopBlockId();
		provider.setCurrentTopVisibleBlockId(topBlockId);
		provider.setCurrentDescriptorOfTopYRenderingLayout(layout.getCurrentDescriptorOfTopElement());
		provider.updateBookProgress(topBlockId);

		if (rotation == AppGlobalSettings.ROTATION_MODE_NONE) {
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			int rw = swap ? layoutHeight : layoutWidth;
			int rh = swap ? layoutWidth : layoutHeight;
			Image rotated = Utils.mRendererWidgetImageRotatedCache;
			if (rotated == null || rotated.getWidth() != rw || rotated.getHeight() != rh) {
				rotated = Utils.mRendererWidgetImageRotatedCache = Image.createImage(rw, rh);
			}
			rotated.getGraphics().drawRegion(image, 0, 0, layoutWidth, layoutHeight, rotation, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(rotated, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (requestedBlockId >= 0 && AppGlobalSettings.getShowLoadingIndicator()) {
			g.setColor(settings.getTextColor());
			g.fillRect(w - 8, 2, 6, 6);
		}
	}

	private void userAction() {
		if (lightController != null) {
			lightController.userActionPerformed();
		}
	}

	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		userAction();
		// digits are the screen's shortcuts
		if (layout == null || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
			return false;
		}
		int direction; // 0 up, 1 right, 2 down, 3 left
		switch (gameAction) {
		case Canvas.UP:
			direction = 0;
			break;
		case Canvas.RIGHT:
			direction = 1;
			break;
		case Canvas.DOWN:
			direction = 2;
			break;
		case Canvas.LEFT:
			direction = 3;
			break;
		case Canvas.FIRE: // always forward
			direction = 2 + quarters();
			break;
		default:
			return false;
		}
		// the reader holds the phone turned back against the picture: key direction as he sees it
		direction = (direction - quarters() + 4) % 4;
		boolean forward = direction == 1 || direction == 2;
		if (repeated) {
			int step = settings.getParagraphFont().getHeight();
			layout.scrollDown(forward ? -step : step);
		} else if (forward) {
			layout.pageDown();
		} else {
			layout.pageUp();
		}
		invalidate();
		return true;
	}

	public boolean processPointerEvent(int type, int x, int y) {
		userAction();
		if (layout == null) {
			return false;
		}
		int layoutY; // y in the layout, as the reader sees it
		switch (quarters()) {
		case 1:
			layoutY = layoutHeight - x;
			break;
		case 2:
			layoutY = layoutHeight - y;
			break;
		case 3:
			layoutY = x;
			break;
		default:
			layoutY = y;
		}
		if (type == POINTER_PRESSED) {
			pointerStartY = pointerLastY = layoutY;
			pointerDragged = false;
		} else if (type == POINTER_DRAGGED) {
			if (pointerDragged || Math.abs(layoutY - pointerStartY) > 8) {
				pointerDragged = true;
				// the text follows the finger
				layout.scrollDown(layoutY - pointerLastY);
				pointerLastY = layoutY;
				invalidate();
			}
		} else if (type == POINTER_RELEASED && !pointerDragged) {
			if (layoutY > layoutHeight / 2) {
				layout.pageDown();
			} else {
				layout.pageUp();
			}
			invalidate();
		}
		return true;
	}

	/**
	 * Runs on the Worker. Only the block asked is taken, the first one of a layout being the one
	 * at the kept position.
	 */
	public void handleBookBlockLoaded(BookBlockData blockData) {
		if (layout != null && blockData.getId() == requestedBlockId) {
			requestedBlockId = -1;
			if (blockData.getTextData() == null) {
				// reading failed (already alerted): an empty block, so the next ones still come
				blockData.setTextData("");
			}
			layout.addBookBlockDataToRenderingLayout(blockData);
			invalidate();
		}
	}

	public void bookRendererDataProviderBookIndexesLoadingSuccess() {
	}

	public void bookRendererDataProviderBookIndexesLoadingError(String error) {
	}
}
