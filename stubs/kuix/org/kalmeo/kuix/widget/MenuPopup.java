// Stand-in for Kuix's MenuPopup: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class MenuPopup extends PopupBox {
}
