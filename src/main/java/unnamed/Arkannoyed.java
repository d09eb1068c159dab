/*
 * Runs the game as a MIDlet. It builds the canvas and picks a font by screen size, then a worker
 * thread loads the images and saved scores once and calls the canvas's game loop over and over
 * until the thread is stopped or an exit is requested. The static gameState number is shared with
 * the canvas and steers the flow. States 13, 14 and 15 carry a finished score through the
 * high-score form, the upload form and the score service, and then return to state 1. Scores,
 * names and the sound and vibrate flags live in one record-store record, which is read at load and
 * written after a new entry and on destroy.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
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
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Arkannoyed extends MIDlet implements Runnable, CommandListener {

    /**
     * Placeholder until initGame copies the canvas size here; Paddle also reads these sizes.
     */
    public static int screenWidth = 200;
    public static int screenHeight = 200;
    /**
     * Shared state number that run, commandAction and the canvas both read and write; pauseApp
     * sets 16, initGame sets 9, and 1 is the state the score forms return to.
     */
    public static int gameState = 0;
    public static String[] imagePaths = {"/res/gamesnax2wrsml.png", "/res/splashscreen.png"};
    public static int splashTicks = 30;
    public static int splashIndex = 0;
    public static Image titleImage;
    public static Image backgroundImage;
    public static Image gameOverImage;
    public static Image buttonImage;
    public static Image ballImage;
    public static Image batImage;
    public static Image edgeLeftImage;
    public static Image edgeRightImage;
    public static Image edgeTopLeftImage;
    public static Image edgeTopRightImage;
    public static Image edgeTopImage;
    public static Image leftCutImage;
    public static Image rightCutImage;
    public static Image lockerImage;
    public static Image lockedImage;
    public static Image lockMessageImage;
    public static Image optionBarBackImage;
    public static Image optionLeftImage;
    public static Image optionRightImage;
    public static TextRenderer fontRenderer;
    public Image fontImage;
    public GameCanvas gameScreen;
    public static Random random = null;
    /**
     * Kept in descending order; submitScore relies on that to find the first slot the new score
     * beats. These defaults stay when the record store is empty or unreadable.
     */
    public static int[] highScores = {1000, 800, 600, 400, 200};
    /**
     * Each name is exactly 10 characters, because saveHighScores copies exactly 10 bytes per name
     * into the record.
     */
    public static String[] highScoreNames = {"Sam       ", "Challenger", "Challenger", "Challenger", "Challenger"};
    public RecordStore recordStore;
    /**
     * Read by run only while gameState is 13.
     */
    public static int pendingScore = 0;
    /**
     * Checked by run after each pass of the game loop.
     */
    public static boolean exitRequested = false;
    public Thread currentThread;
    /**
     * The run loop keeps going only while this still refers to the thread running it.
     */
    public Thread gameThread;
    public boolean initialized;
    public boolean assetsLoaded;
    public int currentScore;
    /**
     * Slot 0..4 that the new score takes, or 10 when it beats no entry.
     */
    public int scorePosition;
    public static boolean soundOn = false;
    public static boolean vibrateOn = true;
    private static ScoreService scoreService = new ScoreService();
    private Ticker ticker;
    private TextField idField;
    private Form uploadForm;
    private Command okCommand;
    private Command exitCommand;
    private ChoiceGroup uploadChoice;
    public Form topScoreForm;
    public StringItem enterNameItem;
    public StringItem positionItem;
    public StringItem scoreItem;
    public TextField nameField;
    public Command confirmCommand;
    private boolean initDone;

    public Arkannoyed() {
        super();
        DisplayManager.instance.midlet = this;
    }

    public void resetState() {
        currentThread = null;
        gameThread = null;
        initialized = false;
        assetsLoaded = false;
        currentScore = 0;
        scorePosition = 0;
    }

    /**
     * resetState runs only on the first call, so later calls keep assetsLoaded and the images are
     * not loaded again.
     */
    public void startGame() {
        if (!initDone) {
            initDone = true;
            resetState();
        }
        initGame();
        splashTicks = 30;
        exitRequested = false;
        startThread();
    }

    /**
     * State 16 marks the pause; startThread looks for it to offer a continue on resume.
     */
    public void pauseApp() {
        stopThread();
        gameState = 16;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        stopThread();
        saveHighScores();
        System.gc();
        DisplayManager.instance.show(Display.getDisplay(this), null);
        DisplayManager.instance.exit(4);
        DisplayManager.instance.exit(4);
    }

    /**
     * Synchronized with stopThread so starting and clearing the thread reference cannot
     * interleave. A new thread is made only when none is current.
     */
    public synchronized void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        if (gameState == 16) {
            gameState = 1;
            gameScreen.canContinue = true;
            gameScreen.selectedItem = -1;
        }
    }

    /**
     * Nothing is interrupted: run ends after its current pass, when its loop check sees the
     * reference has changed.
     */
    public synchronized void stopThread() {
        gameThread = null;
    }

    public void run() {
        // Local copy compared against the field, so a thread started later does not keep an older
        // run loop alive.
        Thread currentThread = Thread.currentThread();
        while (currentThread == gameThread) {
            if (!assetsLoaded) {
                // Forces one frame onto the screen before the slow image loading starts.
                gameScreen.repaint();
                gameScreen.serviceRepaints();
                System.gc();
                try {
                    titleImage = Image.createImage("/res/title.png");
                    gameOverImage = Image.createImage("/res/gameover.png");
                    buttonImage = Image.createImage("/res/button.png");
                    ballImage = Image.createImage("/res/ball.png");
                    // Canvases wider than 128 pixels get the bat1 image, narrower ones get bat2.
                    if (gameScreen.getWidth() > 128) {
                        batImage = Image.createImage("/res/bat1.png");
                    } else {
                        batImage = Image.createImage("/res/bat2.png");
                    }
                    edgeLeftImage = Image.createImage("/res/edgel.png");
                    edgeRightImage = Image.createImage("/res/edger.png");
                    edgeTopImage = Image.createImage("/res/edget.png");
                    edgeTopRightImage = Image.createImage("/res/edgetr.png");
                    edgeTopLeftImage = Image.createImage("/res/edgetl.png");
                    leftCutImage = Image.createImage("/res/leftcut.png");
                    rightCutImage = Image.createImage("/res/rightcut.png");
                    lockerImage = Image.createImage("/res/locker.png");
                    lockedImage = Image.createImage("/res/locked.png");
                    lockMessageImage = Image.createImage("/res/lockmess.png");
                    optionBarBackImage = Image.createImage("/res/optbarback.png");
                    optionLeftImage = Image.createImage("/res/optleft.png");
                    optionRightImage = Image.createImage("/res/optright.png");
                } catch (IOException ex) {
                    // An IOException skips every image after the one that failed; loading carries
                    // on with those left unset.
                    System.out.println(ex.toString());
                }
                loadHighScores();
                // The sprites need their images, so they are set up only after the loads above.
                gameScreen.paddle.initialize(batImage);
                gameScreen.ball.initialize(ballImage);
                // Must come after the loads, because it reads titleImage's height.
                layoutSprites();
                assetsLoaded = true;
            }
            if (gameState == 13) {
                // submitScore moves the state to 15, so this runs once for each finished score.
                submitScore(pendingScore);
            }
            // Stays in state 14 until the score service reports ready after an upload.
            if (gameState == 14 && scoreService.ready) {
                gameState = 1;
                gameScreen.showExitCommand();
            }
            gameScreen.runGameLoop(currentThread);
            if (exitRequested) {
                destroyApp(true);
            }
        }
    }

    /**
     * Computes menu and logo positions from the canvas size. For a 176-wide canvas and a menu
     * entry 80 wide, the slot is (176 - 80) / 2 = 48, which centres the entry.
     */
    public final void layoutSprites() {
        // In states 10, 11 and 12 the current selection is left alone; otherwise it is -1 when a
        // game can be continued and 0 when it cannot.
        if (gameState != 11 && gameState != 12 && gameState != 10) {
            if (!gameScreen.canContinue) {
                gameScreen.selectedItem = 0;
            } else {
                gameScreen.selectedItem = -1;
            }
        }
        gameScreen.logoX = gameScreen.getWidth() >> 1;
        // The logo sits 15 pixels plus its own height above textY, or at 2 when there is not
        // enough room for that.
        if (gameScreen.textY > titleImage.getHeight() + 15) {
            gameScreen.logoY = gameScreen.textY - (titleImage.getHeight() + 15);
        } else {
            gameScreen.logoY = 2;
        }
        for (int i = 0; i < gameScreen.menuSlots.length; i++) {
            gameScreen.menuSlots[i] = (gameScreen.getWidth() - gameScreen.menuWidths[i]) / 2;
        }
    }

    /**
     * Runs its body only once, guarded by initialized. The Random is seeded from the clock, which
     * makes brick placement differ between runs.
     */
    public final void initGame() {
        if (initialized) {
            return;
        }
        random = new Random(System.currentTimeMillis());
        gameScreen = new GameCanvas();
        screenWidth = gameScreen.getWidth();
        screenHeight = gameScreen.getHeight();
        try {
            backgroundImage = Image.createImage(imagePaths[0]);
            fontRenderer = new TextRenderer();
            // The larger 8x8 font is used only when both dimensions exceed 128.
            if (screenWidth > 128 && screenHeight > 128) {
                fontImage = Image.createImage("/res/font3.png");
                fontRenderer.load(" !\"'£$#****+,-./0123456789:;(=)?ABCDEFGHIJKLMNOPQRSTUVWXYZ@", fontImage, 8, 8, true);
                // Letters are drawn one pixel closer together than the renderer's cell width.
                fontRenderer.spacing = fontRenderer.cellWidth - 1;
            } else {
                fontImage = Image.createImage("/res/font1.png");
                fontRenderer.load("_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!.,()#:-?@/+'*£$ ", fontImage, 6, 8, true);
                fontRenderer.spacing = fontRenderer.cellWidth - 1;
            }
            // Menu widths depend on the letter spacing, so they are measured only after the font
            // is loaded.
            gameScreen.updateMenuWidths(fontRenderer.spacing);
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
        initScoreService();
        try {
            gameScreen.setCommandListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gameState = 9;
        initialized = true;
        // Paints the off-screen buffer white and centres the background image on it before the
        // canvas is shown.
        gameScreen.bufferGraphics.setColor(0xffffff);
        gameScreen.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        gameScreen.bufferGraphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        DisplayManager.instance.show(Display.getDisplay(this), gameScreen);
        gameScreen.layoutArena();
    }

    /**
     * The three checks are independent: exit on the canvas, the upload form's commands, and the
     * top-score form's confirm.
     */
    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.EXIT && s == gameScreen) {
            // In state 1 Exit quits the app. In any other state it only returns to state 1 and
            // redoes the layout, and coming from state 3 it also makes a continue available.
            if (gameState == 1) {
                destroyApp(true);
                DisplayManager.instance.exit(4);
            } else {
                if (gameState == 3) {
                    gameScreen.canContinue = true;
                    gameScreen.selectedItem = -1;
                    gameScreen.updateMenuHighlight();
                }
                layoutSprites();
                gameState = 1;
                gameScreen.showExitCommand();
            }
        }
        if (s == uploadForm) {
            if (c == okCommand) {
                DisplayManager.instance.show(Display.getDisplay(this), gameScreen);
                String playerId = idField.getString();
                // State 14 makes run wait for the score service to become ready before it returns
                // to state 1.
                gameState = 14;
                gameScreen.showExitCommand();
                ScoreService.submit(playerId, currentScore, String.valueOf(currentScore));
                scoreService.reset();
            } else {
                gameState = 1;
                DisplayManager.instance.show(Display.getDisplay(this), gameScreen);
                gameScreen.showExitCommand();
            }
        }
        if (s == topScoreForm && c == confirmCommand) {
            // insertHighScore returns to the game only when the upload box is unticked; otherwise
            // the upload form is shown next.
            insertHighScore();
            if (uploadChoice.isSelected(0)) {
                showUploadForm();
            }
        }
    }

    /**
     * Finds the first slot whose score is beaten. With the default table {1000, 800, 600, 400,
     * 200}, a score of 700 fails slots 0 and 1 and takes slot 2. A score equal to an entry does
     * not beat it.
     */
    public final void submitScore(int score) {
        currentScore = score;
        scorePosition = 10;
        for (int x = 0; x < 5; x++) {
            if (score > highScores[x] && scorePosition == 10) {
                scorePosition = x;
            }
        }
        // Both branches set state 15; a score that reaches the table first asks for a name, and
        // any other goes straight to the upload form.
        if (scorePosition < 10) {
            gameState = 15;
            showTopScore();
        } else {
            gameState = 15;
            showUploadForm();
        }
    }

    public final void insertHighScore() {
        // Moves entries down from the bottom up to the new slot, and the last entry falls off. For
        // slot 2, index 4 takes index 3, then index 3 takes index 2.
        if (scorePosition < 4) {
            for (int i = 4; i > scorePosition; i--) {
                highScores[i] = highScores[i - 1];
                highScoreNames[i] = highScoreNames[i - 1];
            }
        }
        highScores[scorePosition] = currentScore;
        String name = nameField.getString();
        // Ten blanks give a fixed 10-byte buffer: a longer name is cut to 10 and a shorter one is
        // padded with spaces.
        String blanks = "          ";
        int length = name.length();
        if (length > 10) {
            length = 10;
        }
        byte[] bytes = name.getBytes();
        byte[] padded = blanks.getBytes();
        for (int i = 0; i < length; i++) {
            padded[i] = bytes[i];
        }
        highScoreNames[scorePosition] = new String(padded);
        saveHighScores();
        if (!uploadChoice.isSelected(0)) {
            DisplayManager.instance.show(Display.getDisplay(this), gameScreen);
            gameState = 1;
            gameScreen.showExitCommand();
        }
    }

    /**
     * Reads record 1: bytes 0..19 hold five big-endian ints, bytes 20..69 hold five 10-byte names,
     * and bytes 70 and 71 hold the sound and vibrate flags. Any exception is swallowed, which
     * leaves the defaults in place.
     */
    public final void loadHighScores() {
        try {
            recordStore = RecordStore.openRecordStore("Arkannoyed", true);
            if (recordStore.getNumRecords() != 0) {
                byte[] bytes = recordStore.getRecord(1);
                int index = 0;
                for (int i = 0; i < 20; i += 4) {
                    // The masks with 0xff stop sign extension, so a byte such as -1 adds 255
                    // rather than setting every high bit.
                    highScores[index] = (bytes[i] & 0xff) << 24;
                    highScores[index] |= (bytes[i + 1] & 0xff) << 16;
                    highScores[index] |= (bytes[i + 2] & 0xff) << 8;
                    highScores[index] |= (bytes[i + 3] & 0xff);
                    index++;
                }
                index = 0;
                for (int i = 20; i < 70; i += 10) {
                    highScoreNames[index] = new String(bytes, i, 10);
                    index++;
                }
                if (bytes[70] == 0) {
                    soundOn = false;
                } else {
                    soundOn = true;
                }
                if (bytes[71] == 0) {
                    vibrateOn = false;
                } else {
                    vibrateOn = true;
                }
                // Once saved data is found, canContinue is cleared.
                gameScreen.canContinue = false;
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the same 73-byte layout that loadHighScores reads, with byte 72 set to zero. Only the
     * first 73 bytes of the 600-byte buffer are stored.
     */
    public final void saveHighScores() {
        try {
            recordStore = RecordStore.openRecordStore("Arkannoyed", true);
            byte[] bytes = new byte[600];
            byte[] nameBytes = null;
            int index = 0;
            for (int i = 0; i < 5; i++) {
                bytes[index] = new Integer((highScores[i] >> 24) & 0xff).byteValue();
                bytes[index + 1] = new Integer((highScores[i] >> 16) & 0xff).byteValue();
                bytes[index + 2] = new Integer((highScores[i] >> 8) & 0xff).byteValue();
                bytes[index + 3] = new Integer(highScores[i] & 0xff).byteValue();
                index += 4;
            }
            for (int i = 0; i < 5; i++) {
                nameBytes = highScoreNames[i].getBytes();
                System.arraycopy(nameBytes, 0, bytes, index, 10);
                index += 10;
            }
            if (!soundOn) {
                bytes[70] = 0;
            } else {
                bytes[70] = 1;
            }
            if (!vibrateOn) {
                bytes[71] = 0;
            } else {
                bytes[71] = 1;
            }
            bytes[72] = 0;
            // A new store gets the record through addRecord, and RMS gives the first record id 1;
            // after that, record 1 is overwritten.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, 73);
            } else {
                recordStore.setRecord(1, bytes, 0, 73);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public final void showTopScore() {
        DisplayManager.instance.show(Display.getDisplay(this), getTopScoreForm());
    }

    /**
     * The form is built once and reused. Item 1 is replaced on every call so it shows the current
     * position, which is counted from 1, and score.
     */
    private Form getTopScoreForm() {
        if (topScoreForm == null) {
            topScoreForm = new Form("Top Score", new Item[]{getEnterNameItem(), getPositionItem(), getNameField(), getUploadChoice()});
            topScoreForm.addCommand(getConfirmCommand());
            topScoreForm.setCommandListener(this);
        }

        try {
            topScoreForm.set(1, new StringItem("Position " + String.valueOf(scorePosition + 1), String.valueOf(currentScore)));
        } catch (Exception e) {
        }

        return topScoreForm;
    }

    private StringItem getEnterNameItem() {
        if (enterNameItem == null) {
            enterNameItem = new StringItem("Top Score", "Enter Your Name");
        }

        return enterNameItem;
    }

    private StringItem getPositionItem() {
        if (positionItem == null) {
            positionItem = new StringItem("Position " + String.valueOf(scorePosition + 1), String.valueOf(currentScore));
        }

        return positionItem;
    }

    private StringItem getScoreItem() {
        if (scoreItem == null) {
            scoreItem = new StringItem("Score ", String.valueOf(currentScore));
        }

        return scoreItem;
    }

    private TextField getNameField() {
        if (nameField == null) {
            // Names are limited to 10 characters, the fixed length kept in the record.
            nameField = new TextField("Name:", "", 10, TextField.ANY);
        }

        return nameField;
    }

    private Command getConfirmCommand() {
        if (confirmCommand == null) {
            confirmCommand = new Command("Ok", Command.OK, 1);
        }

        return confirmCommand;
    }

    /**
     * Returns an initiliazed instance of uploadChoice component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup getUploadChoice() {
        if (uploadChoice == null) {
            uploadChoice = new ChoiceGroup("Upload score to RumbleX?", Choice.MULTIPLE,
                        new String[]{"Yes..."},
                        new Image[]{null});
            // The box starts ticked, so by default the upload form follows the name entry.
            uploadChoice.setSelectedFlags(new boolean[]{true});

        }

        return uploadChoice;
    }

    /**
     * Returns an initialized instance of ticker component.
     *
     * @return the initialized component instance
     */
    public Ticker getTicker() {
        if (ticker == null) {
            ticker = new Ticker("Upload your score to RumbleX online high-score table, enter your name or Player ID. Log on to www.rumblex.com for more information...");
        }

        return ticker;
    }

    /**
     * Returns an initialized instance of idField component.
     *
     * @return the initialized component instance
     */
    public TextField getIdField() {
        if (idField == null) {
            idField = new TextField("Enter name or RumbleX.com ID:",
                        "",
                        120,
                        TextField.ANY);
        }

        return idField;
    }

    /**
     * Returns an initialized instance of uploadForm component.
     *
     * @return the initialized component instance
     */
    public Form getUploadForm() {
        if (uploadForm == null) {
            uploadForm = new Form("Upload to RumbleX",
                        new Item[]{getScoreItem(), getIdField()});
            uploadForm.addCommand(getOkCommand());
            uploadForm.addCommand(getExitCommand());
            uploadForm.setCommandListener(this);
            uploadForm.setTicker(getTicker());

        }
        try {
            // Item 0 is replaced each time so that the reused form shows the latest score.
            uploadForm.set(0,
                        new StringItem("Score ", String.valueOf(currentScore)));
        } catch (Exception ex) {
        }
        return uploadForm;
    }

    /**
     * Returns an initialized instance of okCommand component.
     *
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 1);
        }

        return okCommand;
    }

    /**
     * Returns an initialized instance of exitCommand component.
     *
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }

        return exitCommand;
    }

    /**
     * Sets the ScoreService fields once, before any submit, from inside initGame.
     */
    public static void initScoreService() {
        ScoreService.setGameId(53);
        ScoreService.setPlayerId("player01");
        ScoreService.setLevel(9);
    }

    public final void showUploadForm() {
        DisplayManager.instance.show(Display.getDisplay(this), getUploadForm());
    }


    public void startApp() {
        // Resuming is handed off to DisplayManager's game controller.
        DisplayManager.instance.gameController.resume();
    }
}
