// Stand-in for Kuix's TextField: holds only what the project calls. FIRE or a tap opens a native
// TextBox (OK / Отмена) and comes back to the canvas with the text.
package org.kalmeo.kuix.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.kalmeo.kuix.core.Kuix;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

public class TextField extends Widget {

	boolean password;

	public boolean isFocusable() {
		return true;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	void setAttribute(String name, String v) {
		if ("constraints".equals(name)) password = v.indexOf("password") >= 0;
		else super.setAttribute(name, v);
	}

	void collectText(StringBuffer sb) {
		if (visible) appendLine(sb, text);
	}

	int layout(int w, int room) {
		width = w;
		height = font().getHeight() + 2 * PAD + 2;
		return height;
	}

	protected void paintImpl(Graphics g) {
		String s = text;
		if (password) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) sb.append('*');
			s = sb.toString();
		}
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawString(s, PAD + 1, PAD + 1, Graphics.TOP | Graphics.LEFT);
	}

	public boolean processKeyEvent(int keyCode, int gameAction, boolean repeated) {
		if (gameAction != Canvas.FIRE || repeated) return false;
		activate();
		return true;
	}

	void activate() {
		final Display display = Display.getDisplay(KuixMIDlet.getDefault());
		final TextBox box = new TextBox("", text, Math.max(1000, text.length()),
				password ? javax.microedition.lcdui.TextField.PASSWORD : javax.microedition.lcdui.TextField.ANY);
		final Command ok = new Command("OK", Command.OK, 1);
		box.addCommand(ok);
		box.addCommand(new Command("Отмена", Command.CANCEL, 2));
		box.setCommandListener(new CommandListener() {
			public void commandAction(final Command c, Displayable d) {
				Worker.instance.pushTask(new WorkerTask() {
					public boolean run() {
						if (c == ok) setText(box.getString());
						display.setCurrent(Kuix.getCanvas());
						return true;
					}
				});
			}
		});
		display.setCurrent(box);
	}
}
