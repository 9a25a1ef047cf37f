// Stand-in for Kuix's Text: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Text extends Widget {
}
