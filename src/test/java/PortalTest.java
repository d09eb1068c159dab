/*
 * Starts the portal MIDlet WRAPPER and follows it from the splash to the game menu with no saved
 * user, then into the game through states 9 and 17, where key * leaves sound on. It then turns
 * vibrate off, exits, and reads the settings record the exit saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PortalTest {

	@Test
	public void startGoesThroughPortalSplashAndSoundPromptToGameMenu() throws Exception {
		// Kept to tell when a different MIDlet becomes current.
		final WRAPPER midlet = (WRAPPER) Host.start("WRAPPER");
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return Host.current() instanceof MenuCanvas;
			}
		});
		assertEquals("Game Menu", Host.current().getTitle());
		assertNull(Storage.readUserInfo());

		Host.key(Canvas.KEY_NUM5);
		assertTrue(Host.current() instanceof GameScreen);
		assertEquals(9, Arkannoyed.gameState);
		Host.waitForState(17);
		Host.key(Canvas.KEY_STAR);
		Host.waitForState(1);
		assertTrue(Arkannoyed.soundOn);

		// Vibrate off, then Exit (the last item): the settings are saved and the MIDlet ends.
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM5);
		assertFalse(Arkannoyed.vibrateOn);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM8);
		Host.key(Canvas.KEY_NUM5);
		Host.waitFor(new Host.Check() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		final RecordStore store = RecordStore.openRecordStore("Arkannoyed", false);
		final byte[] record = store.getRecord(1);
		// The record is 73 bytes, and bytes 70 and 71 are the ones checked after sound stayed on
		// and vibrate went off.
		assertEquals(73, record.length);
		assertEquals(1, record[70]);
		assertEquals(0, record[71]);
	}
}
