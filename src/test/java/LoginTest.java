/*
 * Drives the portal MIDlet WRAPPER through Host key presses and commands, while its HTTP requests
 * go to a StubServer on the port the proxy setting names. The tests share one running MIDlet, one
 * stub and the record stores, so each leaves the portal menu current for the next. Login results
 * are read through Storage.readUserInfo and the hovrauth store, and the last test follows a saved
 * login into the community URL, the score upload and a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Order matters: test a registers dora with pw on the stub, and b relies on that to have another
 * password refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	private static int port;

	private static HttpServer server;

	@BeforeClass
	public static void startPortalBehindTheProxySetting() throws Exception {
		// The stub listens on the port Host.proxyToFreePort returns, so the game's requests reach
		// it.
		port = Host.proxyToFreePort();
		server = StubServer.start(port);
		Host.start("WRAPPER");
		waitForMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void waitForMenu() throws Exception {
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Host.current() instanceof MenuCanvas;
			}
		});
	}

	/** Portal menu: Login (the second item) from the top, then the form filled in. */
	private static Form loginForm(final String user, final String password, final int saveIndex) throws Exception {
		Host.key(Canvas.KEY_NUM2);
		Host.key(Canvas.KEY_NUM2);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM5);
		// Items 0, 1 and 2 are name, password and the save choice; in these tests index 0 saves
		// and 1 does not.
		final Form form = (Form) Host.current();
		((TextField) form.get(0)).setString(user);
		((TextField) form.get(1)).setString(password);
		((ChoiceGroup) form.get(2)).setSelectedIndex(saveIndex, true);
		return form;
	}

	private static String hostMessagesWhile(final int key) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Autoflush puts each println into the buffer at once; the finally restores System.out
		// even if the key press throws.
		System.setOut(new PrintStream(seen, true));
		try {
			Host.key(key);
			Thread.sleep(500);
		} finally {
			System.setOut(out);
		}
		return seen.toString();
	}

	@Test
	public void a_loginNotSavedStoresNothing() throws Exception {
		loginForm("dora", "pw", 1);
		Host.command("OK");
		waitForMenu();
		// Checking again after a pause shows that no late screen replaced the menu.
		Thread.sleep(300);
		assertTrue(Host.current() instanceof MenuCanvas);
		assertNull(Storage.readUserInfo());
	}

	@Test
	public void b_wrongPasswordOrEmptyNameShowsTheError() throws Exception {
		// dora was registered with pw in test a, so the stub answers "other" with 403.
		loginForm("dora", "other", 0);
		Host.command("OK");
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Host.current() instanceof Alert;
			}
		});
		assertEquals("Error", Host.current().getTitle());
		assertNull(Storage.readUserInfo());
		Host.display().commandAction(Alert.DISMISS_COMMAND, Host.current());
		waitForMenu();

		loginForm("", "pw", 0);
		Host.command("OK");
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Host.current() instanceof Alert;
			}
		});
		assertNull(Storage.readUserInfo());
		Host.display().commandAction(Alert.DISMISS_COMMAND, Host.current());
		waitForMenu();
	}

	@Test
	public void c_cancelDuringALoginGoesBackToTheMenu() throws Exception {
		// A plain ServerSocket on the port accepts the connection but never answers, so the login
		// is still pending when Cancel is given.
		server.stop(0);
		final ServerSocket silent = new ServerSocket(port);
		try {
			loginForm("erin", "pw", 0);
			Host.command("OK");
			Host.command("Cancel");
			// Checked at once and again after 500 ms, so a late end of the cancelled login does
			// not move off the menu.
			assertTrue(Host.current() instanceof MenuCanvas);
			Thread.sleep(500);
			assertTrue(Host.current() instanceof MenuCanvas);
			assertNull(Storage.readUserInfo());
		} finally {
			silent.close();
			// The new stub starts with no users or scores, so test d's carol is its first user.
			server = StubServer.start(port);
		}
	}

	@Test
	public void d_savedLoginGreetsCarriesTheSubIdAndSurvivesARestart() throws Exception {
		loginForm("carol", "secret", 0);
		Host.command("OK");
		waitForMenu();
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Storage.readUserInfo() != null;
			}
		});
		assertEquals("carol", Storage.readUserInfo()[0]);
		final RecordStore store = RecordStore.openRecordStore("hovrauth", false);
		assertEquals(7, store.getNumRecords());
		final String auth = new String(store.getRecord(1));
		store.closeRecordStore();
		// Record 1 holds the stub's "<sub id>, <hash>" line: carol, the first user of the fresh
		// stub, gets sub id 1000, and the hash starts two characters after the comma, past the
		// space.
		final String subId = auth.substring(0, auth.indexOf(','));
		final String url = "http://scores.example/phone/index.asp?sub_id=" + subId + "&hash=" + auth.substring(auth.indexOf(',') + 2);

		// Community (third item) asks the host for the community page.
		Host.key(Canvas.KEY_NUM8);
		assertTrue(hostMessagesWhile(Canvas.KEY_NUM5).contains(url));

		// The game's upload carries the sub id; the online table shows the name.
		Host.key(Canvas.KEY_NUM2);
		Host.key(Canvas.KEY_NUM2);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForState(17);
		Host.key(Canvas.KEY_POUND);
		final GameScreen screen = (GameScreen) Host.current();
		Host.select(screen, 6);
		Host.select(screen, 0);
		Host.key(Canvas.KEY_NUM1);
		Arkannoyed.pendingScore = 100;
		Host.loseBall(screen);
		Host.waitOutGameOver(screen);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		// Yes answers the upload question, so the score goes to the stub.
		Host.command("Yes");
		Host.waitForState(1);
		Host.select(screen, 2);
		Host.waitFor(new Host.Check() {
			public boolean holds() throws Exception {
				return ((Boolean) Host.get(screen, "onlineLoaded")).booleanValue();
			}
		});
		// The stub maps sub id 1000 back to carol, so the table shows the name.
		assertEquals("carol", ((String[]) Host.get(screen, "onlineNames"))[0]);
		Host.key(Canvas.KEY_NUM5);
		Host.key(Canvas.KEY_NUM5);

		// Exit the game; the MIDlet starts again, greets the user and fills the form.
		Host.key(Canvas.KEY_POUND);
		Host.restart();
		waitForMenu();
		assertEquals("carol", Storage.readUserInfo()[0]);
		final Form form = loginForm("carol", "secret", 0);
		assertEquals("carol", ((TextField) form.get(0)).getString());
	}
}
