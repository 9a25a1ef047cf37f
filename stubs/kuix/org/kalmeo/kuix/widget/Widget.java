// Stand-in for Kuix's Widget: holds only what the project calls, plus the plain layout, drawing,
// binding and focus the stand-in needs. A widget shows its own text (wrapped) and then its
// visible children stacked top to bottom.
package org.kalmeo.kuix.widget;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixCanvas;
import org.kalmeo.kuix.core.model.DataProvider;

public class Widget {

	public static final int POINTER_PRESSED = 1;
	public static final int POINTER_DRAGGED = 2;
	public static final int POINTER_RELEASED = 3;

	static final int PAD = 2;

	public Widget parent;

	final Vector children = new Vector();
	String tag, id, styleClass, text = "";
	Hashtable style, attrs, bindings;
	/** dp: the provider given to this widget (screen root, list item); boundDp: the one it follows. */
	DataProvider dp, boundDp;
	boolean visible = true, focused;
	int x, y, width, height;
	Vector lines;

	public Widget() {
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Asks for a repaint of the canvas (any thread). */
	public void invalidate() {
		KuixCanvas c = Kuix.getCanvas();
		if (c != null) c.repaint();
	}

	/** Draws the widget's own stuff; the graphics are at the widget's top-left, clipped to it. */
	protected void paintImpl(Graphics g) {
		if (lines == null) return;
		int fh = g.getFont().getHeight();
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), PAD, PAD + i * fh, Graphics.TOP | Graphics.LEFT);
		}
	}

	public boolean isFocusable() {
		return false;
	}

	/** Key hook of the focused (or custom focusable) widget; true when the event was used. */
	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		return false;
	}

	/** Pointer hook, x and y relative to the widget; true when the event was used. */
	public boolean processPointerEvent(int type, int x, int y) {
		return false;
	}

	/** Receives an attribute bound as exactly "@{property}" whose value is not a String. */
	public boolean setObjectAttribute(String name, Object value) {
		return false;
	}

	/** True: the widget gets the room left on the screen. */
	public boolean preferFullHeight() {
		return false;
	}

	public String getId() {
		return id;
	}

	/** Searches this widget and its subtree. */
	public Widget getWidget(String id) {
		if (id.equals(this.id)) return this;
		for (int i = 0; i < children.size(); i++) {
			Widget w = ((Widget) children.elementAt(i)).getWidget(id);
			if (w != null) return w;
		}
		return null;
	}

	/** The first child (screen: its widgets; the bottom bar is not a child). */
	public Widget getFirstChild() {
		return children.isEmpty() ? null : (Widget) children.elementAt(0);
	}

	public Widget getNextSibling() {
		if (parent == null) return null;
		int i = parent.children.indexOf(this);
		return i < 0 || i + 1 >= parent.children.size() ? null : (Widget) parent.children.elementAt(i + 1);
	}

	public void add(Widget child) {
		if (child.parent != null) child.remove();
		children.addElement(child);
		child.parent = this;
		invalidate();
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
		invalidate();
	}

	public String getStyleClass() {
		return styleClass;
	}

	/** "name: value; …" — color, bg-color, font-size and font-style are honoured. */
	public void parseAuthorStyle(String style) {
		this.style = Loader.parseStyle(style);
		invalidate();
	}

	public void clearCachedStyle(boolean propagate) {
		invalidate();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) dropFocusInside();
		invalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void requestFocus() {
		FocusManager fm = focusManager();
		if (fm != null) fm.setFocus(this);
	}

	public void remove() {
		if (parent == null) return;
		dropFocusInside();
		parent.children.removeElement(this);
		parent.invalidate();
		parent = null;
	}

	/** Drops the bindings of this widget and its subtree. */
	public void cleanUp() {
		if (boundDp != null) boundDp.removeBinding(this);
		boundDp = null;
		for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).cleanUp();
	}

	/** The visible text of this widget and its visible descendants, in document order, one per line. */
	public String getText() {
		StringBuffer sb = new StringBuffer();
		collectText(sb);
		return sb.toString();
	}

	/** The item DataProvider for widgets built from a list renderer, else the screen's. */
	public DataProvider getDataProvider() {
		for (Widget w = this; w != null; w = w.parent) {
			if (w.dp != null) return w.dp;
		}
		return null;
	}

	/** Called by a DataProvider this widget is bound to (op: 0 update, 1 add, 2 remove, 3 remove all). */
	public void dataChanged(DataProvider provider, String property, int op, DataProvider item) {
		if (provider != boundDp || bindings == null) return;
		String key = "@{" + property + "}";
		for (Enumeration e = bindings.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String template = (String) bindings.get(name);
			if (template.indexOf(key) >= 0) applyBinding(name, template);
		}
	}

	// ---- stand-in internals

	void collectText(StringBuffer sb) {
		if (!visible) return;
		appendLine(sb, text);
		for (int i = 0; i < children.size(); i++) ((Widget) children.elementAt(i)).collectText(sb);
	}

	static void appendLine(StringBuffer sb, String s) {
		if (s == null || s.length() == 0) return;
		if (sb.length() > 0) sb.append('\n');
		sb.append(s);
	}

	void setAttribute(String name, String value) {
		if ("id".equals(name)) id = value;
		else if ("class".equals(name)) styleClass = value;
		else if ("style".equals(name)) style = Loader.parseStyle(value);
		else if ("visible".equals(name)) visible = !"false".equals(value);
		else if ("text".equals(name)) text = value;
		else {
			if (attrs == null) attrs = new Hashtable();
			attrs.put(name, value);
		}
		invalidate();
	}

	String attr(String name) {
		return attrs == null ? null : (String) attrs.get(name);
	}

	void bind(String name, String template, DataProvider provider) {
		if (bindings == null) bindings = new Hashtable();
		bindings.put(name, template);
		if (provider != null && boundDp == null) {
			boundDp = provider;
			provider.addBinding(this);
		}
		applyBinding(name, template);
	}

	void applyBinding(String name, String t) {
		DataProvider p = boundDp;
		if (t.startsWith("@{") && t.indexOf('}') == t.length() - 1) {
			Object v = p == null ? null : p.getValue(t.substring(2, t.length() - 1));
			if (v != null && !(v instanceof String) && setObjectAttribute(name, v)) return;
			setAttribute(name, v == null ? "" : v.toString());
			return;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0, s;
		while ((s = t.indexOf("@{", i)) >= 0) {
			int e = t.indexOf('}', s);
			if (e < 0) break;
			sb.append(t.substring(i, s));
			Object v = p == null ? null : p.getValue(t.substring(s + 2, e));
			if (v != null) sb.append(v);
			i = e + 1;
		}
		sb.append(t.substring(i));
		setAttribute(name, sb.toString());
	}

	/** Sends the action held in the attribute (onaction, onfocus, …), with this widget as owner. */
	void fire(String attribute) {
		String a = attr(attribute);
		if (a != null) Kuix.callActionMethod(Kuix.parseMethod(a, this));
	}

	/** FIRE or a tap. */
	void activate() {
	}

	/** The screen or popup holding this widget. */
	Widget root() {
		Widget w = this;
		while (w.parent != null && !(w instanceof PopupBox)) w = w.parent;
		return w;
	}

	FocusManager focusManager() {
		Widget r = root();
		if (r instanceof Screen) return ((Screen) r).fm;
		if (r instanceof PopupBox) return ((PopupBox) r).fm;
		return null;
	}

	boolean isIn(Widget ancestor) {
		for (Widget w = this; w != null; w = w.parent) {
			if (w == ancestor) return true;
			if (w instanceof PopupBox) return false;
		}
		return false;
	}

	void dropFocusInside() {
		FocusManager fm = focusManager();
		if (fm != null && fm.focused != null && fm.focused.isIn(this)) fm.drop();
	}

	boolean wantsFull() {
		if (!visible) return false;
		if (preferFullHeight()) return true;
		for (int i = 0; i < children.size(); i++) {
			if (((Widget) children.elementAt(i)).wantsFull()) return true;
		}
		return false;
	}

	/** Sets the bounds for the given width; room is the height left for a full-height widget. */
	int layout(int w, int room) {
		width = w;
		Font f = font();
		lines = text.length() > 0 ? wrap(text, f, w - 2 * PAD) : null;
		int top = lines == null ? 0 : lines.size() * f.getHeight() + 2 * PAD;
		height = top + layoutChildren(0, top, w, room - top);
		if (preferFullHeight() && height < room) height = room;
		return height;
	}

	int layoutChildren(int left, int top, int w, int room) {
		Widget full = null;
		int sum = 0;
		for (int i = 0; i < children.size(); i++) {
			Widget c = (Widget) children.elementAt(i);
			if (!c.visible || c instanceof PopupBox) continue;
			if (full == null && c.wantsFull()) full = c;
			else sum += c.layout(w, 0);
		}
		if (full != null) full.layout(w, Math.max(room - sum, 3 * font().getHeight()));
		int yy = top;
		for (int i = 0; i < children.size(); i++) {
			Widget c = (Widget) children.elementAt(i);
			if (!c.visible || c instanceof PopupBox) continue;
			c.x = left;
			c.y = yy;
			yy += c.height;
		}
		return yy - top;
	}

	void paint(Graphics g) {
		if (!visible || width <= 0 || height <= 0) return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.translate(x, y);
		g.clipRect(0, 0, width, height);
		if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
			int bg = focused && !preferFullHeight() ? 0xB8D0F0 : bgColor();
			if (bg >= 0) {
				g.setColor(bg);
				g.fillRect(0, 0, width, height);
			}
			g.setFont(font());
			g.setColor(color());
			paintImpl(g);
			for (int i = 0; i < children.size(); i++) {
				Widget c = (Widget) children.elementAt(i);
				if (!(c instanceof PopupBox)) c.paint(g);
			}
		}
		g.translate(-x, -y);
		g.setClip(cx, cy, cw, ch);
	}

	String styleValue(String property) {
		String v = style == null ? null : (String) style.get(property);
		if (v == null && styleClass != null) v = Loader.cssValue("." + styleClass, property);
		if (v == null && tag != null) v = Loader.cssValue(tag.toLowerCase(), property);
		return v;
	}

	String inherited(String property) {
		for (Widget w = this; w != null; w = w.parent) {
			String v = w.styleValue(property);
			if (v != null) return v;
		}
		return null;
	}

	int color() {
		return Loader.parseColor(inherited("color"), 0x000000);
	}

	int bgColor() {
		return Loader.parseColor(styleValue("bg-color"), -1);
	}

	Font font() {
		String size = inherited("font-size"), st = inherited("font-style");
		int s = Font.SIZE_MEDIUM, face = Font.STYLE_PLAIN;
		if (size != null) {
			if (size.indexOf("small") >= 0) s = Font.SIZE_SMALL;
			else if (size.indexOf("large") >= 0) s = Font.SIZE_LARGE;
		}
		if (st != null) {
			if (st.indexOf("bold") >= 0) face |= Font.STYLE_BOLD;
			if (st.indexOf("italic") >= 0) face |= Font.STYLE_ITALIC;
			if (st.indexOf("underline") >= 0) face |= Font.STYLE_UNDERLINED;
		}
		return Font.getFont(Font.FACE_SYSTEM, face, s);
	}

	/** Word wrap to the width; '\n' ends a line; a word too long is cut. */
	static Vector wrap(String s, Font f, int w) {
		Vector out = new Vector();
		if (w < 10) w = 10;
		int start = 0;
		while (true) {
			int nl = s.indexOf('\n', start);
			String para = s.substring(start, nl < 0 ? s.length() : nl);
			String line = "";
			int i = 0;
			while (i <= para.length()) {
				int sp = para.indexOf(' ', i);
				if (sp < 0) sp = para.length();
				String word = para.substring(i, sp);
				i = sp + 1;
				String cand = line.length() == 0 ? word : line + " " + word;
				if (f.stringWidth(cand) <= w) {
					line = cand;
					continue;
				}
				if (line.length() > 0) out.addElement(line);
				line = word;
				while (line.length() > 1 && f.stringWidth(line) > w) {
					int n = line.length() - 1;
					while (n > 1 && f.stringWidth(line.substring(0, n)) > w) n--;
					out.addElement(line.substring(0, n));
					line = line.substring(n);
				}
			}
			if (line.length() > 0) out.addElement(line);
			if (nl < 0) break;
			start = nl + 1;
		}
		return out;
	}
}
