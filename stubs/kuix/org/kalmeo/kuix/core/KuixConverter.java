// Stand-in for Kuix's KuixConverter: holds only what the project calls. The XML loader asks the
// MIDlet's converter for the widget of every tag.
package org.kalmeo.kuix.core;

import org.kalmeo.kuix.widget.Button;
import org.kalmeo.kuix.widget.Choice;
import org.kalmeo.kuix.widget.Gauge;
import org.kalmeo.kuix.widget.List;
import org.kalmeo.kuix.widget.ListItem;
import org.kalmeo.kuix.widget.Menu;
import org.kalmeo.kuix.widget.MenuItem;
import org.kalmeo.kuix.widget.MenuPopup;
import org.kalmeo.kuix.widget.Picture;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.RadioButton;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.ScreenMenu;
import org.kalmeo.kuix.widget.Text;
import org.kalmeo.kuix.widget.TextArea;
import org.kalmeo.kuix.widget.TextField;
import org.kalmeo.kuix.widget.Widget;

public class KuixConverter {

	/** The widget for a tag; null when the tag is unknown (the loader then uses a container). */
	public Widget convertWidgetTag(String tag) {
		String t = tag.toLowerCase();
		if ("screen".equals(t)) return new Screen();
		if ("popupbox".equals(t)) return new PopupBox();
		if ("container".equals(t) || "_renderer".equals(t)) return new Widget();
		if ("text".equals(t)) return new Text();
		if ("textarea".equals(t)) return new TextArea();
		if ("picture".equals(t)) return new Picture();
		if ("gauge".equals(t)) return new Gauge();
		if ("button".equals(t)) return new Button();
		if ("textfield".equals(t)) return new TextField();
		if ("choice".equals(t)) return new Choice();
		if ("radiobutton".equals(t)) return new RadioButton();
		if ("list".equals(t)) return new List();
		if ("listitem".equals(t)) return new ListItem();
		if ("menu".equals(t)) return new Menu();
		if ("menuitem".equals(t)) return new MenuItem();
		if ("menupopup".equals(t)) return new MenuPopup();
		if ("screenfirstmenu".equals(t)) return new ScreenMenu(false);
		if ("screensecondmenu".equals(t)) return new ScreenMenu(true);
		return null;
	}
}
