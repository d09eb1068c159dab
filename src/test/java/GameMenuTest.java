/*
 * Drives the game menu through MicroEmulator with key presses and checks the selected item and
 * Arkannoyed's state after each step. NAME_ASCENDING makes a_ to d_ run in order on the one screen
 * that startGame opens in @BeforeClass. Each test therefore starts where the one before it left
 * off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {

	private static GameScreen screen;

	@BeforeClass
	public static void startGame() throws Exception {
		screen = Host.startGame();
	}

	@Test
	public void a_upAndDownWrap() throws Exception {
		assertEquals(0, screen.selectedItem);
		Host.key(Canvas.KEY_NUM2);
		// Moving up from item 0 wraps to item 7, and moving down from 7 wraps back to 0.
		assertEquals(7, screen.selectedItem);
		Host.key(Canvas.KEY_NUM8);
		assertEquals(0, screen.selectedItem);
	}

	@Test
	public void b_helpTopScoresAndCreditsGoBackToTheMenu() throws Exception {
		Host.select(screen, 1);
		assertEquals(11, Arkannoyed.gameState);
		// Five presses step helpPage from 1 to 5, and a sixth press returns to state 1.
		for (int page = 1; page < 6; page++) {
			Host.key(Canvas.KEY_NUM5);
			assertEquals(page, Host.get(screen, "helpPage"));
		}
		Host.key(Canvas.KEY_NUM5);
		assertEquals(1, Arkannoyed.gameState);

		Host.select(screen, 2);
		assertEquals(10, Arkannoyed.gameState);
		Host.key(Canvas.KEY_NUM5);
		assertEquals(1, Arkannoyed.gameState);

		Host.select(screen, 3);
		assertEquals(12, Arkannoyed.gameState);
		Host.key(Canvas.KEY_NUM5);
		assertEquals(1, Arkannoyed.gameState);
	}

	@Test
	public void c_soundAndVibrateToggle() throws Exception {
		Host.select(screen, 4);
		assertTrue(Arkannoyed.soundOn);
		Host.key(Canvas.KEY_NUM5);
		// A fixed wait cannot be relied on here, so the flag is polled for up to 20 seconds.
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return !Arkannoyed.soundOn;
			}
		});
		Host.select(screen, 5);
		assertFalse(Arkannoyed.vibrateOn);
	}

	@Test
	public void d_pauseOffersContinueWhichResumes() throws Exception {
		Host.select(screen, 0);
		Host.key(Canvas.KEY_NUM1);
		assertEquals(3, Arkannoyed.gameState);
		Host.key(Canvas.KEY_POUND);
		assertEquals(1, Arkannoyed.gameState);
		// During a pause the selection starts at -1, and wrapping passes from 7 back to -1 instead
		// of 0.
		assertEquals(-1, screen.selectedItem);
		Host.key(Canvas.KEY_NUM2);
		assertEquals(7, screen.selectedItem);
		Host.key(Canvas.KEY_NUM8);
		assertEquals(-1, screen.selectedItem);
		Host.key(Canvas.KEY_NUM5);
		assertEquals(3, Arkannoyed.gameState);

		// The phone pauses and at once resumes the MIDlet: the old game thread stops, Continue is offered.
		Host.pauseAndResume();
		Host.waitForOneGameLoop();
		// After a resume, the menu must come back in state 1 with -1 selected, and only one game
		// loop may be left running.
		assertEquals(1, Arkannoyed.gameState);
		assertEquals(-1, screen.selectedItem);
	}
}
