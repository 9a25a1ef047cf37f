// Stand-in for Kuix's Picture: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class Picture extends Widget {
}
