/*
 * Runs the game's MIDlet shell. startApp builds the canvas, picks a font by screen size and draws
 * the splash, then start() launches run() on a game thread. run() loops while that thread stays
 * current. On its first pass it loads the images and the saved record. On every pass it reacts to
 * gameState values set by the canvas or by commandAction: game over, score upload over HTTP, a
 * platform request and the tell-a-friend form. High scores, names and the sound and vibrate flags
 * live in static fields shared with the canvas, and saveScores writes them back as a single record
 * store record.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Arkannoyed extends MIDlet implements Runnable, CommandListener {
    /**
     * Sent as the gameID field of the score upload and handed to AppHost by WRAPPER.
     */
    static public String gameId = "YOUR_GAME_ID";

    /**
     * The 200 defaults are replaced by the canvas size in startApp. gameState is shared: the
     * canvas and commandAction set it, and run() acts on particular values.
     */
    public static int screenWidth = 200, screenHeight = 200, gameState = 0;

    public static boolean debugMode = false;
    public static String[] imagePaths = {
            "/res/gamesnax2wrsml.png",
            "/res/splashscreen.png"};
    /**
     * splashTicks is put back to 30 on every startApp, including a resume.
     */
    public static int splashTicks = 30, splashIndex = 0;
    public static Image titleImage, splashImage, gameOverImage, buttonImage, batImage, edgeLeftImage, edgeRightImage, edgeTopLeftImage, edgeTopRightImage, edgeTopImage, leftCutImage, rightCutImage, lockerImage, lockedImage, lockMessImage, optBarBackImage, optLeftImage, optRightImage, yesImage, noImage, hashImage, asterImage;
    private static Image ballImage;
    public static Image[] softKeyImages = new Image[3];
    public static BitmapFont font;
    private Image fontImage;
    private GameScreen canvas;

    public static Random random = null;

    /**
     * Kept in descending order and parallel to highScoreNames. onGameOver searches it and
     * commandAction shifts entries down to insert, so both arrays must always change together and
     * keep five entries.
     */
    public static int[] highScores = {1000, 800, 600, 400, 200};
    /**
     * Each name is exactly ten characters, padded with spaces, because the saved record gives
     * every name a fixed ten-byte slot.
     */
    public static String[] highScoreNames = {"Ace       ", "Challenger", "Challenger", "Challenger", "Challenger"};

    private RecordStore recordStore;

    /**
     * Read by run() only when gameState is 13, and then passed to onGameOver.
     */
    public static int pendingScore = 0;
    /**
     * Checked at the end of each run() pass; when it is set, the game thread itself calls
     * destroyApp. startApp clears it.
     */
    public static boolean exitRequested = false;

    private static Display display;

    private Thread runThread;
    /**
     * The loop in run() continues only while the running thread is this one. stop() ends the loop
     * by setting it to null, and start() creates a new thread only when it is null.
     */
    private Thread gameThread;

    /**
     * Guards the one-time setup in startApp; resetState clears it so the next start rebuilds the
     * canvas.
     */
    private boolean initialized;
    /**
     * Makes run() load images and saved data only on its first pass after a reset.
     */
    private boolean resourcesLoaded;

    private int score;
    /**
     * Index 0 to 4 of the table slot the latest score takes, or 10 when it takes none; set by
     * onGameOver and read by getTopScoreForm and commandAction.
     */
    private int highScorePosition;
    public static boolean soundOn = false;
    public static boolean vibrateOn = true;
    //Forms
    private Form tellFriendForm;
    private StringItem tellFriendItem;
    private TextField friendNumberField;
    private TextField messageField;
    private StringItem ourMessageItem;

    private Command exitCommand;
    private Command sendCommand;
    private Form uploadForm;
    private Command yesCommand;
    private Command noCommand;
    private ChoiceGroup uploadChoice;

    private Form topScoreForm;
    private StringItem enterNameItem;
    private StringItem positionItem;
    private StringItem scoreItem;
    private TextField nameField;
    private Command okCommand;

    /**
     * Clears the per-run flags so the next startApp builds a new canvas and run() reloads
     * resources; WRAPPER.restartApp calls it before startApp. Static fields such as the high
     * scores and gameState are left as they are.
     */
    public final void resetState() {
        runThread = null;
        gameThread = null;
        initialized = false;
        resourcesLoaded = false;
        score = 0;
        highScorePosition = 0;
    }

    public void startApp() {
        // Runs only on the first start. Later calls after a pause only reset the splash countdown,
        // full screen mode and exit flag, then restart the thread.
        if (!initialized) {
            // Seeded from the clock, so each launch gets a different sequence.
            random = new Random(System.currentTimeMillis());

            canvas = new GameScreen();
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();

            try {
                splashImage = Image.createImage(imagePaths[0]);
                font = new BitmapFont();
                // Screens wider and taller than 128 pixels load font3 with 8 by 8 cells, all
                // others font1 with 6 by 8 cells, each with its own character string. In both
                // cases the spacing is one pixel less than the font's charWidth.
                if (screenWidth > 128 && screenHeight > 128) {
                    fontImage = Image.createImage("/res/font3.png");
                    font.load(" !\"'£$#****+,-./0123456789:;(=)?ABCDEFGHIJKLMNOPQRSTUVWXYZ@", fontImage, 8, 8, true);
                    font.spacing = font.charWidth - 1;
                } else {
                    fontImage = Image.createImage("/res/font1.png");
                    font.load("_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!.,()#:-?@/+'*£$ ", fontImage, 6, 8, true);
                    font.spacing = font.charWidth - 1;
                }
                // Runs before run() calls layout(), which centers the menu slots from
                // canvas.menuWidths.
                canvas.scaleMenuWidths(font.spacing);
            } catch (IOException e) {
                System.out.println(e.toString());
            }

            gameState = 9; //Go directly to the splash screen
            initialized = true;

            // The splash is drawn centered into the canvas back buffer here, before run() loads
            // the remaining images.
            canvas.backGraphics.setColor(0xffffff);
            canvas.backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            canvas.backGraphics.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            canvas.detectSoftKeys();
            Display.getDisplay(this).setCurrent(canvas);
            // Kept in a static field so the static vibrate() can reach the display.
            display = Display.getDisplay(this);
            canvas.initBoard();
        }
        // These steps run on every start, including a resume after pauseApp.
        splashTicks = 30;
        canvas.setFullScreenMode(true);
        exitRequested = false;

        start();
    }

    /**
     * stop() ends the game loop and the music. Setting state 16 makes the next start() return to
     * state 1 with the continue option offered.
     */
    public void pauseApp() {
        stop();
        gameState = 16;
        notifyPaused();
    }

    /**
     * The thread is stopped before the scores are saved. WRAPPER.exitGame then either hands the
     * exit to AppHost or calls notifyDestroyed directly.
     */
    public void destroyApp(boolean b) {
        stop();
        saveScores();
        System.gc();
        Display.getDisplay(this).setCurrent(null);
        WRAPPER.exitGame(this);
    }

    private synchronized void start() {

        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        // A resume from pauseApp returns to state 1 with hasContinue set, no menu item selected
        // and overlayIndex 1.
        if (gameState == 16) {
            gameState = 1;
            canvas.hasContinue = true;
            canvas.selectedItem = -1;
            canvas.overlayIndex = 1;
        }
    }

    private synchronized void stop() {

        gameThread = null;
        canvas.stopMusic();
    }

    public void run() {
        byte[] tmpBytes;
        int i;
        HttpConnection conn = null;
        OutputStream oStream = null;

        // This local shadows the field of the same name; the loop compares it with gameThread on
        // every pass.
        Thread runThread = Thread.currentThread();

        while (runThread == gameThread) {

            if (!resourcesLoaded) {

                // Repaints and waits for the paint before the long image load, so the current
                // screen stays visible meanwhile.
                canvas.repaint();
                canvas.serviceRepaints();

                System.gc();
                //load resources
                try {
                    titleImage = Image.createImage("/res/title.png");
                    gameOverImage = Image.createImage("/res/gameover.png");
                    buttonImage = Image.createImage("/res/button.png");
                    ballImage = Image.createImage("/res/ball.png");
                    // Canvases wider than 128 pixels get bat1, all others bat2.
                    if (canvas.getWidth() > 128) {
                        batImage = Image.createImage("/res/bat1.png");
                    } else batImage = Image.createImage("/res/bat2.png");
                    edgeLeftImage = Image.createImage("/res/edgel.png");
                    edgeRightImage = Image.createImage("/res/edger.png");
                    edgeTopImage = Image.createImage("/res/edget.png");
                    edgeTopRightImage = Image.createImage("/res/edgetr.png");
                    edgeTopLeftImage = Image.createImage("/res/edgetl.png");
                    leftCutImage = Image.createImage("/res/leftcut.png");
                    rightCutImage = Image.createImage("/res/rightcut.png");
                    lockerImage = Image.createImage("/res/locker.png");
                    lockedImage = Image.createImage("/res/locked.png");
                    lockMessImage = Image.createImage("/res/lockmess.png");
                    optBarBackImage = Image.createImage("/res/optbarback.png");
                    optLeftImage = Image.createImage("/res/optleft.png");
                    optRightImage = Image.createImage("/res/optright.png");
                    softKeyImages[0] = Image.createImage("/res/exitsk.png");
                    softKeyImages[1] = Image.createImage("/res/backsk.png");
                    softKeyImages[2] = Image.createImage("/res/pausesk.png");
                    yesImage = Image.createImage("/res/yes.png");
                    noImage = Image.createImage("/res/no.png");
                    hashImage = Image.createImage("/res/hash.png");
                    asterImage = Image.createImage("/res/aster.png");
                } catch (IOException e) {
                    System.out.println(e.toString());
                }

                // read saved data
                try {
                    // Record 1 holds 73 bytes: five big-endian ints for the scores (bytes 0 to
                    // 19), five ten-byte names (20 to 69), the sound flag (70) and the vibrate
                    // flag (71). Any exception, such as a short record, is swallowed, and the
                    // values not yet read keep their defaults.
                    recordStore = RecordStore.openRecordStore("Arkannoyed", true);
                    if (recordStore.getNumRecords() != 0) {
                        tmpBytes = recordStore.getRecord(1);
                        // high scores
                        i = 0;
                        for (int j = 0; j < 4 * 5; j += 4) {
                            // The masks are needed because bytes are signed. Example: bytes 0, 0,
                            // 3, -24 give 0<<24 | 0<<16 | 3<<8 | 232 = 1000; without the mask, -24
                            // would sign-extend and set every upper bit.
                            highScores[i] = (tmpBytes[j] & 0x000000FF) << 24;
                            highScores[i] |= (tmpBytes[j + 1] & 0x000000FF) << 16;
                            highScores[i] |= (tmpBytes[j + 2] & 0x000000FF) << 8;
                            highScores[i] |= tmpBytes[j + 3] & 0x000000FF;
                            i++;
                        }

                        // high score names
                        i = 0;
                        for (int j = 4 * 5; j < (4 * 5) + (10 * 5); j += 10) {
                            // Each name is decoded from exactly ten bytes at offsets 20, 30, 40,
                            // 50 and 60.
                            highScoreNames[i] = new String(tmpBytes, j, 10);
                            i++;
                        }

                        if (tmpBytes[4 * 5 + 10 * 5] == 0) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }

                        if (tmpBytes[4 * 5 + 10 * 5 + 1] == 0) {
                            vibrateOn = false;
                        } else {
                            vibrateOn = true;
                        }
                        // Once a saved record exists, the continue option is turned off.
                        canvas.hasContinue = false;
                    }
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }

                // The paddle and ball receive their images only after the load above, so those
                // images must not be used before this first pass ends.
                canvas.paddle.setup(batImage);
                canvas.ball.image = ballImage;

                // resourcesLoaded is set last, so this whole block runs once per resetState.
                layout();
                resourcesLoaded = true;
            }
            // screen grew: rebuild the back buffer for the new size
            if (canvas.getHeight() > screenHeight && gameState != 9) {
                screenWidth = canvas.getWidth();
                screenHeight = canvas.getHeight();
                // The new buffer starts blank, and initBoard runs again on the new size, as it did
                // at startup.
                canvas.backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
                canvas.backGraphics = canvas.backBuffer.getGraphics();
                canvas.initBoard();
            }
            // Turns the score the canvas left in pendingScore into the top-score or upload form;
            // onGameOver moves gameState off 13.
            if (gameState == 13) {
                onGameOver(pendingScore);
            }
            //Perform Upload Function
            if (gameState == 14) {
                // Paints the current screen before the blocking network call below.
                canvas.repaint();
                canvas.serviceRepaints();
                conn = null;
                oStream = null;
                try {
                    conn = (HttpConnection) Connector.open("http://scores.example/Phone/submitscore.asp");

                    conn.setRequestMethod(HttpConnection.POST);

                    oStream = conn.openOutputStream();

                    // The body is the three fields subid, gameID and score, joined with
                    // ampersands.
                    oStream.write(("subid=" + getSubId() + "&gameID=" + gameId + "&score=" + String.valueOf(score)).getBytes());
                    oStream.flush();
                    // The post is sent once its reply is asked for; closing alone may drop it.
                    conn.getResponseCode();
                } catch (Exception ex) {
                } finally {
                    // Both closes run whether or not the request failed, and close errors are
                    // ignored.
                    try {
                        if (oStream != null) {
                            oStream.close();
                        }
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (IOException ex) {
                    }
                }
                // The game returns to state 1 whether the upload worked or not.
                gameState = 1;
            }
            // The canvas advances once per pass, after the game-over and upload checks and before
            // the platform-request and form checks.
            canvas.tick();

            if (gameState == 20) {
                try {
                    // platformRequest returns true when the MIDlet must exit before the request
                    // can be handled, so exitRequested ends the app at the end of this pass. In
                    // every case the state goes back to 1.
                    if (platformRequest("http://scores.example/phone/index.asp?sub_id=" + getSubId() + "&hash=" + getHash())) {
                        exitRequested = true;
                    }
                    gameState = 1;
                } catch (Exception ex) {
                    gameState = 1;
                }
            }
            // The form is built once and reused, so the fields keep what the user typed. Since
            // Send leaves gameState at 19, setCurrent is called again on every pass until another
            // command changes the state.
            if (gameState == 19) //Tell a Friend Form
            {
                Display display = Display.getDisplay(this);
                if (tellFriendForm == null) {
                    tellFriendForm = new Form("Tell a Friend", new Item[]{
                            tellFriendItem == null ? tellFriendItem = new StringItem("Text a Friend: ", "Send a text message telling a friend about this game. The text has a link for your friend to download the game + your custom message.  Standard network text message rates apply.") : tellFriendItem,
                            friendNumberField == null ? friendNumberField = new TextField("Friends mobile number: ", null, 120, TextField.PHONENUMBER) : friendNumberField,
                            messageField == null ? messageField = new TextField("Your message: ", null, 95, TextField.ANY) : messageField,
                            ourMessageItem == null ? ourMessageItem = new StringItem("Our message: ", "Get Ark-Annoyed from http://www.games.example/sms/arka/") : ourMessageItem
                    });
                    tellFriendForm.addCommand(exitCommand == null ? exitCommand = new Command("Exit", Command.EXIT, 1) : exitCommand);
                    tellFriendForm.addCommand(sendCommand == null ? sendCommand = new Command("Send", Command.OK, 1) : sendCommand);
                    tellFriendForm.setCommandListener(this);
                }
                display.setCurrent(tellFriendForm);
            }
            if (exitRequested) {
                destroyApp(true);
            }
        }

    }

    /**
     * Picks the default menu item and places the title image and menu slots from the current
     * canvas size; run() calls it once, after the images are loaded.
     */
    private void layout() {
        if (gameState != 11 && gameState != 12 && gameState != 10) {
            // default position to new game
            if (!(canvas.hasContinue)) {
                canvas.selectedItem = 0;
            } else canvas.selectedItem = -1;
        }
        canvas.imageX = canvas.getWidth() >> 1;

        // Puts the title image one title height plus 15 pixels above centerY when there is room.
        // Example: centerY 100 and a title 40 pixels high give imageY 45; centerY 50 gives 2.
        if (canvas.centerY > titleImage.getHeight() + 15) {
            canvas.imageY = canvas.centerY - (titleImage.getHeight() + 15);
        } else canvas.imageY = 2;
        for (int i = 0; i < canvas.menuSlots.length; ++i) {
            // Centers each menu entry. Example: width 176 and an entry 60 wide give x 58.
            canvas.menuSlots[i] = (canvas.getWidth() - canvas.menuWidths[i]) / 2;
        }
    }

    /**
     * Dispatches by the form that raised the command. Both score forms return to the canvas and
     * set gameState to 14 (upload in run()) or to 1.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == uploadForm) {
            if (command == yesCommand) {

                Display.getDisplay(this).setCurrent(canvas);
                gameState = 14;
                canvas.overlayIndex = 1;
            } else {
                gameState = 1;
                Display.getDisplay(this).setCurrent(canvas);
                canvas.overlayIndex = 1;
            }
        }

        if (displayable == topScoreForm) {
            if (command == okCommand) {
                // Moves the lower entries down one place to make room. Example: position 2 copies
                // slot 3 to 4, then slot 2 to 3, and slot 2 then takes the new score. Position 4
                // skips the shift and simply overwrites the last entry.
                if (highScorePosition < 4) {
                    for (int i = 4; i > highScorePosition; --i) {
                        highScores[i] = highScores[i - 1];
                        highScoreNames[i] = highScoreNames[i - 1];
                    }
                }
                highScores[highScorePosition] = score;

                // The name is cut to ten characters and copied over a ten-space buffer. Example:
                // "Bob" becomes "Bob" followed by seven spaces, which fits the fixed ten-byte
                // slot.
                String tmp = nameField.getString();
                int len = tmp.length();
                if (len > 10) len = 10;
                byte[] tmpBytes = tmp.getBytes();
                byte[] low = "          ".getBytes();
                for (int i = 0; i < len; ++i) low[i] = tmpBytes[i];
                highScoreNames[highScorePosition] = new String(low);

                // The table is saved before the form closes, whatever the upload choice is.
                saveScores();
                if (uploadChoice.isSelected(0) == false) {
                    Display.getDisplay(this).setCurrent(canvas);

                    gameState = 1;
                    canvas.overlayIndex = 1;
                }
                if (uploadChoice.isSelected(0) == true) {

                    Display.getDisplay(this).setCurrent(canvas);

                    gameState = 14;
                    canvas.overlayIndex = 1;
                }

            }
        }
        if (displayable == tellFriendForm) {
            if (command == sendCommand) {
                // Send keeps the form open, and a failed send is ignored. The message goes out on
                // a thread of its own, so a permission prompt or a slow network holds up no
                // command. Any other command ends the app through run().
                final String recipient = "sms://" + friendNumberField.getString();
                new Thread() {
                    public void run() {
                        MessageConnection mc = null;
                        try {
                            mc = (MessageConnection) Connector.open(recipient);
                            TextMessage msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
                            // The payload is the user's text, a space, and then the fixed text of
                            // ourMessageItem.
                            msg.setPayloadText((messageField.getString() + " " + ourMessageItem.getText()));
                            mc.send(msg);
                        } catch (IOException e) {
                        } finally {
                            AppHost.closeConnection(mc);
                        }
                    }
                }.start();
            } else {
                gameState = 5;
                Arkannoyed.exitRequested = true;
            }
        }

    }

    /**
     * Finds the first slot whose score the new one beats; 10 means none. Example: 700 against
     * 1000, 800, 600, 400, 200 gives position 2. A tie does not displace: 600 lands at position 3.
     */
    private void onGameOver(int aScore) {
        score = aScore;
        highScorePosition = 10;

        for (int i = 0; i < 5; ++i) {

            if (score > highScores[i] && highScorePosition == 10) {
                highScorePosition = i;

            }
        }
        // Either way gameState becomes 15 while a form is on screen, and commandAction later moves
        // it to 14 or 1.
        if (highScorePosition < 10) {
            gameState = 15;
            Display.getDisplay(this).setCurrent(getTopScoreForm());
            // Item 2 is the name field, so the user can type a name at once.
            Display.getDisplay(this).setCurrentItem(getTopScoreForm().get(2));

        } else {
            gameState = 15;
            Display.getDisplay(this).setCurrent(getUploadForm());
        }
    }

    /**
     * Uses the display stored in startApp and does nothing while vibration is switched off.
     */
    public static void vibrate(int iTime) {
        if (vibrateOn) {
            display.vibrate(iTime);
        }
    }

    /**
     * Writes the same 73-byte layout that run() reads. Any failure is swallowed, leaving the
     * stored record unchanged.
     */
    private void saveScores() {
        try {
            recordStore = RecordStore.openRecordStore("Arkannoyed", true);

            // The buffer holds 600 bytes, but only the first index + 3 = 73 are stored.
            byte[] ba = new byte[10 * 60];
            int index = 0;

            for (int i = 0; i < 5; i++) {
                // The unsigned shift takes the top byte, and byteValue keeps the low eight bits of
                // each part.
                ba[index] = new Integer(highScores[i] >>> 24).byteValue();
                ba[index + 1] = new Integer((highScores[i] >> 16) & 0x000000FF).byteValue();
                ba[index + 2] = new Integer((highScores[i] >> 8) & 0x000000FF).byteValue();
                ba[index + 3] = new Integer(highScores[i] & 0x000000FF).byteValue();

                index += 4;
            }

            for (int i = 0; i < 5; i++) {
                // Copies exactly ten bytes per name into offsets 20 to 69.
                System.arraycopy(highScoreNames[i].getBytes(), 0, ba, index, 10);
                index += 10;
            }

            if (soundOn == false) {
                ba[index] = 0;
            } else {
                ba[index] = 1;
            }

            if (vibrateOn == false) {
                ba[index + 1] = 0;
            } else {
                ba[index + 1] = 1;
            }

            // Byte 72 is always written as zero.
            ba[index + 2] = 0;

            // The first save adds the record, which becomes record 1; later saves overwrite it.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(ba, 0, index + 3);
            } else {
                recordStore.setRecord(1, ba, 0, index + 3);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the form once and reuses it. The upload box is checked by default only when the form
     * is first built; later games keep the user's last choice.
     */
    private Form getTopScoreForm() {
        if (topScoreForm == null) {
            topScoreForm = new Form("Top Score", new Item[]{
                    enterNameItem == null ? enterNameItem = new StringItem("Top Score ", "Enter Your Name") : enterNameItem,
                    positionItem == null ? positionItem = new StringItem("Position " + String.valueOf(highScorePosition + 1) + ": ", String.valueOf(score)) : positionItem,
                    nameField == null ? nameField = new TextField("Name:", "", 10, TextField.ANY) : nameField,
                    uploadChoice == null ? uploadChoice = new ChoiceGroup("Upload score to PlayNet?", Choice.MULTIPLE, new String[]{"Yes..."}, new Image[]{null}) : uploadChoice
            });
            uploadChoice.setSelectedFlags(new boolean[]{true});
            topScoreForm.addCommand(okCommand == null ? okCommand = new Command("Ok", Command.OK, 1) : okCommand);
            topScoreForm.setCommandListener(this);
        }
        try {
            // Item 1 is replaced on every call so it shows the current position and score; the
            // values set at construction apply only to the first game.
            topScoreForm.set(1, new StringItem("Position " + String.valueOf(highScorePosition + 1) + ": ", String.valueOf(score)));
        } catch (Exception e) {
        }

        return topScoreForm;
    }

    /**
     * Builds the form once; item 0 is replaced on every call so it shows the current score.
     */
    private Form getUploadForm() {
        if (uploadForm == null) {
            uploadForm = new Form("Upload to PlayNet", new Item[]{
                    scoreItem == null ? scoreItem = new StringItem("Score ", String.valueOf(score)) : scoreItem
            });
            uploadForm.addCommand(yesCommand == null ? yesCommand = new Command("Yes", Command.OK, 1) : yesCommand);
            uploadForm.addCommand(noCommand == null ? noCommand = new Command("No", Command.EXIT, 1) : noCommand);
            uploadForm.setCommandListener(this);
        }
        try {
            uploadForm.set(0, new StringItem("Score ", String.valueOf(score)));
        } catch (Exception e) {
        }

        return uploadForm;
    }

    /**
     * Returns the text before the first comma of record 1 in the auth record store. With
     * createIfNecessary false, a missing store throws RecordStoreNotFoundException, a
     * RecordStoreException, so the method returns null.
     */
    static String getSubId() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("hovrauth", false);

            if (rs == null) {
                return null;
            }

            byte[] aAuthData = rs.getRecord(1);
            String authData = new String(aAuthData);

            int comma = authData.indexOf(',');
            if (comma < 0) {
                return null;
            }

            return authData.substring(0, comma);
        } catch (RecordStoreException ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
            }
        }
    }

    static String getHash() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("hovrauth", false);

            if (rs == null) {
                return null;
            }

            byte[] aAuthData = rs.getRecord(1);
            String authData = new String(aAuthData);

            int comma = authData.indexOf(',');
            if (comma < 0) {
                return null;
            }

            // Skips the comma and the one character after it. Example: record text "abc, xyz"
            // gives "xyz" here and "abc" from getSubId.
            return authData.substring(comma + 2, authData.length());
        } catch (RecordStoreException ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
            }
        }
    }

}
