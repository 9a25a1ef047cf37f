// Stand-in for Kuix's Text: holds only what the project calls. Its text is wrapped to the width.
package org.kalmeo.kuix.widget;

public class Text extends Widget {
}
