/*
 * Posts a login on a background thread and stores the reply. The body is user, password, the save
 * field's name and value, and the game id, sent as an HTTP POST. The reply body is read whole and
 * split into at most three trimmed lines, which go with the credentials to a SaveThread that this
 * thread waits for. Each failure, whether a non-OK status, an IOException or a save error, leaves
 * doWork as a RuntimeException.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a login to the portal and hands its reply to a SaveThread for the store "hovrauth". The
 * reply's lines are the "<sub id>, <hash>" line, then the profile and extra where it has them.
 */
final class LoginTask extends BackgroundTask {

	private final String url;

	private final String userName;

	private final String password;

	private final NamedValue save;

	private final String gameId;

	/**
	 * These three fields are package-visible so that AppHost.abortLoad can close them from another
	 * thread while the read is still blocked.
	 */
	HttpConnection connection;

	OutputStream output;

	InputStream input;

	LoginTask(final AppHost app, final String url, final String userName, final String password, final NamedValue save, final String gameId) {
		super(app);
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.save = save;
		this.gameId = gameId;
	}

	protected final void doWork() {
		final byte[] reply;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			output = connection.openOutputStream();
			output.write(("user=" + userName + "&password=" + password + "&" + save.getName() + "=" + save.getValue() + "&gameID=" + gameId).getBytes());
			output.flush();
			// Any status other than 200 is thrown with the status code appended to the prefix.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new RuntimeException(i.responsePrefix + connection.getResponseCode());
			}
			input = new LimitedInputStream(connection.openInputStream(), connection.getLength());
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = input.read(); b != -1; b = input.read()) {
				bytes.write(b);
			}
			reply = bytes.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e.toString());
		} finally {
			// Closing runs in reverse order of opening, and the helpers skip nulls, so a failure
			// in open still passes cleanly through here.
			AppHost.closeInput(input);
			AppHost.closeOutput(output);
			AppHost.closeConnection(connection);
		}
		final String[] lines = {"", "", ""};
		final String text = new String(reply);
		// The reply is split on '\n', and trim removes any '\r'. For "12, abc\r\nBob\n", lines[0]
		// is "12, abc", lines[1] is "Bob", and lines[2] stays "" because start reaches the length
		// first.
		for (int start = 0, line = 0; start < text.length() && line < 3; line++) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			lines[line] = text.substring(start, end).trim();
			start = end + 1;
		}
		final SaveThread saver = new SaveThread("hovrauth", lines[0], userName, password, save.getValue(), lines[1], lines[2], reply);
		saver.start();
		try {
			// join makes the save finish before doWork returns. An interruption is ignored.
			saver.join();
		} catch (InterruptedException e) {
		}
		if (saver.getError() != null) {
			throw new RuntimeException(i.saveLoginFailedText);
		}
	}
}
