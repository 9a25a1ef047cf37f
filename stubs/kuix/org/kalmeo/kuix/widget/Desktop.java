// Stand-in for Kuix's Desktop: holds only what the project calls. It holds the current screen
// and the popups, paints them, and routes keys and pointer events (called on the Worker).
package org.kalmeo.kuix.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixCanvas;

/**
 * Paints the current screen and then each popup in the order they were added, and routes keys and
 * pointer events so that only the top popup takes them while one is open. In this stub the codes
 * -1 to -5 are read directly as UP, DOWN, LEFT, RIGHT and FIRE, and -6, -7, -8 and -11 as the soft
 * keys and back, whatever the device. Kuix itself maps key codes for each device platform.
 */
public class Desktop extends Widget {

	Screen current;
	final Vector popups = new Vector();
	private Widget pressed;

	public Screen getCurrentScreen() {
		return current;
	}

	/** Removes every popup whose XML tag is the given one (case-insensitive). */
	public void removeAllPopupFromTag(String tag) {
		Vector copy = new Vector();
		for (int i = 0; i < popups.size(); i++) copy.addElement(popups.elementAt(i));
		for (int i = 0; i < copy.size(); i++) {
			PopupBox p = (PopupBox) copy.elementAt(i);
			if (tag.equalsIgnoreCase(p.tag)) removePopup(p);
		}
	}

	public PopupBox getTopPopup() {
		return popups.isEmpty() ? null : (PopupBox) popups.lastElement();
	}

	public void addPopup(PopupBox popup) {
		if (!popups.contains(popup)) popups.addElement(popup);
		popup.fm.focusFirst();
		invalidate();
	}

	void removePopup(PopupBox popup) {
		popups.removeElement(popup);
		invalidate();
	}

	void setCurrentScreen(Screen screen) {
		current = screen;
		if (screen != null && screen.fm.focused == null) {
			screen.fm.focusFirst();
			screen.scrollY = 0;
		}
		invalidate();
	}

	int w() {
		KuixCanvas c = Kuix.getCanvas();
		return c != null && c.getWidth() > 0 ? c.getWidth() : 240;
	}

	int h() {
		KuixCanvas c = Kuix.getCanvas();
		return c != null && c.getHeight() > 0 ? c.getHeight() : 320;
	}

	public void paintDesktop(Graphics g, int w, int h) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		if (current != null) current.paintScreen(g, w, h);
		for (int i = 0; i < popups.size(); i++) {
			PopupBox p = (PopupBox) popups.elementAt(i);
			p.layoutPopup(w, h);
			p.paint(g);
		}
	}

	static int gameAction(int code) {
		switch (code) {
		case -1: return Canvas.UP;
		case -2: return Canvas.DOWN;
		case -3: return Canvas.LEFT;
		case -4: return Canvas.RIGHT;
		case -5: return Canvas.FIRE;
		}
		if (code >= 0) return 0;
		try {
			return Kuix.getCanvas().getGameAction(code);
		} catch (Exception e) {
			return 0;
		}
	}

	static String keyName(int code, int ga) {
		switch (code) {
		case -6: return "softleft";
		case -7: return "softright";
		case -8: case -11: return "back";
		case '*': return "*";
		case '#': return "#";
		}
		if (code >= '0' && code <= '9') return String.valueOf((char) code);
		switch (ga) {
		case Canvas.FIRE: return "fire";
		case Canvas.UP: return "up";
		case Canvas.DOWN: return "down";
		case Canvas.LEFT: return "left";
		case Canvas.RIGHT: return "right";
		}
		return null;
	}

	/** A key: the top popup takes it; else the screen's shortcuts, the focused (or custom
	 * focusable) widget's hook, then soft keys and UP/DOWN focus movement. */
	public void processKey(int code, boolean repeated) {
		int ga = gameAction(code);
		String name = keyName(code, ga);
		boolean soft = "softleft".equals(name) || "softright".equals(name);
		PopupBox p = getTopPopup();
		if (p != null) {
			Widget f = p.fm.focused;
			if (f != null && f.processKeyEvent(code, ga, repeated)) return;
			if (ga == Canvas.UP || ga == Canvas.DOWN) p.fm.move(ga == Canvas.DOWN ? 1 : -1);
			else if (repeated) return;
			else if (p instanceof MenuPopup) {
				if ("softleft".equals(name) && f != null) f.activate();
				else if ("softright".equals(name) || "back".equals(name)) p.close();
			} else if (soft) {
				Button b = p.softButton("softright".equals(name));
				if (b != null) b.activate();
			}
			return;
		}
		Screen s = current;
		if (s == null) return;
		if (name != null && s.shortcuts != null && (!repeated || (s.shortcutKinds & 8) != 0)) {
			String action = (String) s.shortcuts.get(name);
			if (action != null) {
				Kuix.callActionMethod(Kuix.parseMethod(action, s));
				return;
			}
		}
		Widget f = s.fm.focused != null ? s.fm.focused : s.fm.custom();
		if (f != null && f.processKeyEvent(code, ga, repeated)) return;
		if (soft && !repeated) {
			ScreenMenu m = s.bar.menu("softright".equals(name));
			if (m != null) m.activate();
		} else if (ga == Canvas.UP || ga == Canvas.DOWN) {
			s.moveOrScroll(ga == Canvas.DOWN ? 1 : -1);
		}
	}

	/** A pointer event in canvas coordinates; a release nobody used is a tap (focus + activate). */
	public void processPointer(int type, int px, int py) {
		int w = w(), h = h();
		PopupBox p = getTopPopup();
		Screen s = current;
		if (type == POINTER_PRESSED) {
			pressed = null;
			if (p != null) {
				p.layoutPopup(w, h);
				if (px >= p.x && px < p.x + p.width && py >= p.y && py < p.y + p.height) pressed = hit(p, px - p.x, py - p.y);
				else if (p instanceof MenuPopup) p.close();
			} else if (s != null) {
				s.layoutScreen(w, h);
				if (py >= h - s.barH) pressed = s.barH > 0 ? s.bar : null;
				else if (py >= s.titleH) pressed = hit(s, px, py - s.titleH + s.scrollY);
			}
		}
		Widget t = pressed;
		if (t == null) return;
		if (s != null && t == s.bar) {
			if (type == POINTER_RELEASED) {
				ScreenMenu m = s.bar.menu(px >= w / 2);
				if (m != null) m.activate();
			}
			return;
		}
		Widget root = t.root();
		for (Widget v = t; v != null; v = v.parent) {
			int ax = 0, ay = 0;
			for (Widget u = v; u != root; u = u.parent) {
				ax += u.x;
				ay += u.y;
			}
			if (root instanceof Screen) ay += s.titleH - s.scrollY;
			else {
				ax += root.x;
				ay += root.y;
			}
			if (v.processPointerEvent(type, px - ax, py - ay)) return;
			if (v == root) break;
		}
		if (type == POINTER_RELEASED) {
			pressed = null;
			while (t != null && t != root && !t.isFocusable()) t = t.parent;
			if (t != null && t != root) {
				t.focusManager().setFocus(t);
				t.activate();
			}
		}
	}

	private static Widget hit(Widget w, int x, int y) {
		for (int i = w.children.size() - 1; i >= 0; i--) {
			Widget c = (Widget) w.children.elementAt(i);
			if (c.visible && !(c instanceof PopupBox) && x >= c.x && x < c.x + c.width && y >= c.y && y < c.y + c.height) {
				return hit(c, x - c.x, y - c.y);
			}
		}
		return w;
	}
}
