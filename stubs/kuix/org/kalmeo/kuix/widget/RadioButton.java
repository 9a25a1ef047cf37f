// Stand-in for Kuix's RadioButton: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class RadioButton extends Widget {
}
