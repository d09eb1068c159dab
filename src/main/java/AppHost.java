/*
 * Runs the portal in front of the game: a menu canvas of four items whose command ids launchItem
 * dispatches on, a login form built on first use, and this Form as the loader shown while a
 * LoginTask posts the login on its own thread. A wrapper must be attached with attach before begin
 * is called, since start and exit both go through it. The current task is kept in a field so that
 * Cancel can detach its listener and abortLoad can close its connection and streams. The static
 * helpers parse JAD values and close connections, streams and record stores while swallowing the
 * errors they raise.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal in front of the game: its menu (Start, Login, Community, Exit), the login form, and
 * this Form itself as the loader screen shown while a login is sent.
 */
final class AppHost extends Form implements CommandListener {

	static final String LOGIN_URL = "http://scores.example/Phone/login.asp";

	private final MIDlet midlet;

	private final Display display;

	/**
	 * Forwarded unchanged as the gameID field of each login post.
	 */
	private String gameId;

	private WRAPPER wrapper;

	private MenuCanvas menu;

	private Form loginForm;

	private TextField userField;

	private TextField passwordField;

	private OptionChoiceGroup saveChoice;

	private final Command okCommand = new Command("OK", Command.OK, 1);

	private final Command backCommand = new Command("Back", Command.BACK, 1);

	private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	/**
	 * Only the latest login is held, and each OK replaces it.
	 */
	private LoginTask task;

	/**
	 * The Form starts as the loader screen, and it listens for the Cancel command that is bound to
	 * it while a login runs.
	 */
	public AppHost(final MIDlet midlet) {
		super(i.loadingText);
		append(i.connectingText);
		setCommandListener(this);
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

	public final void setGameId(final String gameId) {
		this.gameId = gameId;
	}

	public final void attach(final WRAPPER wrapper) {
		this.wrapper = wrapper;
	}

	public final void begin() {
		// These ids must match the strings launchItem compares against, or a row does nothing when
		// fired.
		menu = new MenuCanvas(this, new MenuItem[] {
				new MenuItem(i.startText, "cmd:start"),
				new MenuItem(i.loginText, "cmd:login"),
				new MenuItem(i.communityText, "cmd:community"),
				new MenuItem(i.exitText, "cmd:exit")});
		display.setCurrent(menu);
	}

	public final void finish() {
		wrapper.notifyExit();
	}

	public final void launchItem(final MenuItem item) {
		final String command = item.getCommandId();
		if ("cmd:start".equals(command)) {
			try {
				// Only an Error is caught here; an alert reports it and then returns to the menu.
				wrapper.restartApp();
			} catch (Error e) {
				display.setCurrent(new Alert(i.errorText, i.startFailedText + e.getMessage(), null, AlertType.ERROR), menu);
			}
		} else if ("cmd:login".equals(command)) {
			display.setCurrent(getLoginForm());
		} else if ("cmd:community".equals(command)) {
			try {
				// In MIDP, true means the MIDlet has to exit before the platform can serve the
				// request, so finish is called only in that case.
				if (midlet.platformRequest("http://scores.example/phone/index.asp?sub_id=" + Arkannoyed.getSubId() + "&hash=" + Arkannoyed.getHash())) {
					finish();
				}
			} catch (Exception e) {
				showError(e);
			}
		} else if ("cmd:exit".equals(command)) {
			finish();
		}
	}

	/**
	 * Built once; prefilled from the stored login where there is one.
	 */
	private Form getLoginForm() {
		// The form is built once, so reopening it keeps whatever was typed last.
		if (loginForm == null) {
			final String[] login = Storage.readUserInfo();
			// Fields 0 and 1 of readUserInfo are records 2 and 3 of the store. Each field is
			// capped at 32 characters.
			userField = new TextField("User name", login == null ? "" : login[0], 32, TextField.ANY);
			passwordField = new TextField("Password", login == null ? "" : login[1], 32, TextField.PASSWORD);
			saveChoice = new OptionChoiceGroup("save");
			saveChoice.appendWithValue("Save login", null, "1");
			saveChoice.appendWithValue("Don't save", null, "0");
			loginForm = new Form(i.loginText);
			loginForm.append(userField);
			loginForm.append(passwordField);
			loginForm.append(saveChoice);
			loginForm.addCommand(okCommand);
			loginForm.addCommand(backCommand);
			loginForm.setCommandListener(this);
		}
		return loginForm;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == okCommand) {
			// The form's fields and save choice are read at the moment OK is pressed.
			task = new LoginTask(this, LOGIN_URL, userField.getString(), passwordField.getString(), saveChoice, gameId);
			task.setListener(new ChainedCallback(this, new CommandBinding(this, cancelCommand)));
			// The loader is shown before the thread starts, so that any callback from the task
			// finds it already current.
			display.setCurrent(this);
			new Thread(task).start();
		} else if (command == cancelCommand) {
			// The listener is detached before the connection is closed.
			task.setListener(null);
			abortLoad();
			closeLoader();
		} else {
			display.setCurrent(menu);
		}
	}

	public final void closeLoader() {
		display.setCurrent(menu);
		menu.repaint();
	}

	/**
	 * Closes the connection and streams of the login in flight, on a thread of their own.
	 */
	public final void abortLoad() {
		if (task != null) {
			final ConnectionCloser closer = new ConnectionCloser();
			closer.connection = task.connection;
			closer.output = task.output;
			closer.input = task.input;
			closer.start();
		}
	}

	public final void reportError(final Exception exception) {
		showError(exception);
	}

	public final void showError(final Exception exception) {
		// The message of any exception that is not a SecurityException is shown as is, even when
		// it is null.
		final String text = exception instanceof SecurityException ? i.networkPermissionText : exception.getMessage();
		// Shown after the screen the loader closed to, which then comes back when it is dismissed.
		display.setCurrent(new Alert(i.errorText, text, null, AlertType.ERROR));
	}

	/**
	 * A JAD value as a number; null or unparsable gives the default.
	 */
	public static int parseInt(final String value, final int defaultValue) {
		// A null value fails in trim and is caught: " 42 " gives 42, while null or "4x" gives
		// defaultValue.
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBooleanProperty(final String value, final boolean defaultValue) {
		// The match is exact and case-sensitive, so "True" or " true" gives defaultValue.
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public static void closeConnection(final Connection connection) {
		// A null argument is skipped, and an IOException from close is dropped.
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}

	public static void closeOutput(final OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
		}
	}

	public static void closeInput(final InputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
		}
	}

	public static void closeRecordStore(final RecordStore store) {
		try {
			if (store != null) {
				// Any exception is dropped here, not only an IOException.
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
