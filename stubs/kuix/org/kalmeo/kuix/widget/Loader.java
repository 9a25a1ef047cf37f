// Stand-in for Kuix's XML and CSS loading: holds only what the project's screens use. Screens
// and popups are read with LightXmlParser into a tree of nodes, then built into widgets through
// the MIDlet's converter; @{property} texts and attributes are bound to the nearest DataProvider.
package org.kalmeo.kuix.widget;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.model.DataProvider;
import org.kalmeo.util.xml.LightXmlParser;
import org.kalmeo.util.xml.LightXmlParserHandler;

public final class Loader {

	/** An XML element: tag, attributes, children and its text (whitespace collapsed). */
	public static final class Node {
		String tag;
		Hashtable attrs;
		Node up;
		final Vector children = new Vector();
		final StringBuffer text = new StringBuffer();
	}

	private static final Hashtable css = new Hashtable();

	private static class Builder implements LightXmlParserHandler {
		Node root, current;

		public void startDocument() {
		}

		public void startElement(String name, Hashtable attributes) {
			Node n = new Node();
			n.tag = name;
			n.attrs = attributes;
			n.up = current;
			if (current == null) root = n;
			else current.children.addElement(n);
			current = n;
		}

		public void endElement(String name) {
			current = current.up;
		}

		public void characters(String text, boolean isCDATA) {
			String s = collapse(text);
			if (current == null || s.length() == 0) return;
			if (current.text.length() > 0) current.text.append(' ');
			current.text.append(s);
		}

		public void endDocument() {
		}
	}

	static String collapse(String s) {
		StringBuffer sb = new StringBuffer();
		boolean space = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				space = sb.length() > 0;
			} else {
				if (space) sb.append(' ');
				space = false;
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Builds the widget tree of an XML resource, bound to the provider. */
	public static Widget load(String path, DataProvider provider) {
		InputStream in = Loader.class.getResourceAsStream(path);
		if (in == null) throw new IllegalArgumentException("No resource " + path);
		Builder b = new Builder();
		LightXmlParser.parse(in, null, b);
		try {
			in.close();
		} catch (Exception e) {
		}
		return build(b.root, null, provider, true);
	}

	static Widget build(Node n, Widget parent, DataProvider provider, boolean own) {
		Widget w = Kuix.getConverter().convertWidgetTag(n.tag);
		if (w == null) w = new Widget();
		w.tag = n.tag;
		if (own) w.dp = provider;
		if (parent != null) parent.add(w);
		for (int i = 0; i < n.children.size(); i++) {
			Node c = (Node) n.children.elementAt(i);
			if ("_renderer".equals(c.tag) && w instanceof List) ((List) w).template = c;
		}
		if (n.attrs != null) {
			for (Enumeration e = n.attrs.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				String v = (String) n.attrs.get(k);
				if (v.indexOf("@{") >= 0) w.bind(k.toLowerCase(), v, provider);
				else w.setAttribute(k.toLowerCase(), v);
			}
		}
		for (int i = 0; i < n.children.size(); i++) {
			Node c = (Node) n.children.elementAt(i);
			if (!("_renderer".equals(c.tag) && w instanceof List)) build(c, w, provider, false);
		}
		String t = n.text.toString();
		if (t.length() > 0) {
			if (t.indexOf("@{") >= 0) w.bind("text", t, provider);
			else w.setAttribute("text", t);
		}
		return w;
	}

	/** Shows an alert popup: the message and one button per label (a null action only closes). */
	public static PopupBox alert(String message, String[] labels, String[] actions) {
		PopupBox p = new PopupBox();
		TextArea t = new TextArea();
		t.tag = "textArea";
		t.text = message == null ? "" : message;
		p.add(t);
		for (int i = 0; i < labels.length; i++) {
			Button b = new Button();
			b.tag = "button";
			b.text = labels[i];
			if (actions[i] != null) b.setAttribute("onaction", actions[i]);
			p.add(b);
		}
		Kuix.getCanvas().getDesktop().addPopup(p);
		return p;
	}

	/** Rules ".class { name: value; … }" (and "tag { … }"). */
	public static void parseCss(String s) {
		int c;
		while ((c = s.indexOf("/*")) >= 0) {
			int e = s.indexOf("*/", c);
			s = s.substring(0, c) + (e < 0 ? "" : s.substring(e + 2));
		}
		int i = 0, open;
		while ((open = s.indexOf('{', i)) >= 0) {
			int close = s.indexOf('}', open);
			if (close < 0) break;
			Hashtable props = parseStyle(s.substring(open + 1, close));
			String selectors = s.substring(i, open) + ",";
			int start = 0, comma;
			while ((comma = selectors.indexOf(',', start)) >= 0) {
				String sel = selectors.substring(start, comma).trim().toLowerCase();
				start = comma + 1;
				if (sel.length() == 0) continue;
				Hashtable old = (Hashtable) css.get(sel);
				if (old == null) css.put(sel, old = new Hashtable());
				for (Enumeration e = props.keys(); e.hasMoreElements();) {
					Object k = e.nextElement();
					old.put(k, props.get(k));
				}
			}
			i = close + 1;
		}
	}

	static Hashtable parseStyle(String s) {
		Hashtable h = new Hashtable();
		int start = 0;
		while (start < s.length()) {
			int end = s.indexOf(';', start);
			if (end < 0) end = s.length();
			String pair = s.substring(start, end);
			int colon = pair.indexOf(':');
			if (colon > 0) h.put(pair.substring(0, colon).trim().toLowerCase(), pair.substring(colon + 1).trim());
			start = end + 1;
		}
		return h;
	}

	static String cssValue(String selector, String property) {
		Hashtable h = (Hashtable) css.get(selector.toLowerCase());
		return h == null ? null : (String) h.get(property);
	}

	/** "#rrggbb" (or "rrggbb"); the default when missing or bad. */
	static int parseColor(String s, int def) {
		if (s == null) return def;
		s = s.trim();
		if (s.startsWith("#")) s = s.substring(1);
		try {
			return Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
