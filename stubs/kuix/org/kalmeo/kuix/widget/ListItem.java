// Stand-in for Kuix's ListItem: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class ListItem extends Button {
}
