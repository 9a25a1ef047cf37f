// Stand-in for Kuix's Screen: holds only what the project calls. Drawn as a title line, the
// widgets (scrolled to keep the focus in view) and the bottom bar with the soft-key labels.
package org.kalmeo.kuix.widget;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;

/**
 * In this stub a screen stacks its widgets top to bottom through Widget.layoutChildren, and up and
 * down scroll by half the content height. Any layout a Kuix style sheet sets with its layout
 * property, such as an inline or border layout, has no effect here.
 */
public class Screen extends Widget {

	/** The bottom bar: the labels of screenFirstMenu (left) and screenSecondMenu (right). */
	public static class ScreenBar extends Widget {

		ScreenMenu menu(boolean second) {
			for (int i = 0; i < children.size(); i++) {
				ScreenMenu m = (ScreenMenu) children.elementAt(i);
				if (m.second == second && m.visible) return m;
			}
			return null;
		}

		protected void paintImpl(Graphics g) {
			g.setColor(0xD8D8D8);
			g.fillRect(0, 0, width, height);
			g.setColor(color());
			ScreenMenu m = menu(false);
			if (m != null) g.drawString(m.text, PAD, PAD, Graphics.TOP | Graphics.LEFT);
			m = menu(true);
			if (m != null) g.drawString(m.text, width - PAD, PAD, Graphics.TOP | Graphics.RIGHT);
		}
	}

	final FocusManager fm = new FocusManager(this);
	final ScreenBar bar = new ScreenBar();
	String title = "";
	Hashtable shortcuts;
	int shortcutKinds, scrollY, titleH, barH, contentH, totalH;

	public Screen() {
		bar.parent = this;
	}

	public void setCurrent() {
		Kuix.getCanvas().getDesktop().setCurrentScreen(this);
	}

	public FocusManager getFocusManager() {
		return fm;
	}

	public ScreenBar getBottomBar() {
		return bar;
	}

	/** "key=action|key=action": softleft, softright, fire, up, down, left, right, 0…9, *, #, back. */
	public void setShortcuts(String shortcuts, byte kinds) {
		this.shortcuts = new Hashtable();
		shortcutKinds = kinds;
		int start = 0;
		while (start < shortcuts.length()) {
			int end = shortcuts.indexOf('|', start);
			if (end < 0) end = shortcuts.length();
			String pair = shortcuts.substring(start, end);
			int eq = pair.indexOf('=');
			if (eq > 0) this.shortcuts.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
			start = end + 1;
		}
	}

	public String getTitle() {
		return title;
	}

	public void add(Widget child) {
		if (child instanceof ScreenMenu) bar.add(child);
		else super.add(child);
	}

	public Widget getWidget(String id) {
		Widget w = super.getWidget(id);
		return w != null ? w : bar.getWidget(id);
	}

	public void remove() {
		Desktop d = Kuix.getCanvas().getDesktop();
		if (d.current == this) d.setCurrentScreen(null);
	}

	public void cleanUp() {
		super.cleanUp();
		bar.cleanUp();
	}

	void collectText(StringBuffer sb) {
		if (!visible) return;
		appendLine(sb, title);
		for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).collectText(sb);
		bar.collectText(sb);
	}

	void setAttribute(String name, String value) {
		if ("title".equals(name)) {
			title = value;
			invalidate();
		} else if ("shortcuts".equals(name)) {
			setShortcuts(value, (byte) 2);
		} else {
			super.setAttribute(name, value);
		}
	}

	static Font titleFont() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	void layoutScreen(int w, int h) {
		width = w;
		height = h;
		titleH = title.length() > 0 ? titleFont().getHeight() + 2 * PAD : 0;
		barH = bar.visible && bar.children.size() > 0 ? bar.font().getHeight() + 2 * PAD : 0;
		bar.x = 0;
		bar.y = h - barH;
		bar.width = w;
		bar.height = barH;
		contentH = h - titleH - barH;
		totalH = layoutChildren(0, 0, w, contentH);
		scroll(0);
	}

	void scroll(int step) {
		scrollY += step * (contentH / 2);
		if (scrollY > totalH - contentH) scrollY = totalH - contentH;
		if (scrollY < 0) scrollY = 0;
		invalidate();
	}

	private void layout() {
		Desktop d = Kuix.getCanvas().getDesktop();
		layoutScreen(d.w(), d.h());
	}

	private int top(Widget w) {
		int top = 0;
		for (Widget v = w; v != this && v != null; v = v.parent) top += v.y;
		return top;
	}

	private boolean inView(Widget w) {
		return top(w) < scrollY + contentH && top(w) + w.height > scrollY;
	}

	/** UP/DOWN: focus the next focusable widget when it shows, else scroll half a screen. */
	void moveOrScroll(int step) {
		layout();
		Vector v = fm.focusables();
		int i = v.indexOf(fm.focused);
		Widget next = null;
		for (int j = 0; i < 0 && j < v.size() && next == null; j++) {
			if (inView((Widget) v.elementAt(j))) next = (Widget) v.elementAt(j);
		}
		if (i >= 0 && i + step >= 0 && i + step < v.size()) next = (Widget) v.elementAt(i + step);
		boolean canScroll = step > 0 ? scrollY < totalH - contentH : scrollY > 0;
		if (next != null && (inView(next) || !canScroll)) fm.setFocus(next);
		else scroll(step);
	}

	void ensureVisible(Widget w) {
		layout();
		int top = top(w);
		if (top + w.height > scrollY + contentH) scrollY = top + w.height - contentH;
		if (top < scrollY) scrollY = top;
		scroll(0);
	}

	void paintScreen(Graphics g, int w, int h) {
		layoutScreen(w, h);
		int bg = bgColor();
		g.setColor(bg >= 0 ? bg : 0xFFFFFF);
		g.fillRect(0, 0, w, h);
		if (titleH > 0) {
			g.setColor(0x304878);
			g.fillRect(0, 0, w, titleH);
			g.setColor(0xFFFFFF);
			g.setFont(titleFont());
			g.drawString(title, PAD, PAD, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, titleH, w, contentH);
		g.translate(0, titleH - scrollY);
		for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).paint(g);
		g.translate(0, scrollY - titleH);
		g.setClip(0, 0, w, h);
		if (barH > 0) bar.paint(g);
	}
}
