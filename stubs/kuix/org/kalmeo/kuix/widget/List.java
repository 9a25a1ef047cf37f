// Stand-in for Kuix's List: holds only what the project calls.
package org.kalmeo.kuix.widget;

public class List extends Widget {
}
