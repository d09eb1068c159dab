import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless host, as the README does, and drives it as a user.
 */
final class Host {

	interface Check {
		boolean holds() throws Exception;
	}

	static MIDlet start(final String midletClass) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
		waitFor(new Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != null;
			}
		});
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Points the JVM's HTTP proxy setting at a free local port, for the stand-in server. */
	static int proxyToFreePort() throws Exception {
		final java.net.ServerSocket free = new java.net.ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	static void waitForForm() throws Exception {
		waitFor(new Check() {
			public boolean holds() {
				return current() instanceof javax.microedition.lcdui.Form;
			}
		});
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key and waits until the MIDlet has handled it, giving the game no frames after. */
	static void press(final int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		handled();
	}

	/** Presses and releases a key, then gives the game a few frames to act on it. */
	static void key(final int keyCode) throws Exception {
		press(keyCode);
		Thread.sleep(250);
	}

	static void hold(final int keyCode, final long millis) throws Exception {
		display().keyPressed(keyCode);
		handled();
		Thread.sleep(millis);
		display().keyReleased(keyCode);
		handled();
	}

	/** Waits until the display's event queue has handled all that was put in it, or the MIDlet has ended. */
	static void handled() throws Exception {
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		final long end = System.currentTimeMillis() + 20000;
		while (!done.await(10, java.util.concurrent.TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
		}
	}

	/** Answers the current screen with its command of that label. */
	static void command(final String label) throws Exception {
		final Displayable screen = current();
		final Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		final Vector all = (Vector) commands.invoke(screen);
		for (int n = 0; n < all.size(); n++) {
			final Command command = (Command) all.elementAt(n);
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				handled();
				Thread.sleep(250);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Starts WRAPPER and goes from the portal's Start through the splash to the game menu, sound off. */
	static GameScreen startGame() throws Exception {
		start("WRAPPER");
		waitFor(new Check() {
			public boolean holds() {
				return current() instanceof MenuCanvas;
			}
		});
		key(53);
		waitForState(17);
		key(35);
		waitForState(1);
		return (GameScreen) current();
	}

	/** Moves the game menu's selection down to the item and fires it. */
	static void select(final GameScreen screen, final int item) throws Exception {
		for (int presses = 0; screen.selectedItem != item; presses++) {
			if (presses > 10) {
				throw new AssertionError("menu item " + item + " not reached in state " + Arkannoyed.gameState);
			}
			key(Canvas.KEY_NUM8);
		}
		key(Canvas.KEY_NUM5);
	}

	/**
	 * Puts the ball below the bat and, if it waits on the bat, launches it from there, so that it
	 * has no frame of play before it is lost; then waits for the turn to end.
	 */
	static void loseBall(final GameScreen screen) throws Exception {
		screen.ball.posY = Arkannoyed.screenHeight;
		if (screen.ball.state == 3) {
			key(Canvas.KEY_NUM5);
		}
		waitForState(4);
	}

	/** Waits out the game over screen's 30 frames, after which it takes fire. */
	static void waitOutGameOver(final GameScreen screen) throws Exception {
		waitFor(new Check() {
			public boolean holds() throws Exception {
				return ((Integer) get(screen, "idleFrames")).intValue() >= 30;
			}
		});
	}

	/** Pauses and resumes the MIDlet at once, as the host's window does when it is iconified and restored. */
	static void pauseAndResume() throws Exception {
		final org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		access.pauseApp();
		access.startApp();
	}

	/** Waits until no thread but the MIDlet's gameThread runs its game loop; fails if another goes on. */
	static void waitForOneGameLoop() throws Exception {
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Class owner = midlet.getClass();
		while (!owner.getSimpleName().equals("Arkannoyed")) {
			owner = owner.getSuperclass();
		}
		final java.lang.reflect.Field gameThread = owner.getDeclaredField("gameThread");
		gameThread.setAccessible(true);
		waitFor(new Check() {
			public boolean holds() throws Exception {
				for (final java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					if (thread.getKey() != gameThread.get(midlet) && java.util.Arrays.toString(thread.getValue()).contains("Arkannoyed.run")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Starts the MIDlet again in the same host, as a phone would; statics start over as on a new VM. */
	static void restart() throws Exception {
		waitFor(new Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher;
			}
		});
		Arkannoyed.gameState = 0;
		Arkannoyed.splashIndex = 0;
		Arkannoyed.highScores = new int[] {1000, 800, 600, 400, 200};
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	static Object get(final Object owner, final String name) throws Exception {
		final java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(final Object owner, final String name, final Object value) throws Exception {
		final java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	static void waitFor(final Check check) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	static void waitForState(final int state) throws Exception {
		waitFor(new Check() {
			public boolean holds() {
				return Arkannoyed.gameState == state;
			}
		});
	}
}
