// Stand-in for Kuix's Button: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Button extends Widget {
}
