// Stand-in for Kuix's Widget: holds only what the project calls.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.model.DataProvider;

public class Widget {

	public static final int POINTER_PRESSED = 1;
	public static final int POINTER_DRAGGED = 2;
	public static final int POINTER_RELEASED = 3;

	public Widget parent;

	public Widget() {
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public void invalidate() {
	}

	protected void paintImpl(Graphics g) {
	}

	public boolean isFocusable() {
		return false;
	}

	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		return false;
	}

	public boolean processPointerEvent(int type, int x, int y) {
		return false;
	}

	public boolean setObjectAttribute(String name, Object value) {
		return false;
	}

	public boolean preferFullHeight() {
		return false;
	}

	public String getId() {
		return null;
	}

	public Widget getWidget(String id) {
		return null;
	}

	public void add(Widget child) {
	}

	public void setStyleClass(String styleClass) {
	}

	public String getStyleClass() {
		return null;
	}

	public void parseAuthorStyle(String style) {
	}

	public void clearCachedStyle(boolean propagate) {
	}

	public void setVisible(boolean visible) {
	}

	public boolean isVisible() {
		return true;
	}

	public void requestFocus() {
	}

	public void remove() {
	}

	public void cleanUp() {
	}

	public String getText() {
		return "";
	}

	public DataProvider getDataProvider() {
		return null;
	}
}
