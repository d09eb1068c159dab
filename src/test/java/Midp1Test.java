/*
 * Drives the MIDP 1 build, unnamed.Arkannoyed, on its GameCanvas, reading and writing the canvas
 * fields and the static game state directly to place the ball and set scores. A StubServer behind
 * the proxy setting takes uploads and serves the online table. The tests share one MIDlet and run
 * in name order: b ends in a finished game that c picks up, c leaves Dave's score kept, and d
 * exits and reads the saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import unnamed.GameCanvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Midp1Test {

	/**
	 * Kept so d can tell when a different MIDlet becomes current.
	 */
	private static MIDlet midlet;

	private static GameCanvas screen;

	private static HttpServer server;

	@BeforeClass
	public static void startTheMidp1Build() throws Exception {
		final int port = Host.proxyToFreePort();
		server = StubServer.start(port);
		midlet = Host.start("unnamed.Arkannoyed");
		waitForState(1);
		screen = (GameCanvas) Host.current();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void waitForState(final int state) throws Exception {
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return unnamed.Arkannoyed.gameState == state;
			}
		});
	}

	private static void select(final int item) throws Exception {
		// Presses down until the item is highlighted, failing after eight presses instead of
		// looping. The menu wraps over five items, so item 3 from 0 takes three presses.
		for (int presses = 0; screen.selectedItem != item; presses++) {
			assertTrue(presses < 8);
			Host.key(Canvas.KEY_NUM8);
		}
		Host.key(Canvas.KEY_NUM5);
	}

	/** Puts the ball below the bat before any launch, so it has no frame of play, and waits out the turn's end. */
	private static void loseBall() throws Exception {
		screen.ball.y = unnamed.Arkannoyed.screenHeight;
		// Ball state 3 is held on the bat, so key 5 launches it from where it was put, below the
		// bat.
		if (screen.ball.state == 3) {
			Host.key(Canvas.KEY_NUM5);
		}
		// State 4 follows the lost ball; the canvas's idle count is then awaited up to 30 before
		// callers press on.
		waitForState(4);
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return screen.idleTicks >= 30;
			}
		});
	}

	private static Form playToForm(final int score) throws Exception {
		select(0);
		Host.key(Canvas.KEY_NUM1);
		unnamed.Arkannoyed.pendingScore = score;
		loseBall();
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		return (Form) Host.current();
	}

	@Test
	public void a_menuWrapsAndBackLeavesEachScreen() throws Exception {
		assertEquals(0, screen.selectedItem);
		// Up from the first item wraps to 4, and down wraps back to 0.
		Host.key(Canvas.KEY_NUM2);
		assertEquals(4, screen.selectedItem);
		Host.key(Canvas.KEY_NUM8);
		assertEquals(0, screen.selectedItem);

		select(1);
		for (int page = 1; page < 6; page++) {
			Host.key(Canvas.KEY_NUM5);
			assertEquals(page, screen.helpPage);
		}
		Host.command("Back");
		assertEquals(1, unnamed.Arkannoyed.gameState);
		select(2);
		assertEquals(10, unnamed.Arkannoyed.gameState);
		Host.command("Back");
		select(3);
		assertEquals(12, unnamed.Arkannoyed.gameState);
		Host.command("Back");
		// Play goes to state 2, before the player count is chosen, and Back returns to the menu.
		select(0);
		assertEquals(2, unnamed.Arkannoyed.gameState);
		Host.command("Back");
		assertEquals(1, unnamed.Arkannoyed.gameState);

		// The phone pauses and at once resumes the MIDlet: the old game thread stops.
		Host.pauseAndResume();
		Host.waitForOneGameLoop();
		assertEquals(1, unnamed.Arkannoyed.gameState);
	}

	@Test
	public void b_twoPlayersPlayByTheRulesAndPauseResumes() throws Exception {
		select(0);
		Host.key(Canvas.KEY_NUM2);
		assertEquals(3, unnamed.Arkannoyed.gameState);
		final int batX = screen.paddle.x;
		Host.hold(Canvas.KEY_NUM6, 300);
		assertTrue(screen.paddle.x > batX);
		screen.brickWidth = 70;
		// Time is taken before the launch: the ball may meet the brick or the lock soon after.
		final int time = screen.timeLeft;
		Host.press(Canvas.KEY_NUM5);
		assertEquals(1, screen.ball.state);
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return screen.timeLeft < time;
			}
		});

		// The ball is put under the brick's middle, 2 pixels below its bottom edge, moving up, so
		// it hits from below.
		final unnamed.Arena brick = screen.brickField.rect;
		screen.ball.velocityY = -1;
		screen.ball.x = brick.x + brick.width / 2;
		screen.ball.y = brick.y + brick.height + 2;
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return unnamed.Arkannoyed.pendingScore > 0;
			}
		});
		assertEquals(screen.scorePopup.value, unnamed.Arkannoyed.pendingScore);
		// The popup shows the points added, which come in multiples of 21.
		assertEquals(0, unnamed.Arkannoyed.pendingScore % 21);

		screen.ball.velocityY = -1;
		screen.ball.x = (unnamed.Arkannoyed.screenWidth >> 1) - 3;
		// The ball goes up just below minY at the top wall's middle, where the lock catches it:
		// ballCaught is set and the ball held in state 3.
		screen.ball.y = screen.ball.minY + 2;
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return screen.ballCaught;
			}
		});
		assertEquals(3, screen.ball.state);
		// Moved off the bottom and launched, the ball leaves the lock and moves again in state 1.
		screen.ball.y = unnamed.Arkannoyed.screenHeight;
		Host.key(Canvas.KEY_NUM5);
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return !screen.ballCaught;
			}
		});
		assertEquals(1, screen.ball.state);
		// The warped ball is paused, and lost on resuming, before it can reach the lock again.
		Host.press(Canvas.KEY_NUM5);
		assertFalse(screen.warpReady);

		// Pause shows the menu with no item highlighted, and key 5 goes back to play in state 3.
		Host.command("Pause");
		assertEquals(1, unnamed.Arkannoyed.gameState);
		assertEquals(-1, screen.selectedItem);
		Host.press(Canvas.KEY_NUM5);
		assertEquals(3, unnamed.Arkannoyed.gameState);

		loseBall();
		Host.key(Canvas.KEY_NUM5);
		assertEquals(2, screen.currentPlayer);
		// Player 2's score is set 10 above player 1's, so player 2 wins; winnerIndex counts from 1
		// and playerScores from 0.
		unnamed.Arkannoyed.pendingScore = screen.playerScores[0] + 10;
		loseBall();
		assertEquals(2, screen.winnerIndex);
		assertEquals(screen.playerScores[1], screen.winningScore);
	}

	@Test
	public void c_placingScoreIsKeptAndUploadedThroughTheUploadForm() throws Exception {
		// Key 5 after b's finished game brings a form; Ok and then Exit return to the menu.
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		Host.command("Ok");
		Host.command("Exit");
		assertEquals(1, unnamed.Arkannoyed.gameState);

		Form form = playToForm(700);
		assertEquals("Top Score", form.getTitle());
		((TextField) form.get(2)).setString("Dave");
		Host.command("Ok");
		assertTrue(java.util.Arrays.asList(unnamed.Arkannoyed.highScoreNames).contains("Dave      "));
		form = (Form) Host.current();
		assertEquals("Upload to RumbleX", form.getTitle());
		assertNotNull(form.getTicker());
		((TextField) form.get(1)).setString("dave");
		Host.command("Ok");
		waitForState(1);
		// The name typed in the Upload form heads the stub's table for game 53, with 700.
		final String table = onlineTable();
		assertTrue(table, table.startsWith("dave\n700\n"));

		// Two players without a hit: the tie at 0 goes to the last player, and 0 goes to the Upload form.
		select(0);
		Host.key(Canvas.KEY_NUM2);
		loseBall();
		Host.key(Canvas.KEY_NUM5);
		loseBall();
		assertEquals(2, screen.winnerIndex);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		assertEquals("Upload to RumbleX", Host.current().getTitle());
		Host.command("Exit");
		assertEquals(1, unnamed.Arkannoyed.gameState);
		assertTrue(Host.current() instanceof GameCanvas);
	}

	/** What the stand-in keeps for this build's game id, read through its top scores page. */
	private static String onlineTable() throws Exception {
		// Opened from the test JVM, so it reaches the stub through the same proxy setting.
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://blipstar.example/Phone/topscores.asp").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write("gameID=53".getBytes());
		final InputStream in = connection.getInputStream();
		// The stub sends a Content-Length, and the loop reads until the body is full.
		final byte[] body = new byte[connection.getContentLength()];
		for (int read = 0; read < body.length; read += in.read(body, read, body.length - read)) {
		}
		return new String(body);
	}

	@Test
	public void d_exitSavesAndEndsTheMidlet() throws Exception {
		Host.command("Exit");
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		final byte[] record = javax.microedition.rms.RecordStore.openRecordStore("Arkannoyed", false).getRecord(1);
		assertTrue(new String(record).contains("Dave      "));
	}
}
