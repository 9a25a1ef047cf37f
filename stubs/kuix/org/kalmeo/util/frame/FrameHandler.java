// Stand-in for Kuix's FrameHandler: holds only what the project calls.
package org.kalmeo.util.frame;

import java.util.Vector;

public class FrameHandler {

	private final Vector frames = new Vector();

	public void pushFrame(Frame frame) {
		frames.addElement(frame);
		frame.onAdded();
	}

	public void removeFrame(Frame frame) {
		if (frames.removeElement(frame)) frame.onRemoved();
	}

	public void removeAllFrames() {
		while (!frames.isEmpty()) removeFrame((Frame) frames.lastElement());
	}

	public Frame getTopFrame() {
		return frames.isEmpty() ? null : (Frame) frames.lastElement();
	}

	/** Sends the message to the frames, newest first, until one returns false; true when one did. */
	public boolean processMessage(Object identifier, Object[] arguments) {
		Frame[] copy = new Frame[frames.size()];
		frames.copyInto(copy);
		for (int i = copy.length - 1; i >= 0; i--) {
			if (!copy[i].onMessage(identifier, arguments)) return true;
		}
		return false;
	}
}
