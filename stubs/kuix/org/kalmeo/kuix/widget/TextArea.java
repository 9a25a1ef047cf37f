// Stand-in for Kuix's TextArea: holds only what the project calls. Long text, wrapped.
package org.kalmeo.kuix.widget;

public class TextArea extends Text {
}
