// Stand-in for Kuix's Menu: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Menu extends Widget {
}
