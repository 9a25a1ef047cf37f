// Stand-in for Kuix's screen menus: holds only what the project calls.
package org.kalmeo.kuix.widget;

/** screenFirstMenu / screenSecondMenu: a soft-key entry. */
public class ScreenMenu extends Button {
}
