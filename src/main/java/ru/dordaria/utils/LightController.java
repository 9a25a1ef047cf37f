package ru.dordaria.utils;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps the backlight on while reading: forceStart turns it on, each user action restarts the
 * timeout, and once the timeout passes after the last action the light is let go. A timeout of
 * 0 keeps it on until forceStop. Devices may cap a flashBacklight call, so it is renewed each
 * second.
 */
public class LightController {

	private static final int PERIOD = 1000;

	private static LightController instance;

	private Display display;
	private int timeout;		// milliseconds
	private int brightness;
	private boolean started;
	private long lastActionTime;
	private Timer timer;

	private LightController(Display display) {
		this.display = display;
	}

	public static synchronized LightController GetInstance(MIDlet midlet) {
		if (instance == null) {
			instance = new LightController(Display.getDisplay(midlet));
		}
		return instance;
	}

	public void setTimerTimeout(int seconds) {
		timeout = seconds * 1000;
	}

	/**
	 * MIDP 2.0 has no call to set the backlight brightness, so the value (0..255) is only kept.
	 */
	public void SetBrightness(int brightness) {
		this.brightness = brightness;
	}

	public synchronized void forceStart() {
		started = true;
		userActionPerformed();
	}

	public synchronized void forceStop() {
		started = false;
		stopTimer();
		display.flashBacklight(0);
	}

	/**
	 * Called by the reader widget on each key or pointer action; turns the light back on if the
	 * timeout had let it go.
	 */
	public synchronized void userActionPerformed() {
		if (!started) {
			return;
		}
		lastActionTime = System.currentTimeMillis();
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					tick();
				}
			}, 0, PERIOD);
		}
	}

	private synchronized void tick() {
		if (timer == null) {
			return;
		}
		if (timeout > 0 && System.currentTimeMillis() - lastActionTime >= timeout) {
			stopTimer();
			display.flashBacklight(0);
		} else {
			display.flashBacklight(PERIOD * 2);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
