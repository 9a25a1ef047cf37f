// Stand-in for Kuix's MenuPopup: holds only what the project calls. The menu items of a screen
// menu, opened as a list popup by its soft key.
package org.kalmeo.kuix.widget;

public class MenuPopup extends PopupBox {

	public MenuPopup() {
		tag = "menuPopup";
	}
}
