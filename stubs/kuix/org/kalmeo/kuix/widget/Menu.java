// Stand-in for Kuix's Menu (an inline menu): holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Menu extends Widget {
}
