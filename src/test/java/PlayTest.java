/*
 * Plays the MIDP 2 GameScreen started by Host.startGame, reaching public fields directly and the
 * others through Host.get and Host.set. The tests share the screen in name order: a ends in a
 * finished two-player game that b waits out, b keeps a score and restarts the MIDlet, and c takes
 * a fresh screen from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	private static GameScreen screen;

	@BeforeClass
	public static void startGame() throws Exception {
		screen = Host.startGame();
	}

	@Test
	public void a_twoPlayersPlayTurnsAndTheWinnerIsNamed() throws Exception {
		// Key 5 chooses play and key 2 two players; play starts with the ball held, state 3.
		Host.key(Canvas.KEY_NUM5);
		Host.key(Canvas.KEY_NUM2);
		assertEquals(3, Arkannoyed.gameState);
		assertEquals(3, screen.ball.state);

		final int batX = screen.paddle.posX;
		Host.hold(Canvas.KEY_NUM6, 300);
		assertTrue(screen.paddle.posX > batX);
		Host.press(Canvas.KEY_NUM5);
		assertEquals(1, screen.ball.state);

		// The brick is live once the ball has come back to the bat; then time runs down, and a hit scores.
		final Enemy brick = (Enemy) Host.get(screen, "brick");
		// The old rectangle is kept to aim at, since the brick is widened next.
		final Rect old = brick.rect;
		Host.set(screen, "brickWidth", Integer.valueOf(70));
		// A highlighted brick takes no hit, so the flag is cleared first.
		brick.highlighted = false;
		final int time = ((Integer) Host.get(screen, "timeLeft")).intValue();
		Host.waitFor(new Host.Check() {
			public boolean holds() throws Exception {
				return ((Integer) Host.get(screen, "timeLeft")).intValue() < time;
			}
		});
		screen.ball.dirY = -1;
		screen.ball.posX = old.left + old.width / 2;
		// The ball starts 2 pixels under the brick's middle, moving up, so it hits from below.
		screen.ball.posY = old.top + old.height + 2;
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Arkannoyed.pendingScore > 0;
			}
		});
		final Sprite popup = (Sprite) Host.get(screen, "scorePopup");
		assertEquals(popup.value, Arkannoyed.pendingScore);
		assertEquals(0, Arkannoyed.pendingScore % 21);
		// After the hit the brick stays active and is highlighted, so it takes no second hit.
		assertTrue(brick.active && brick.highlighted);


		// The lock in the top wall banks the ball and serves a new one.
		screen.ball.dirY = -1;
		screen.ball.posX = (Arkannoyed.screenWidth >> 1) - 3;
		screen.ball.posY = screen.ball.topLimit + 2;
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return screen.ball.state == 3;
			}
		});
		assertTrue(((Boolean) Host.get(screen, "warpActive")).booleanValue());
		// Moved off the bottom and launched, the ball leaves the lock and play goes on.
		screen.ball.posY = Arkannoyed.screenHeight;
		Host.key(Canvas.KEY_NUM5);
		Host.waitFor(new Host.Check() {
			public boolean holds() throws Exception {
				return !((Boolean) Host.get(screen, "warpActive")).booleanValue();
			}
		});
		assertEquals(3, Arkannoyed.gameState);
		assertEquals(1, screen.ball.state);

		// Warp: once, for a moving ball; it is lost before it can reach the lock again.
		Host.press(Canvas.KEY_NUM5);
		assertFalse(((Boolean) Host.get(screen, "warpReady")).booleanValue());

		Host.loseBall(screen);
		// Key 5 after the lost ball shows the turn's end, state 4.
		Host.key(Canvas.KEY_NUM5);
		assertEquals(4, Arkannoyed.gameState);
		Host.waitOutGameOver(screen);
		// After the game over wait, key 5 starts player 2's turn.
		Host.key(Canvas.KEY_NUM5);
		assertEquals(3, Arkannoyed.gameState);
		assertEquals(2, Host.get(screen, "currentPlayer"));
		final int first = ((int[]) Host.get(screen, "playerScores"))[0];
		// Player 2 gets 10 more than player 1, so winnerIndex, counted from 1, is 2 and the best
		// score is first + 10.
		Arkannoyed.pendingScore = first + 10;
		Host.loseBall(screen);
		assertEquals(2, Host.get(screen, "winnerIndex"));
		assertEquals(first + 10, Host.get(screen, "bestScore"));
	}

	@Test
	public void b_zeroRestartsAndAPlacingScoreIsEnteredAndKept() throws Exception {
		Host.waitOutGameOver(screen);
		Host.set(screen, "playerCount", Integer.valueOf(1));
		// With one player set, key 0 restarts play for player 1.
		Host.key(Canvas.KEY_NUM0);
		assertEquals(3, Arkannoyed.gameState);
		assertEquals(1, Host.get(screen, "currentPlayer"));
		Arkannoyed.pendingScore = 700;
		Host.loseBall(screen);
		Host.waitOutGameOver(screen);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		final Form form = (Form) Host.current();
		assertEquals("Top Score", form.getTitle());
		((TextField) form.get(2)).setString("Charlie");
		((ChoiceGroup) form.get(3)).setSelectedFlags(new boolean[] {false});
		Host.command("Ok");
		assertEquals(1, Arkannoyed.gameState);
		assertEquals(700, Arkannoyed.highScores[2]);
		// 700 lands third, at index 2, with the name padded to ten characters.
		assertEquals("Charlie   ", Arkannoyed.highScoreNames[2]);

		Host.key(Canvas.KEY_POUND);
		Host.restart();
		// The restart replaces the screen, so the old one is dropped.
		screen = null;
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Host.current() instanceof MenuCanvas;
			}
		});
		Host.key(Canvas.KEY_NUM5);
		Host.waitForState(17);
		assertEquals(700, Arkannoyed.highScores[2]);
	}

	@Test
	public void c_twoPlayersWithoutAHitTieToTheLastAndGetTheUploadQuestion() throws Exception {
		// Key # from state 17 leads to the menu, state 1, on a new screen.
		Host.key(Canvas.KEY_POUND);
		Host.waitForState(1);
		screen = (GameScreen) Host.current();
		Host.key(Canvas.KEY_NUM5);
		Host.key(Canvas.KEY_NUM2);
		Host.loseBall(screen);
		Host.waitOutGameOver(screen);
		Host.key(Canvas.KEY_NUM5);
		Host.loseBall(screen);
		// Both end at 0: the tie goes to the later player, and 0 brings the upload question.
		assertEquals(2, Host.get(screen, "winnerIndex"));
		Host.waitOutGameOver(screen);
		Host.key(Canvas.KEY_NUM5);
		Host.waitForForm();
		assertEquals("Upload to PlayNet", Host.current().getTitle());
		Host.command("No");
		assertEquals(1, Arkannoyed.gameState);
		assertTrue(Host.current() instanceof GameScreen);
	}
}
