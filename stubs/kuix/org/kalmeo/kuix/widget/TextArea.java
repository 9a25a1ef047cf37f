// Stand-in for Kuix's TextArea: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class TextArea extends Text {
}
