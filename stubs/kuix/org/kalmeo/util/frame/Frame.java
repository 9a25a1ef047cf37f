// Stand-in for Kuix's Frame: holds only what the project calls.
package org.kalmeo.util.frame;

public interface Frame {

	/** Returns false when the message is used up (it goes no further down). */
	boolean onMessage(Object identifier, Object[] arguments);

	void onAdded();

	void onRemoved();
}
