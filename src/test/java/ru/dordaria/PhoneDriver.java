/*
 * Runs each test command on the Kuix Worker thread and hands its result back to the calling test
 * thread. apply queues a WorkerTask that calls execute, then waits on a latch for it; a thrown
 * Throwable or a timeout becomes an IllegalStateException. execute picks its work by the operation
 * name in command[0]. It reads the current screen and the top popup first, so typing, focus moves
 * and text reads can reach an open popup. find walks the widget tree for a visible, focusable
 * widget whose text holds a given string.
 */
package ru.dordaria;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.widget.PopupBox;
import org.kalmeo.kuix.widget.Screen;
import org.kalmeo.kuix.widget.TextField;
import org.kalmeo.kuix.widget.Widget;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

/**
 * Loaded by the MIDlet's own class loader: does on the Worker what a user does (an action, a key,
 * a focus move) and reads what the phone shows. No lambdas: MicroEmulator rewrites these classes.
 */
public class PhoneDriver implements Function<Object[], Object> {

	/**
	 * The one-element array and the latch carry the result across threads. The task stores either
	 * the return value or the Throwable, and the caller reads it only after countDown.
	 */
	public Object apply(final Object[] command) {
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		Worker.instance.pushTask(new WorkerTask() {
			public boolean run() {
				try {
					result[0] = execute(command);
				} catch (Throwable t) {
					result[0] = t;
				}
				// countDown runs after the catch, so a failing command still releases the waiting
				// caller.
				done.countDown();
				return true;
			}
		});
		try {
			// A command not done in 20 seconds is reported with its operation name, e.g. "Worker
			// busy: screenshot".
			if (!done.await(20, TimeUnit.SECONDS)) {
				throw new IllegalStateException("Worker busy: " + command[0]);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (result[0] instanceof Throwable) {
			throw new IllegalStateException((Throwable) result[0]);
		}
		return result[0];
	}

	private Object execute(Object[] command) {
		String op = (String) command[0];
		Screen screen = Kuix.getCanvas().getDesktop().getCurrentScreen();
		PopupBox popup = Kuix.getCanvas().getDesktop().getTopPopup();
		if ("action".equals(op)) {
			Kuix.callActionMethod(Kuix.parseMethod((String) command[1], null));
		} else if ("key".equals(op)) {
			// keyPressed followed by keyReleased makes one full key press.
			int key = ((Integer) command[1]).intValue();
			Kuix.getCanvas().keyPressed(key);
			Kuix.getCanvas().keyReleased(key);
		} else if ("type".equals(op)) {
			// Types into a text field as its native TextBox would: command[1] is "id=text".
			String idAndText = (String) command[1];
			// Splits at the first '=', so the text may itself hold '=': "search=a=b" gives id
			// "search" and text "a=b".
			String id = idAndText.substring(0, idAndText.indexOf('='));
			// The popup is used only when it holds a widget with that id; otherwise the lookup
			// goes to the screen.
			Widget field = popup != null && popup.getWidget(id) != null ? popup.getWidget(id) : screen.getWidget(id);
			((TextField) field).setText(idAndText.substring(id.length() + 1));
		} else if ("text".equals(op)) {
			// With a popup open, the result is "screen text\n[popup]\npopup text"; tests look for
			// "[popup]" to tell whether one is open.
			return (screen == null ? "" : screen.getText()) + (popup == null ? "" : "\n[popup]\n" + popup.getText());
		} else if ("focus".equals(op)) {
			// While a popup is open only it is searched, so a screen widget behind it cannot be
			// focused.
			Widget w = find(popup != null ? popup : screen, (String) command[1]);
			if (w == null) {
				throw new IllegalStateException("nothing focusable shows " + command[1]);
			}
			w.requestFocus();
		} else if ("focused".equals(op)) {
			Widget w = screen.getFocusManager().getFocusedWidget();
			return w == null ? null : w.getText();
		} else if ("screenshot".equals(op)) {
			// The whole canvas as the phone draws it: width, height, then the RGB pixels.
			int w = Kuix.getCanvas().getWidth(), h = Kuix.getCanvas().getHeight();
			Image image = Image.createImage(w, h);
			Kuix.getCanvas().getDesktop().paintDesktop(image.getGraphics(), w, h);
			// The first two slots hold width and height, and getRGB writes from offset 2 with scan
			// length w; a 240x320 canvas gives 76802 ints.
			int[] pixels = new int[w * h + 2];
			image.getRGB(pixels, 2, w, 0, 0, w, h);
			pixels[0] = w;
			pixels[1] = h;
			return pixels;
		} else if ("widget".equals(op)) {
			return screen.getWidget((String) command[1]);
		}
		return null;
	}

	/**
	 * Depth first, parent before children, and siblings in order, so the first match in that order
	 * is returned.
	 */
	private static Widget find(Widget w, String text) {
		if (w.isFocusable() && w.isVisible() && w.getText().indexOf(text) >= 0) {
			return w;
		}
		for (Widget c = w.getFirstChild(); c != null; c = c.getNextSibling()) {
			Widget found = find(c, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
