/*
 * Plays the MIDP 2 GameScreen with its HTTP requests aimed at a port that only some tests serve.
 * Test a runs with nothing listening there, b starts a StubServer for two uploads and the online
 * table, c reads the community URL the game prints, and d answers with its own short reply. The
 * tests share one screen and run in name order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

	private static GameScreen screen;

	private static int port;

	@BeforeClass
	public static void startGameBehindTheProxySetting() throws Exception {
		// No server is started here, so test a meets a closed port.
		port = Host.proxyToFreePort();
		screen = Host.startGame();
	}

	/** Plays one turn to the given score and answers the form that follows with upload. */
	private static void upload(final int score) throws Exception {
		Host.select(screen, 0);
		Host.key(Canvas.KEY_NUM1);
		Arkannoyed.pendingScore = score;
		Host.loseBall(screen);
		Host.waitOutGameOver(screen);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		// A placing score brings Top Score, answered with Ok; otherwise the upload question comes,
		// answered with Yes.
		Host.command("Top Score".equals(Host.current().getTitle()) ? "Ok" : "Yes");
		Host.waitForState(1);
	}

	/** Opens Top Scores, waits for the online table and turns to its page. */
	private static void openOnlineScores() throws Exception {
		Host.select(screen, 2);
		Host.waitFor(new Host.Check() {
			public boolean holds() throws Exception {
				return ((Boolean) Host.get(screen, "onlineLoaded")).booleanValue();
			}
		});
		Host.key(Canvas.KEY_NUM5);
	}

	@Test
	public void a_withTheServerDownUploadAndTopScoresReturnToTheMenu() throws Exception {
		// With no server the failed upload still ends in the menu, and Top Scores leaves after one
		// press.
		upload(50);
		Host.select(screen, 2);
		Host.key(Canvas.KEY_NUM5);
		assertEquals(1, Arkannoyed.gameState);
	}

	@Test
	public void b_uploadsShowInTheOnlineTableBestFirst() throws Exception {
		final HttpServer server = StubServer.start(port);
		try {
			upload(700);
			assertEquals(1, screen.overlayIndex);
			upload(300);
			openOnlineScores();
			assertEquals(1, Host.get(screen, "helpPage"));
			final String[] names = (String[]) Host.get(screen, "onlineNames");
			final String[] scores = (String[]) Host.get(screen, "onlineScores");
			// With no login the sub id sent has no user on the stub, so the name kept reads
			// "null".
			assertEquals("null", names[0]);
			assertEquals("700", scores[0]);
			assertEquals("300", scores[1]);
			// The stub sorts best first, and with only two scores kept its third row is empty.
			assertEquals("", scores[2]);
			Host.key(Canvas.KEY_NUM5);
			assertEquals(1, Arkannoyed.gameState);
		} finally {
			// Stopped so test d can bind the port itself.
			server.stop(0);
		}
	}

	@Test
	public void c_goToBlipstarAsksTheHostForTheCommunityPage() throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// System.out is captured until the host prints a line with URL, and restored in the
		// finally.
		System.setOut(new PrintStream(seen, true));
		try {
			Host.select(screen, 6);
			Host.waitFor(new Host.Check() {
				public boolean holds() {
					return seen.toString().contains("URL");
				}
			});
		} finally {
			System.setOut(out);
		}
		// No login was made, so sub id and hash are both null.
		assertTrue(seen.toString().contains("http://scores.example/phone/index.asp?sub_id=null&hash=null"));
		assertEquals(1, Arkannoyed.gameState);
	}

	@Test
	public void d_aShortReplyFillsItsRowsAndLeavesTheOthersEmpty() throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(final HttpExchange exchange) throws IOException {
				// Every request gets the same reply: one name and one score.
				final byte[] reply = "ann\n900".getBytes();
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		try {
			// Fetched again, as by a new game screen.
			Host.set(screen, "onlineLoaded", Boolean.FALSE);
			openOnlineScores();
			final String[] names = (String[]) Host.get(screen, "onlineNames");
			final String[] scores = (String[]) Host.get(screen, "onlineScores");
			assertEquals("ann", names[0]);
			assertEquals("900", scores[0]);
			// Rows the reply does not reach are empty strings, as names[1] and scores[4] show.
			assertEquals("", names[1]);
			assertEquals("", scores[4]);
		} finally {
			server.stop(0);
		}
	}
}
