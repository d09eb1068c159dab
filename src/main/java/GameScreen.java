/*
 * Runs a single-screen paddle-and-brick game on a MIDP Canvas, keeping its mode in the shared
 * integer Arkannoyed.gameState, which paint, tick and keyPressed all branch on. Each call to tick
 * advances one frame: it steps the splash countdown, the particles and the scrolling background,
 * animates the menu bar and the attract-mode demo, and runs the ball, paddle, brick, timer and
 * scoring during play. It also fetches online scores while that table is open, then repaints and
 * sleeps so frames come about 75 ms apart. paint composes the screen for the current state into
 * backBuffer and copies it to the display once, while keyPressed moves between states and sets the
 * held-direction flags that tick reads. initBoard must run before any state that touches the
 * brick, since the brick is created there, and detectSoftKeys fills the static soft-key codes that
 * keyPressed compares against.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Game state lives in instance fields here and in static fields of Arkannoyed; one tick call
 * advances one frame and ends by repainting and waiting for that paint.
 */
public final class GameScreen extends Canvas {
    /**
     * Off-screen context that every screen is drawn into; tick also draws splash images straight
     * into it, and paint copies the whole buffer to the display at its end.
     */
    public Graphics backGraphics;
    /**
     * Created once in the constructor at the canvas size reported at that moment, and filled white
     * before the first frame.
     */
    public Image backBuffer;

    /**
     * Target time for the next frame in milliseconds, set to now plus 75 after each sleep in tick;
     * it starts at 0, so the first tick sleeps the 10 ms minimum.
     */
    private long nextFrameTime;

    private long currentTime;

    /**
     * True while the attract-mode demo ball runs behind the main menu; resetLevel clears it, so
     * the demo restarts from scratch when the menu is next shown without Continue.
     */
    private boolean ballInPlay;

    /**
     * Anchor for the title and game-over images; they are drawn with HCENTER, so imageX is their
     * horizontal centre rather than their left edge.
     */
    public int imageX;
    public int imageY;

    /**
     * Horizontal middle of the screen; centerY is 30 pixels above the vertical middle. The help
     * and score branches of paint shift centerY and restore it before leaving, so other readers
     * see the constructor value.
     */
    private int centerX;
    public int centerY;

    /**
     * Menu labels in selection order; keyPressed acts on the index (0 start, 1 help, 2 scores, 3
     * credits, 4 sound, 5 vibrate, 6 switches to state 20, 7 requests exit), and entries 4 and 5
     * are overwritten with the current On/Off text.
     */
    private String[] menuItems;
    /**
     * Pixel width of each label, used to size the selection bar (width plus 4); scaleMenuWidths
     * replaces these starting values from the font's character width.
     */
    public int[] menuWidths;
    public int[] menuSlots;
    /**
     * Vertical offset of each row from the menu's base line, 10 pixels per row.
     */
    private int[] menuYOffsets;
    /**
     * Smallest base line for the menu; paint uses centerY instead when that is larger.
     */
    private int menuBaseY;

    /**
     * Extra row drawn 10 pixels above the first menu entry while a paused game can be resumed.
     */
    private String continueLabel;
    /**
     * Index into menuItems of the highlighted row, or -1 for the Continue row; -1 is assigned only
     * together with hasContinue being true.
     */
    public int selectedItem;

    /**
     * True when a game was left mid-turn and can be resumed from the menu; it also stops the
     * attract-mode demo, so the paused objects stay where they were behind the menu.
     */
    public boolean hasContinue;

    /**
     * Rising score text shown where the brick was hit; tick moves it and hides it when its time is
     * up.
     */
    private Sprite scorePopup;

    /**
     * Space above the playing field and beside it, set by initBoard from the screen size; both are
     * 0 until initBoard runs.
     */
    private int topMargin;
    private int sideMargin;

    /**
     * Paddle speed in pixels per tick passed to paddle.moveBy; it changes by 3 per tick while a
     * direction is held and is pinned at -10 or 10.
     */
    private int paddleVelocity;

    public Paddle paddle;

    public Ball ball;

    private Enemy brick;

    private Highlight sparks;

    /**
     * True while a ball is held in the top-wall lock; the held ball's position and motion are
     * copied into savedBall, and tick restores it when the ball in play is lost with time
     * remaining.
     */
    private boolean warpActive;
    private Ball savedBall;
    /**
     * Whether fire may warp the ball; one warp disarms it, and resetLevel, hitting the lock or
     * restoring the locked ball rearms it.
     */
    private boolean warpReady;
    /**
     * Base width passed to brick.spawn, starting at 90 and shrinking by 4 on each paddle return
     * while the brick is highlighted; narrower bricks raise the bonus multiplier 91 - brickWidth.
     */
    private int brickWidth;
    /**
     * Ticks of time granted at the start of a turn and added per highlighted paddle return;
     * initBoard lowers it to 40 on screens 128 pixels wide or less.
     */
    private int timeBonusStep;
    /**
     * Countdown in ticks; the turn ends once it drops below 0, and paint flashes a warning below
     * 31.
     */
    private int timeLeft;
    /**
     * Points a brick hit would give right now, timeLeft * (91 - brickWidth), recomputed on every
     * play tick.
     */
    private int bonusScore;
    /**
     * Number of players in the current game, 1 to 4; currentPlayer is 1-based and passes
     * playerCount after the last turn, which paint and keyPressed read as every player being
     * finished.
     */
    private int playerCount;
    private int currentPlayer;
    /**
     * Score per player, indexed by currentPlayer - 1; the four slots match the four player-count
     * keys.
     */
    private int[] playerScores;
    /**
     * 1-based number of the player with the highest score once every player has finished.
     */
    private int winnerIndex;
    /**
     * Winning score, handed to Arkannoyed.pendingScore when fire is pressed on the final game-over
     * screen.
     */
    private int bestScore;
    /**
     * Ticks spent on the game-over screen; fire and 0 do nothing there until it reaches 30, so a
     * press in the first 30 ticks is ignored.
     */
    private int idleFrames;

    private Collider collider;

    /**
     * Current width of the menu selection bar; tick grows or shrinks it by 8 per tick toward
     * targetBarWidth.
     */
    private int barWidth;
    private int targetBarWidth;
    /**
     * Page index shared by two screens: help pages 0 to 5, and on the score table 0 for local
     * scores and 1 for online ones.
     */
    private int helpPage;

    /**
     * Five rows filled by parseOnlineScores from the online table response; paint shows them on
     * score-table page 1.
     */
    private String[] onlineScores;
    private String[] onlineNames;
    /**
     * Set once a request returns HTTP 200; while it is false, tick repeats the request on every
     * tick spent in state 10.
     */
    private boolean onlineLoaded;
    /**
     * Selects the soft-key hint image in the bottom-right corner as softKeyImages[overlayIndex -
     * 1], with 0 meaning none; keyPressed also reads it to decide what the back key does.
     */
    public int overlayIndex;

    /**
     * Set by keyPressed and cleared by keyReleased, so the paddle keeps accelerating across ticks
     * for as long as the key is down.
     */
    private boolean leftHeld;
    private boolean rightHeld;

    /**
     * Fixed pool of 240 particles allocated once; particleCount marks how many slots from the
     * start have been handed out.
     */
    private Jitter[] particles;
    private int particleCount;

    /**
     * Soft-key codes filled by detectSoftKeys; they are static, so every instance shares the last
     * detection.
     */
    private static int leftSoftKey;
    private static int rightSoftKey;

    /**
     * Cleared when any step of loadMusic throws; while it is false the playback helpers do nothing
     * and isMusicDone reports true.
     */
    private boolean musicLoaded;
    private Player player;

    /**
     * Small vertical offsets applied per column to the locked-ball banner; waveIndex advances one
     * entry per tick, so the wave travels sideways.
     */
    private int[] waveOffsets;
    private int waveIndex;
    /**
     * Per-line displacement tables for the background grid; scrollX and scrollY pick the starting
     * entry, advance each tick and wrap at the table lengths 36 and 20.
     */
    private int[] stripeOffsetsX;
    private int[] stripeOffsetsY;
    private int scrollX;
    private int scrollY;

    /**
     * Sets starting values, allocates the back buffer and the reusable objects, and computes the
     * screen centre. The brick is not created here, so initBoard must be called before tick or
     * paint reach any state that uses it.
     */
    public GameScreen() {
        new i();

        this.nextFrameTime = 0L;

        this.currentTime = 0L;

        this.ballInPlay = false;

        this.imageX = 0;
        this.imageY = 0;

        this.centerX = 0;
        this.centerY = 0;

        // Order matters: keyPressed dispatches fire by position, and the sound and vibrate labels
        // are replaced at indexes 4 and 5.
        this.menuItems = new String[]{ "Start Game", "Help", "Top Scores", "Credits", "Sound: Off", "Vibrate: Off", "Go To Blipstar", "Exit" };
        this.menuWidths = new int[]{ 80, 32, 80, 56, 32, 32, 136, 32 };
        this.menuSlots = new int[this.menuWidths.length];
        this.menuYOffsets = new int[]{ 0, 10, 20, 30, 40, 50, 60, 70 };
        this.menuBaseY = 42;

        this.continueLabel = "Continue";
        this.selectedItem = 0;

        this.hasContinue = false;

        this.topMargin = 0;
        this.sideMargin = 0;

        this.paddleVelocity = 0;

        this.warpActive = false;
        this.warpReady = false;
        this.brickWidth = 90;
        this.timeBonusStep = 50;
        this.timeLeft = 50;
        this.bonusScore = 0;
        this.playerCount = 0;
        this.currentPlayer = 0;
        this.playerScores = new int[4];
        this.winnerIndex = 0;
        this.bestScore = 0;
        this.idleFrames = 0;

        this.barWidth = 2;
        this.targetBarWidth = 2;
        this.helpPage = 0;
        this.onlineScores = new String[5];
        this.onlineNames = new String[5];
        this.onlineLoaded = false;
        this.overlayIndex = 0;

        this.leftHeld = false;
        this.rightHeld = false;
        // initParticles fills all 240 slots up front, so spawnParticle reuses existing Jitter
        // objects instead of allocating.
        this.particles = new Jitter[240];
        this.particleCount = 0;
        // Sixteen banner offsets rising to 4 and back, one entry per 8-pixel column.
        this.waveOffsets = new int[]{ 0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 3, 3, 2, 1, 1 };
        this.waveIndex = 0;
        this.stripeOffsetsX = new int[]{ 0, 0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 4, 3, 3, 2, 1, 1, 0, 0, 0, 0, -1, -1, -2, -3, -3, -4, -4, -4, -4, -3, -3, -2, -1, -1 };
        this.stripeOffsetsY = new int[]{ 0, 0, 0, 1, 1, 2, 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 2, 1, 1 };
        this.scrollX = 0;
        this.scrollY = 0;

        // The buffer takes the canvas size at this moment; paint later clips to
        // Arkannoyed.screenWidth and screenHeight, which can be smaller.
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        this.backGraphics = this.backBuffer.getGraphics();
        this.backGraphics.setColor(255, 255, 255);
        this.backGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.initParticles();
        // Shifting by 1 halves the size; for example, a 176 by 208 canvas gives centerX 88 and
        // centerY 104 - 30 = 74.
        this.centerX = this.getWidth() >> 1;
        this.centerY = (this.getHeight() >> 1) - 30;
        this.scorePopup = new Sprite();
        this.collider = new Collider();
        this.savedBall = new Ball();
        this.paddle = new Paddle();
        this.ball = new Ball();
        this.sparks = new Highlight();

        this.ballInPlay = false;
    }

    /**
     * Recomputes each label's pixel width as charWidth per character plus 6; with charWidth 6,
     * "Help" becomes 6 * 4 + 6 = 30, so its bar targets 34. Labels rewritten later keep the width
     * computed for the text present at call time.
     */
    public final void scaleMenuWidths(int charWidth) {
        for (int index = 0; index < this.menuItems.length; ++index) {
            this.menuWidths[index] = charWidth * this.menuItems[index].length() + 6;
        }
    }

    /**
     * The platform calls this when the canvas leaves the screen; only a game in progress (state 3)
     * is switched to state 16, and other states are left alone.
     */
    public final void hideNotify() {
        // pause a running game when the canvas is hidden
        if (Arkannoyed.gameState == 3) {
            Arkannoyed.gameState = 16;
        }
    }

    /**
     * Coming back from state 16 lands on the main menu with the Continue row selected, so fire
     * resumes the paused turn. The bar target becomes 68, barWidth restarts at 2, and overlay 1
     * puts up the menu's soft-key hint.
     */
    public final void showNotify() {
        if (Arkannoyed.gameState == 16) {
            Arkannoyed.gameState = 1;
            this.hasContinue = true;
            this.selectedItem = -1;
            this.updateBarTargets();
            this.overlayIndex = 1;
        }
    }

    /**
     * Starts a turn for currentPlayer. The score and warp state are cleared and a ball is placed
     * on the paddle. brickWidth returns to 90.
     */
    private void resetLevel() {
        // Overlay 3 is the in-game hint; keyPressed treats the back key under overlay 3 as pausing
        // to the menu with Continue.
        this.overlayIndex = 3;
        Arkannoyed.pendingScore = 0;
        this.paddle.minX = this.sideMargin;
        this.paddle.setup(Arkannoyed.batImage);
        this.paddle.reset();
        // The ball is placed after paddle.reset, so it sits on the paddle's starting bounds and
        // not where the previous turn left it.
        this.ball.placeOnPaddle(this.paddle.getBounds());
        this.paddleVelocity = 0;
        this.warpActive = false;
        this.scorePopup.active = false;
        // Width is restored before spawning, so each turn starts at a bonus factor of 91 - 90 = 1.
        this.brickWidth = 90;
        // Narrow screens spawn bricks a quarter narrower: 90 - (90 >> 2) = 68.
        if (Arkannoyed.screenWidth > 128) {
            this.brick.spawn(this.brickWidth);
        } else {
            this.brick.spawn(this.brickWidth - (this.brickWidth >> 2));
        }

        this.brick.highlighted = false;
        // Each turn starts with one warp available and the full time step; the timer does not run
        // until the ball leaves state 3.
        this.warpReady = true;
        this.timeLeft = this.timeBonusStep;
        this.sparks.active = false;
        Arkannoyed.gameState = 3;
        // Clearing ballInPlay means the attract demo starts over, rather than resuming these
        // objects, when the menu next shows without Continue.
        this.ballInPlay = false;
    }

    /**
     * Twenty particles at the ball in random colours; masking with 0xffffff keeps the low 24 bits
     * as an RGB value. Used when the timer runs out and when warping.
     */
    private void burstAtBall() {
        for (int count = 0; count < 20; ++count) {
            this.spawnParticle(this.ball.posX, this.ball.posY, Arkannoyed.random.nextInt() & 0xffffff);
        }
    }

    /**
     * Six random-coloured particles, used on wall and paddle bounces.
     */
    private void smallBurstAtBall() {
        for (int count = 0; count < 6; ++count) {
            this.spawnParticle(this.ball.posX, this.ball.posY, Arkannoyed.random.nextInt() & 0xffffff);
        }
    }

    /**
     * Zeroes all four slots, including those beyond playerCount, so the scoreboard shows 0 for
     * unused players.
     */
    private void clearPlayerScores() {
        this.playerScores[0] = 0;
        this.playerScores[1] = 0;
        this.playerScores[2] = 0;
        this.playerScores[3] = 0;
    }

    /**
     * Ends the current player's turn: switches to game over, plays the game-over clip after
     * waiting until it is prefetched, stores the score and moves to the next player. After the
     * last player it picks the winner and resets the menu to no Continue with the first row
     * selected.
     */
    private void endTurn() {
        this.overlayIndex = 0;
        Arkannoyed.gameState = 4;
        if (Arkannoyed.soundOn) {
            this.stopMusic();
            this.loadMusic("/res/sounds/gameover");

            while (!this.isMusicDone()) {
                ;
            }

            this.startPlayback(1);
        }

        Arkannoyed.vibrate(500);
        // currentPlayer is 1-based, so this writes slot currentPlayer - 1; the write is skipped if
        // currentPlayer has already passed playerCount.
        if (this.currentPlayer <= this.playerCount) {
            this.playerScores[this.currentPlayer - 1] = Arkannoyed.pendingScore;
        }

        // Incremented before the test below, so in a two-player game player 1's turn leaves
        // currentPlayer at 2 (the next-up screen) and player 2's leaves it at 3, past playerCount.
        ++this.currentPlayer;
        if (this.currentPlayer > this.playerCount) {
            if (this.playerCount == 1) {
                this.bestScore = Arkannoyed.pendingScore;
            } else {
                this.bestScore = this.playerScores[0];
            }

            // Starts with player 1 as leader. With scores 500, 800, 800: best is 500, player 2
            // takes it with 800 >= 500, then player 3 takes it with 800 >= 800, so winnerIndex
            // ends at 3.
            this.winnerIndex = 1;
            if (this.playerCount > 1) {
                // The other players' scores replace the best on ties (>=), so a tie goes to the
                // later player.
                for (int index = 1; index < this.playerCount; ++index) {
                    if (this.playerScores[index] >= this.bestScore) {
                        this.bestScore = this.playerScores[index];
                        this.winnerIndex = index + 1;
                    }
                }
            }

            this.hasContinue = false;
            this.selectedItem = 0;
            this.updateBarTargets();
        }

        // Restarts the 30-tick delay before the game-over keys respond.
        this.idleFrames = 0;
    }

    /**
     * Lays out the playing field for the current Arkannoyed screen size and creates the brick with
     * the region it may spawn in. topMargin grows past 40 by each pixel of height over 220 and
     * stays 0 below 160; height 240 gives 60. sideMargin centres a 176-wide field: width 240 gives
     * (64 >> 1) + 10 = 42, widths 129 to 176 give 10, and 128 or less gives 0 along with the
     * shorter 40-tick time step.
     */
    public final void initBoard() {
        if (Arkannoyed.screenHeight >= 160) {
            if (Arkannoyed.screenHeight > 220) {
                this.topMargin = 40 + (Arkannoyed.screenHeight - 220);
            } else {
                this.topMargin = 40;
            }
        }

        if (Arkannoyed.screenWidth > 128) {
            if (Arkannoyed.screenWidth > 176) {
                this.sideMargin = (Arkannoyed.screenWidth - 176 >> 1) + 10;
            } else {
                this.sideMargin = 10;
            }
        } else {
            this.sideMargin = 0;
            this.timeBonusStep = 40;
        }

        // Hands the field edges to the ball: topLimit is 10 pixels below topMargin, where the top
        // wall tiles are drawn, and margin is the side inset.
        this.ball.topLimit = this.topMargin + 10;
        this.ball.margin = this.sideMargin;
        this.brick = new Enemy();
        // Brick region: 10 pixels in from each side wall and 20 below the top margin, ending 30
        // above the bottom, with a 50-pixel minimum height. For a 176 by 220 screen this gives
        // left 20, top 60, width 136 and height 130.
        Rect area = new Rect();
        area.left = this.sideMargin + 10;
        area.top = this.topMargin + 20;
        area.width = Arkannoyed.screenWidth - (20 + (this.sideMargin << 1));
        area.height = Arkannoyed.screenHeight - 30 - area.top;
        if (area.height < 50) {
            area.height = 50;
        }

        // The fields are copied into a new Rect owned by the brick, so area is not shared with it.
        this.brick.bounds = new Rect();
        this.brick.bounds.left = area.left;
        this.brick.bounds.top = area.top;
        this.brick.bounds.width = area.width;
        this.brick.bounds.height = area.height;
    }

    /**
     * Draws a 40-pixel black panel with a white outline at the top, with player scores down the
     * left in 9-pixel steps and the top three high scores from the horizontal middle. paint draws
     * it only on screens at least 160 tall, the same screens that initBoard gives a topMargin of
     * 40 or more.
     */
    private void drawScoreboard(Graphics g) {
        g.setColor(0);
        g.fillRoundRect(0, 0, Arkannoyed.screenWidth - 1, 40, 2, 2);
        g.setColor(0xffffff);
        g.drawRoundRect(0, 0, Arkannoyed.screenWidth - 1, 40, 2, 2);
        Arkannoyed.font.drawString("P1: " + String.valueOf(this.playerScores[0]), 2, 2, g);
        Arkannoyed.font.drawString("P2: " + String.valueOf(this.playerScores[1]), 2, 11, g);
        Arkannoyed.font.drawString("P3: " + String.valueOf(this.playerScores[2]), 2, 20, g);
        Arkannoyed.font.drawString("P4: " + String.valueOf(this.playerScores[3]), 2, 29, g);
        Arkannoyed.font.drawString("TOP SCORES", Arkannoyed.screenWidth >> 1, 2, g);
        Arkannoyed.font.drawString("1: " + String.valueOf(Arkannoyed.highScores[0]), Arkannoyed.screenWidth >> 1, 11, g);
        Arkannoyed.font.drawString("2: " + String.valueOf(Arkannoyed.highScores[1]), Arkannoyed.screenWidth >> 1, 20, g);
        Arkannoyed.font.drawString("3: " + String.valueOf(Arkannoyed.highScores[2]), Arkannoyed.screenWidth >> 1, 29, g);
    }

    /**
     * Paints the field backdrop: a black fill, a dark grid of 1-pixel lines every 20 pixels, the
     * walls and the lock marker. Each grid line reads the next entry of its offset table, starting
     * at scrollX or scrollY, so neighbouring lines are displaced differently and the pattern
     * ripples as tick advances the indices.
     */
    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        int lineX = 10;
        int lineY = 3;
        int waveX = this.scrollX;
        int waveY = this.scrollY;
        g.setColor(0x222244);

        // Vertical lines fall at x = 10, 30, 50 and so on; with scrollX 5 the first is shifted by
        // stripeOffsetsX[5] = 1 and the second by stripeOffsetsX[6] = 2.
        while (lineX < Arkannoyed.screenWidth) {
            g.fillRect(lineX + this.stripeOffsetsX[waveX], 0, 1, Arkannoyed.screenHeight);
            lineX += 20;
            ++waveX;
            waveX %= this.stripeOffsetsX.length;
        }

        while (lineY < Arkannoyed.screenHeight) {
            g.fillRect(0, lineY + this.stripeOffsetsY[waveY], Arkannoyed.screenWidth, 1);
            lineY += 20;
            ++waveY;
            waveY %= this.stripeOffsetsY.length;
        }

        // Top wall tiles run at topMargin from sideMargin toward the right inset; the last tile
        // starts before that limit and can extend past it.
        for (int edgeX = this.sideMargin; edgeX < Arkannoyed.screenWidth - this.sideMargin; edgeX += Arkannoyed.edgeTopImage.getWidth()) {
            g.drawImage(Arkannoyed.edgeTopImage, edgeX, this.topMargin, Graphics.TOP | Graphics.LEFT);
        }

        // With side space, wall images sit in the 10 pixels just outside the field on each side,
        // with corner pieces and cut images every 25 pixels; without side space, 1-pixel grey
        // lines at the screen edges mark the walls.
        if (this.sideMargin > 0) {
            for (int edgeY = this.topMargin + 10; edgeY < Arkannoyed.screenHeight; edgeY += Arkannoyed.edgeLeftImage.getHeight()) {
                g.drawImage(Arkannoyed.edgeLeftImage, this.sideMargin - 10, edgeY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Arkannoyed.edgeRightImage, Arkannoyed.screenWidth - this.sideMargin, edgeY, Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(Arkannoyed.edgeTopLeftImage, this.sideMargin - 10, this.topMargin, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Arkannoyed.edgeTopRightImage, Arkannoyed.screenWidth - this.sideMargin, this.topMargin, Graphics.TOP | Graphics.LEFT);

            for (int edgeY = this.topMargin + 30; edgeY < Arkannoyed.screenHeight; edgeY += 25) {
                g.drawImage(Arkannoyed.leftCutImage, this.sideMargin - 10, edgeY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Arkannoyed.rightCutImage, Arkannoyed.screenWidth - this.sideMargin, edgeY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setColor(0x444444);
            g.drawLine(0, this.topMargin + 10, 0, Arkannoyed.screenHeight);
            g.drawLine(Arkannoyed.screenWidth - 1, this.topMargin + 10, Arkannoyed.screenWidth - 1, Arkannoyed.screenHeight);
        }

        // The marker at the top centre switches to the locked image while a ball is held; tick
        // treats a top-wall bounce within 8 pixels of this spot as a lock hit.
        if (this.warpActive) {
            g.drawImage(Arkannoyed.lockedImage, Arkannoyed.screenWidth >> 1, this.topMargin + 3, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        g.drawImage(Arkannoyed.lockerImage, Arkannoyed.screenWidth >> 1, this.topMargin + 3, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Composes the screen for the current Arkannoyed.gameState into backBuffer, then copies it to
     * the display. The state tests are separate ifs, but their values differ, so one branch runs
     * per call, followed by the overlay hint. Text placement relies on the shared font's centered
     * and rightAligned flags, which the branches set around their text.
     */
    public final void paint(Graphics graphics) {
        this.setFullScreenMode(true);
        Graphics back = this.backGraphics;
        // The clip is reset to the game area each frame, so the branches below leave any part of
        // backBuffer beyond screenWidth or screenHeight untouched. In state 9 nothing is drawn
        // into back here, and the splash that tick drew is what gets copied.
        back.setClip(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
        // sound prompt
        if (Arkannoyed.gameState == 17) {
            this.drawBackground(back);
            back.drawImage(Arkannoyed.titleImage, this.imageX, this.imageY, Graphics.TOP | Graphics.HCENTER);
            Arkannoyed.font.centered = true;
            Arkannoyed.font.drawString("Use Sound?", this.centerX, this.centerY + 10, back);
            Arkannoyed.font.drawString("* - Yes", this.centerX, this.centerY + 25, back);
            Arkannoyed.font.drawString("# - No", this.centerX, this.centerY + 35, back);
            Arkannoyed.font.centered = false;
            // Yes and no hints go in the bottom corners, each beside its star or hash key glyph.
            back.drawImage(Arkannoyed.yesImage, 1 + Arkannoyed.asterImage.getWidth(), Arkannoyed.screenHeight - Arkannoyed.yesImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            back.drawImage(Arkannoyed.asterImage, 0, Arkannoyed.screenHeight - Arkannoyed.yesImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            back.drawImage(Arkannoyed.noImage, Arkannoyed.screenWidth - Arkannoyed.noImage.getWidth() - 1 - Arkannoyed.hashImage.getWidth(), Arkannoyed.screenHeight - Arkannoyed.noImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            back.drawImage(Arkannoyed.hashImage, Arkannoyed.screenWidth - Arkannoyed.hashImage.getWidth(), Arkannoyed.screenHeight - Arkannoyed.noImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        }

        // game in progress
        if (Arkannoyed.gameState == 3) {
            // Layering follows call order: sparks and brick under the paddle and ball, particles
            // and the score popup over them, then the score texts.
            this.drawBackground(back);
            if (Arkannoyed.screenHeight >= 160) {
                this.drawScoreboard(back);
            }

            this.sparks.draw(back);
            this.brick.draw(back);
            this.paddle.draw(back);
            this.ball.draw(back);
            if (this.particleCount > 0) {
                this.drawParticles(back);
            }

            Sprite popup = this.scorePopup;
            if (popup.active) {
                if (popup.mode == 0) {
                    back.drawImage(null, popup.x, popup.y, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (popup.mode == 1) {
                    popup.font.centered = true;
                    popup.font.drawString(String.valueOf(popup.value), popup.x, popup.y, back);
                    popup.font.centered = false;
                }
            }

            // Running turn score at the bottom left; the brick's current worth appears at the top
            // right only while a live, unhighlighted brick exists and the value is not negative.
            Arkannoyed.font.drawString(String.valueOf(Arkannoyed.pendingScore), 1, Arkannoyed.screenHeight - 9, back);
            if (this.brick.active && !this.brick.highlighted && this.bonusScore >= 0) {
                Arkannoyed.font.rightAligned = true;
                Arkannoyed.font.drawString(String.valueOf(this.bonusScore), Arkannoyed.screenWidth, this.topMargin + 1, back);
                Arkannoyed.font.rightAligned = false;
            }

            // Launch hint at the bottom centre while the ball is in state 3; otherwise a warp hint
            // at the top left while a warp is available.
            if (this.ball.state == 3) {
                back.drawImage(Arkannoyed.buttonImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
            } else if (this.warpReady) {
                back.drawImage(Arkannoyed.buttonImage, 1, this.topMargin + 1, Graphics.TOP | Graphics.LEFT);
                Arkannoyed.font.drawString(" warp", 10, this.topMargin + 1, back);
            }

            // Hurry! flashes under 31 ticks: it shows when bit 1 of timeLeft is set, at 30, 27,
            // 26, 23, 22, and is hidden at 29, 28, 25, 24, giving two ticks on and two off.
            if (!this.brick.highlighted && this.timeLeft < 31 && this.ball.state == 1 && (this.timeLeft & 2) == 2) {
                Arkannoyed.font.centered = true;
                Arkannoyed.font.drawString("Hurry!", Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight >> 1, back);
                Arkannoyed.font.centered = false;
            }

            // wavy banner drawn in 8-pixel columns while the ball is locked
            if (this.ball.state == 3 && this.warpActive) {
                // The banner image is drawn eight times through 8-pixel clip windows starting at
                // centerX - 31, 64 pixels in all. Each window and copy is raised by the wave
                // offset for its column, so each column sits at its own height. The clip is
                // restored afterwards.
                int bannerTop = this.centerY - 6;
                int column = 0;
                int clipX = this.centerX - 31;

                for (int step = 0; step < 8; ++step) {
                    back.setClip(clipX, bannerTop - this.waveOffsets[(this.waveIndex + column) % this.waveOffsets.length], 8, 20);
                    back.drawImage(Arkannoyed.lockMessImage, this.centerX, this.centerY - this.waveOffsets[(this.waveIndex + column) % this.waveOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                    clipX += 8;
                    ++column;
                }

                back.setClip(0, 0, this.getWidth(), this.getHeight());
            }
        }

        // main menu and player count selection
        if (Arkannoyed.gameState == 1 || Arkannoyed.gameState == 2) {
            // The menu (1) and the player-count prompt (2) share the backdrop and the title; the
            // demo or paused game objects are drawn under the menu only in state 1.
            this.drawBackground(back);
            if (Arkannoyed.gameState == 1 && (this.hasContinue || this.ballInPlay)) {
                this.sparks.draw(back);
                this.brick.draw(back);
                this.paddle.draw(back);
                this.ball.draw(back);
                if (this.particleCount > 0) {
                    this.drawParticles(back);
                }
            }

            back.drawImage(Arkannoyed.titleImage, this.imageX, this.imageY, Graphics.TOP | Graphics.HCENTER);
            if (Arkannoyed.gameState == 1) {
                Arkannoyed.font.centered = true;
                String[] items = this.menuItems;
                int[] offsets = this.menuYOffsets;
                int baseY = this.menuBaseY;
                if (Arkannoyed.gameState == 1) {
                    items = this.menuItems;
                    offsets = this.menuYOffsets;
                    // The base line is the larger of centerY and menuBaseY; centerY 74 puts the
                    // rows at 74, 84, up to 144, and Continue at 64.
                    if (this.centerY > this.menuBaseY) {
                        baseY = this.centerY;
                    } else {
                        baseY = this.menuBaseY;
                    }
                }

                // The bar sits one pixel above the selected row's text, or above the Continue row
                // 10 pixels over the first entry.
                if (this.selectedItem != -1) {
                    this.drawSelectionBar(offsets[this.selectedItem] + baseY - 1, back);
                } else {
                    this.drawSelectionBar(baseY - 1 - 10, back);
                }

                for (int index = 0; index < items.length; ++index) {
                    Arkannoyed.font.drawString(items[index], this.centerX, offsets[index] + baseY, back);
                }

                if (this.hasContinue && Arkannoyed.gameState == 1) {
                    Arkannoyed.font.drawString(this.continueLabel, this.centerX, baseY - 10, back);
                }

                Arkannoyed.font.centered = false;
            }

            if (Arkannoyed.gameState == 2) {
                Arkannoyed.font.centered = true;
                Arkannoyed.font.drawString("Number of Players:", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("Press 1, 2, 3 or 4", this.centerX, this.centerY + 20, back);
                Arkannoyed.font.centered = false;
            }

            // Fire hint at the bottom centre, left out on screens under 128 pixels tall.
            if (Arkannoyed.gameState == 1 && Arkannoyed.screenHeight >= 128) {
                back.drawImage(Arkannoyed.buttonImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // credits
        if (Arkannoyed.gameState == 12) {
            // Credit lines are laid out at fixed steps above and below centerY.
            this.drawBackground(back);
            Arkannoyed.font.centered = true;
            Arkannoyed.font.drawString("Design, Code, GFX:", this.centerX, this.centerY - 10, back);
            Arkannoyed.font.drawString("Alex Morgan", this.centerX, this.centerY - 1, back);
            Arkannoyed.font.drawString("Logos: Sam", this.centerX, this.centerY + 14, back);
            Arkannoyed.font.drawString("Sound: Lowtide", this.centerX, this.centerY + 29, back);
            Arkannoyed.font.drawString("Copyright 2007", this.centerX, this.centerY + 45, back);
            Arkannoyed.font.drawString("www.pocketplay.example", this.centerX, this.centerY + 55, back);
            Arkannoyed.font.centered = false;
        }

        // help pages
        if (Arkannoyed.gameState == 11) {
            // centerY is lowered by 10 for the page text and raised back at the end of the branch;
            // both changes must stay paired because centerY is a field read by every later frame.
            // helpPage runs 0 to 5, with one case per page.
            this.drawBackground(back);
            Arkannoyed.font.centered = true;
            this.centerY -= 10;
            switch (this.helpPage) {
            case 0:
                Arkannoyed.font.drawString("Ark-Annoyed", this.centerX, this.centerY, back);
                Arkannoyed.font.drawString("Breakout re-worked!", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("Hit the block with", this.centerX, this.centerY + 30, back);
                Arkannoyed.font.drawString("the ball before the", this.centerX, this.centerY + 40, back);
                Arkannoyed.font.drawString("time runs out!", this.centerX, this.centerY + 50, back);
                break;
            case 1:
                Arkannoyed.font.drawString("The score for the", this.centerX, this.centerY, back);
                Arkannoyed.font.drawString("brick is shown at", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("top right, if it hits", this.centerX, this.centerY + 20, back);
                Arkannoyed.font.drawString("0, it's Game Over -", this.centerX, this.centerY + 30, back);
                Arkannoyed.font.drawString("lose the ball and", this.centerX, this.centerY + 40, back);
                Arkannoyed.font.drawString("it's Game Over!", this.centerX, this.centerY + 50, back);
                break;
            case 2:
                Arkannoyed.font.drawString("Use 4 and 6 to move", this.centerX, this.centerY, back);
                Arkannoyed.font.drawString("5 to launch the ball", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("Warp the ball while", this.centerX, this.centerY + 20, back);
                Arkannoyed.font.drawString("in play with 5", this.centerX, this.centerY + 30, back);
                Arkannoyed.font.drawString("Hit the ball lock for", this.centerX, this.centerY + 40, back);
                Arkannoyed.font.drawString("an extra life!", this.centerX, this.centerY + 50, back);
                break;
            case 3:
                Arkannoyed.font.drawString("Take it in turns", this.centerX, this.centerY, back);
                Arkannoyed.font.drawString("with up to 4 friends", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("in a mini-competition!", this.centerX, this.centerY + 20, back);
                Arkannoyed.font.drawString("Winner can upload", this.centerX, this.centerY + 40, back);
                Arkannoyed.font.drawString("score to blipstar.example", this.centerX, this.centerY + 50, back);
                break;
            case 4:
                Arkannoyed.font.drawString("Look out for more", this.centerX, this.centerY + 20, back);
                Arkannoyed.font.drawString("Pocket Play!", this.centerX, this.centerY + 30, back);
                break;
            case 5:
                Arkannoyed.font.drawString("Version 1.1", this.centerX, this.centerY, back);
                Arkannoyed.font.drawString("MIDP2 Generic build", this.centerX, this.centerY + 10, back);
                Arkannoyed.font.drawString("For help, see", this.centerX, this.centerY + 35, back);
                Arkannoyed.font.drawString("www.pocketplay.example", this.centerX, this.centerY + 45, back);
                Arkannoyed.font.drawString("Copyright 2006", this.centerX, this.centerY + 55, back);
                break;
            default:
                break;
            }

            this.centerY += 10;
            Arkannoyed.font.drawString("Press Fire", this.centerX, this.centerY + 69, back);
            Arkannoyed.font.centered = false;
        }

        // local or online score table
        if (Arkannoyed.gameState == 10) {
            // The same paired shift of centerY, by 5 here. Page 0 lists the local high-score names
            // and values; page 1 lists the five online rows, which parseOnlineScores has filled
            // before this page can be reached.
            this.drawBackground(back);
            Arkannoyed.font.centered = true;
            this.centerY -= 5;
            if (this.helpPage == 0) {
                Arkannoyed.font.drawString("Top Scores", this.centerX, this.centerY - 5, back);

                for (int row = 0; row < 5; ++row) {
                    Arkannoyed.font.drawString(Arkannoyed.highScoreNames[row] + "   " + String.valueOf(Arkannoyed.highScores[row]), this.centerX, this.centerY + 10 + row * 10, back);
                }
            } else {
                Arkannoyed.font.drawString("Online Scores", this.centerX, this.centerY - 5, back);

                for (int row = 0; row < 5; ++row) {
                    Arkannoyed.font.drawString(this.onlineNames[row] + "   " + this.onlineScores[row], this.centerX, this.centerY + 10 + row * 10, back);
                }
            }

            this.centerY += 5;
            Arkannoyed.font.drawString("Press Fire", this.centerX, this.centerY + 69, back);
        }

        // game over
        if (Arkannoyed.gameState == 4) {
            // Because endTurn has already advanced currentPlayer, currentPlayer <= playerCount
            // means another player is up, and past playerCount the winner and every player's score
            // are listed. Screens 128 or more tall get the longer layout, and shorter ones a
            // compact layout under the game-over image.
            this.drawBackground(back);
            if (Arkannoyed.screenHeight >= 160) {
                this.drawScoreboard(back);
            }

            if (this.particleCount > 0) {
                this.drawParticles(back);
            }

            back.drawImage(Arkannoyed.gameOverImage, this.imageX, this.topMargin, Graphics.TOP | Graphics.HCENTER);
            if (Arkannoyed.screenHeight >= 128) {
                int textY = this.topMargin + 26;
                Arkannoyed.font.centered = true;
                Arkannoyed.font.drawString("Final Score", this.centerX, textY, back);
                Arkannoyed.font.drawString(String.valueOf(Arkannoyed.pendingScore), this.centerX, textY + 10, back);
                if (this.currentPlayer <= this.playerCount && this.playerCount > 1) {
                    Arkannoyed.font.drawString("Player " + String.valueOf(this.currentPlayer) + " Next", this.centerX, textY + 25, back);
                }

                if (this.currentPlayer > this.playerCount && this.playerCount > 1) {
                    Arkannoyed.font.drawString("Player " + String.valueOf(this.winnerIndex) + " Wins!", this.centerX, textY + 25, back);

                    for (int index = 0; index < this.playerCount; ++index) {
                        Arkannoyed.font.drawString("P" + String.valueOf(index + 1) + " : " + String.valueOf(this.playerScores[index]), this.centerX, textY + 40 + index * 10, back);
                    }
                }

                // Restart hints appear once no player is left to go, which includes every
                // single-player game.
                if (this.currentPlayer > this.playerCount || this.playerCount == 1) {
                    Arkannoyed.font.drawString("0: Quick Restart", this.centerX, textY + 85, back);
                    Arkannoyed.font.drawString("5: Enter Hi-Score", this.centerX, textY + 94, back);
                }

                Arkannoyed.font.centered = false;
            } else {
                int textY = this.imageY + Arkannoyed.gameOverImage.getHeight();
                Arkannoyed.font.centered = true;
                Arkannoyed.font.drawString("Score " + String.valueOf(Arkannoyed.pendingScore), this.centerX, textY, back);
                if (this.currentPlayer <= this.playerCount && this.playerCount > 1) {
                    Arkannoyed.font.drawString("Player " + String.valueOf(this.currentPlayer) + " Next", this.centerX, this.centerY + 35, back);
                }

                if (this.currentPlayer > this.playerCount && this.playerCount > 1) {
                    Arkannoyed.font.drawString("Player " + String.valueOf(this.winnerIndex) + " Wins!", this.centerX, textY + 7, back);

                    for (int index = 0; index < this.playerCount; ++index) {
                        Arkannoyed.font.drawString("P" + String.valueOf(index + 1) + " : " + String.valueOf(this.playerScores[index]), this.centerX, textY + 16 + (index << 3), back);
                    }
                }

                if (this.currentPlayer > this.playerCount || this.playerCount == 1) {
                    Arkannoyed.font.drawString("0:Replay - 5:Hi Score", this.centerX, textY + 49, back);
                }

                Arkannoyed.font.centered = false;
            }
        }

        // State 14 shows only a centred uploading message on the backdrop.
        if (Arkannoyed.gameState == 14) {
            this.drawBackground(back);
            Arkannoyed.font.centered = true;
            Arkannoyed.font.drawString("Uploading...", this.centerX, this.centerY, back);
            Arkannoyed.font.centered = false;
        }

        // splash screen: clear the area below the game area on tall screens
        if (Arkannoyed.gameState == 9 && this.getHeight() > Arkannoyed.screenHeight) {
            // In the splash state, when the canvas is taller than the game area, the strip from
            // screenHeight - 1 downward is filled white directly on the display, then the clip is
            // restored to the full canvas.
            graphics.setClip(0, Arkannoyed.screenHeight - 1, this.getWidth(), this.getHeight() - Arkannoyed.screenHeight + 1);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, Arkannoyed.screenHeight - 1, this.getWidth(), this.getHeight() - Arkannoyed.screenHeight + 1);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        }

        if (this.overlayIndex > 0) {
            // The hint image is right-aligned one pixel in, just left of the hash glyph in the
            // bottom-right corner; both are placed from the canvas size rather than the game area.
            back.drawImage(Arkannoyed.softKeyImages[this.overlayIndex - 1], this.getWidth() - (Arkannoyed.softKeyImages[this.overlayIndex - 1].getWidth() + 1) - Arkannoyed.hashImage.getWidth(), this.getHeight() - (Arkannoyed.softKeyImages[this.overlayIndex - 1].getHeight() + 1), Graphics.TOP | Graphics.LEFT);
            back.drawImage(Arkannoyed.hashImage, this.getWidth() - Arkannoyed.hashImage.getWidth(), this.getHeight() - (Arkannoyed.hashImage.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
        }

        // Every screen is composed in backBuffer and reaches the display in this single copy.
        graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Restarts the selection bar at width 2 and sets its target, so the bar grows open from the
     * centre after a jump in selection. tick recomputes the same target on every menu frame; the
     * width reset is what this method adds.
     */
    private void updateBarTargets() {
        this.barWidth = 2;
        if (this.selectedItem >= 0) {
            this.targetBarWidth = this.menuWidths[this.selectedItem] + 4;
        }

        if (this.selectedItem == -1) {
            this.targetBarWidth = 68;
        }
    }

    /**
     * Draws the selection bar centred at row y: the background image is tiled every 3 pixels
     * inside a clip of barWidth + 1 by 11, then the end caps are drawn unclipped just outside it.
     * With screenWidth 176 and barWidth 36, the clip spans x 70 to 106, tiles start at 70, 73, up
     * to 106, the left cap ends at 70 and the right cap starts at 107.
     */
    private void drawSelectionBar(int y, Graphics g) {
        int barX = (Arkannoyed.screenWidth >> 1) - (this.barWidth >> 1);
        g.setClip(barX, y, this.barWidth + 1, 11);

        while (barX < (Arkannoyed.screenWidth >> 1) + (this.barWidth >> 1) + 1) {
            g.drawImage(Arkannoyed.optBarBackImage, barX, y, Graphics.TOP | Graphics.LEFT);
            barX += 3;
        }

        g.setClip(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
        g.drawImage(Arkannoyed.optLeftImage, (Arkannoyed.screenWidth >> 1) - (this.barWidth >> 1) - Arkannoyed.optLeftImage.getWidth(), y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Arkannoyed.optRightImage, (Arkannoyed.screenWidth >> 1) + (this.barWidth >> 1) + 1, y - 1, Graphics.TOP | Graphics.LEFT);
    }

    // response holds five name/score pairs, one value per line; lines the response lacks read
    // as empty
    private void parseOnlineScores(byte[] data) {
        // Each byte is cast to char, so only single-byte text reads as intended. A line ends at a
        // newline byte or at the end of data, and position steps past that point either way, so
        // once data runs out every further read ends at once with an empty string; trim drops
        // spaces and carriage returns. For ann\n120\nbob\n95, row 0 gets ann and 120, row 1 gets
        // bob and 95, and rows 2 to 4 get empty strings.
        StringBuffer buffer = new StringBuffer();
        int position = 0;

        for (int row = 0; row < 5; ++row) {
            boolean lineDone = false;
            while (!lineDone) {
                if (position < data.length && data[position] != "\n".getBytes()[0]) {
                    buffer.append((char) data[position]);
                } else {
                    lineDone = true;
                }
                ++position;
            }

            this.onlineNames[row] = buffer.toString().trim();
            buffer.setLength(0);

            boolean scoreDone = false;
            while (!scoreDone) {
                if (position < data.length && data[position] != "\n".getBytes()[0]) {
                    buffer.append((char) data[position]);
                } else {
                    scoreDone = true;
                }
                ++position;
            }

            this.onlineScores[row] = buffer.toString().trim();
            buffer.setLength(0);
        }
    }

    /**
     * Advances one frame and then paces it. State 9 runs only the splash countdown; every other
     * state first ages particles and advances the background and banner indices, then the blocks
     * for states 1, 3, 4 and 10 run in that order. They are separate ifs, so when a block changes
     * gameState, a later block sees the new state in the same tick. The method ends by requesting
     * a repaint, sleeping and waiting for the paint.
     */
    public final void tick() {
        if (Arkannoyed.gameState == 9) {
            // splashTicks counts down the ticks each splash image stays up, 30 per image. Reaching
            // image index 2 moves on to the sound prompt (state 17).
            if (--Arkannoyed.splashTicks == 0) {
                if (++Arkannoyed.splashIndex == 2) {
                    Arkannoyed.gameState = 17;
                } else {
                    Arkannoyed.splashTicks = 30;

                    // A failed image load is ignored, and the drawing below still runs.
                    try {
                        Arkannoyed.splashImage = Image.createImage(Arkannoyed.imagePaths[Arkannoyed.splashIndex]);
                    } catch (Exception e) {
                        ;
                    }

                    // The splash is drawn into backBuffer once per image, not once per frame;
                    // paint has no state 9 drawing of its own and copies what is here. The image
                    // reference is dropped right after drawing.
                    this.backGraphics.setColor(0xffffff);
                    this.backGraphics.fillRect(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
                    this.backGraphics.drawImage(Arkannoyed.splashImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    Arkannoyed.splashImage = null;
                }
            }
        } else {
            if (this.particleCount > 0) {
                int alive = 0;

                // Particles move with dx as horizontal drift and dy
                // growing each tick as gravity. The count drops to 0 only when every particle is
                // dead, and dead slots are not compacted before that.
                for (int index = 0; index < this.particleCount; ++index) {
                    Jitter particle = this.particles[index];
                    boolean moving;
                    if (particle.life > 0) {
                        // x moves by -dx each tick; y moves by half of dy, rounded down by the
                        // shift, and dy then grows by 1. A particle with dy 4 moves 2, then 2,
                        // then 3 pixels down.
                        particle.x -= particle.dx;
                        particle.y += particle.dy >> 1;
                        ++particle.dy;
                        --particle.life;
                        moving = true;
                    } else {
                        moving = false;
                    }

                    if (moving) {
                        ++alive;
                    }
                }

                if (alive == 0) {
                    this.particleCount = 0;
                }
            }

            // Each index wraps at its table's length: 36 for columns, 20 for rows and 16 for the
            // banner wave.
            ++this.scrollX;
            this.scrollX %= this.stripeOffsetsX.length;
            ++this.scrollY;
            this.scrollY %= this.stripeOffsetsY.length;
            ++this.waveIndex;
            this.waveIndex %= this.waveOffsets.length;
        }

        if (Arkannoyed.gameState == 1) {
            // The target follows the selected row, then the width steps by 8 toward it without
            // overshooting; from 2 to a target of 36 it goes 10, 18, 26, 34, 36.
            if (this.selectedItem >= 0) {
                this.targetBarWidth = this.menuWidths[this.selectedItem] + 4;
            }

            if (this.selectedItem == -1) {
                this.targetBarWidth = 68;
            }

            if (this.barWidth < this.targetBarWidth) {
                this.barWidth += 8;
                if (this.barWidth > this.targetBarWidth) {
                    this.barWidth = this.targetBarWidth;
                }
            }

            if (this.barWidth > this.targetBarWidth) {
                this.barWidth -= 8;
                if (this.barWidth < this.targetBarWidth) {
                    this.barWidth = this.targetBarWidth;
                }
            }

            // attract mode: the paddle follows the ball behind the menu
            if (this.ballInPlay && !this.hasContinue) {
                // Sparks advance, and the paddle is centred under the ball's posX, then clamped
                // between sideMargin and the right wall less the width of paddle frame 1.
                this.sparks.update();
                this.paddle.posX = this.ball.posX - (this.paddle.getBounds().width >> 1);
                if (this.paddle.posX < this.sideMargin) {
                    this.paddle.posX = this.sideMargin;
                }

                if (this.paddle.posX > Arkannoyed.screenWidth - this.sideMargin - this.paddle.frames[1].getWidth()) {
                    this.paddle.posX = Arkannoyed.screenWidth - this.sideMargin - this.paddle.frames[1].getWidth();
                }

                // move returning true marks a wall bounce, which gets a small burst; no sounds are
                // played in the demo.
                boolean bounced = this.ball.move();
                if (bounced) {
                    this.smallBurstAtBall();
                }

                CollisionResult hit;
                // On a brick hit the demo mirrors play without scoring: particles in the brick's
                // colour, sparks over its rect, the ball reflected on the reported side, and a new
                // brick spawned at the current width (three quarters of it on narrow screens).
                if ((hit = this.brick.checkCollision(this.ball.getBounds(), this.ball.getPreviousBounds())).hit) {
                    for (int count = 0; count < 5; ++count) {
                        this.spawnParticle(this.ball.posX, this.ball.posY, this.brick.colors[this.brick.colorIndex]);
                    }

                    this.sparks.start(this.brick.rect, this.brick.colors[this.brick.colorIndex]);
                    this.brick.active = false;
                    this.ball.reverseDirection(hit.side);
                    if (Arkannoyed.screenWidth > 128) {
                        this.brick.spawn(this.brickWidth);
                    } else {
                        this.brick.spawn(this.brickWidth - (this.brickWidth >> 2));
                    }
                }

                // Paddle contact bounces the ball; if the brick is highlighted it narrows by 4,
                // with a floor of 30, and time is added, as in play.
                if (Collider.intersects(this.paddle.getBounds(), this.ball.getBounds())) {
                    this.smallBurstAtBall();
                    this.ball.bounceOffPaddle(this.paddle.getBounds());
                    if (this.brick.highlighted) {
                        this.brickWidth -= 4;
                        // The attract-mode width floor is 30, while real play goes down to 10.
                        if (this.brickWidth < 30) {
                            this.brickWidth = 30;
                        }

                        this.brick.highlighted = false;
                        this.timeLeft += this.timeBonusStep;
                    }
                }
            } else if (!this.ballInPlay && !this.hasContinue) {
                // Starting the demo: after reset, the paddle's minX gets a random value, (rand &
                // 0xffff) % (screenWidth - sideMargin - frame width) + sideMargin, which is 10 to
                // 145 for a 176 screen with a margin of 10 and a 30-pixel frame. The ball is
                // launched at once, and warpReady stays false.
                this.paddle.setup(Arkannoyed.batImage);
                this.paddle.reset();
                this.paddle.minX = this.sideMargin + (Arkannoyed.random.nextInt() & 0xffff) % (Arkannoyed.screenWidth - this.sideMargin - this.paddle.frames[1].getWidth());
                this.ball.placeOnPaddle(this.paddle.getBounds());
                this.paddleVelocity = 0;
                this.warpActive = false;
                this.scorePopup.active = false;
                this.brickWidth = 90;
                if (Arkannoyed.screenWidth > 128) {
                    this.brick.spawn(this.brickWidth);
                } else {
                    this.brick.spawn(this.brickWidth - (this.brickWidth >> 2));
                }

                this.brick.highlighted = false;
                this.warpReady = false;
                this.timeLeft = this.timeBonusStep;
                this.sparks.active = false;
                this.ball.launch();
                this.ballInPlay = true;
            }
        }

        if (Arkannoyed.gameState == 3) {
            // The timer runs only while the ball is out of state 3 and the brick is active and not
            // highlighted. When it falls below 0 the turn ends with a burst; the rest of this
            // block still runs this tick, with gameState already 4.
            if (this.timeLeft >= 0) {
                if (this.ball.state != 3 && this.brick.active && !this.brick.highlighted) {
                    --this.timeLeft;
                }
            } else {
                this.burstAtBall();
                this.endTurn();
            }

            Sprite popup = this.scorePopup;
            if (popup.active) {
                ++popup.elapsed;
                if (popup.elapsed >= popup.duration) {
                    popup.active = false;
                } else {
                    popup.x += popup.dx;
                    popup.y += popup.dy;
                    if (popup.mode == 0) {
                        ++popup.frameIndex;
                        if (popup.frameIndex == ((Object[]) null).length) {
                            popup.frameIndex = 0;
                        }
                    }
                }
            }

            this.sparks.update();
            // Holding left subtracts 3 per tick until the speed reaches -10 or beyond, then pins
            // it: from 0 it goes -3, -6, -9, -12, then -10. Right mirrors this, and holding both
            // lets the two changes cancel.
            if (this.leftHeld) {
                if (this.paddleVelocity > -10) {
                    this.paddleVelocity -= 3;
                } else {
                    this.paddleVelocity = -10;
                }
            }

            if (this.rightHeld) {
                if (this.paddleVelocity < 10) {
                    this.paddleVelocity += 3;
                } else {
                    this.paddleVelocity = 10;
                }
            }

            // With neither direction held, the speed decays by 3 toward 0 without crossing it, for
            // example 10, 7, 4, 1, 0.
            if (!this.leftHeld && !this.rightHeld) {
                if (this.paddleVelocity < 0) {
                    this.paddleVelocity += 3;
                    if (this.paddleVelocity > 0) {
                        this.paddleVelocity = 0;
                    }
                } else {
                    this.paddleVelocity -= 3;
                    if (this.paddleVelocity < 0) {
                        this.paddleVelocity = 0;
                    }
                }
            }

            // Zeroing the speed when moveBy returns false makes acceleration start again from 0 on
            // the next held tick.
            if (!this.paddle.moveBy(this.paddleVelocity)) {
                this.paddleVelocity = 0;
            }

            // followPaddle runs before move and uses the paddle's bounds after this tick's
            // movement.
            this.ball.followPaddle(this.paddle.getBounds());
            boolean bounced;
            if (bounced = this.ball.move()) {
                this.smallBurstAtBall();
                this.playReboundSound();
            }

            // ball hit the lock in the top wall: keep it and serve a new one
            if (!this.warpActive && bounced && this.ball.hitTop && Math.abs(this.ball.posX + 3 - (Arkannoyed.screenWidth >> 1)) < 8) {
                // Lock hit: the ball bounced off the top this tick with its centre (posX + 3) less
                // than 8 pixels from the screen middle, so posX 78 to 92 on a 176-wide screen. Its
                // motion is saved with dirY set to 1, a fresh ball is put on the paddle, a warp is
                // rearmed and any highlight is cleared.
                this.warpActive = true;
                this.savedBall.posX = this.ball.posX;
                this.savedBall.posY = this.ball.posY;
                this.savedBall.speedX = this.ball.speedX;
                this.savedBall.speedY = this.ball.speedY;
                this.savedBall.dirX = this.ball.dirX;
                this.savedBall.dirY = 1;
                this.ball.placeOnPaddle(this.paddle.getBounds());
                this.warpReady = true;
                if (this.brick.highlighted) {
                    this.brick.highlighted = false;
                }

                if (Arkannoyed.soundOn) {
                    this.stopMusic();
                    this.loadMusic("/res/sounds/lock");

                    while (!this.isMusicDone()) {
                        ;
                    }

                    this.startPlayback(1);
                }

                Arkannoyed.vibrate(50);
            }

            CollisionResult hit = this.brick.checkCollision(this.ball.getBounds(), this.ball.getPreviousBounds());
            // Recomputed every tick so the top-right counter shows the live value. For example,
            // timeLeft 40 at brickWidth 70 gives 40 * (91 - 70) = 840. At the starting width of 90
            // the factor is 1, and a negative timeLeft gives a negative value that paint does not
            // show.
            this.bonusScore = this.timeLeft * (91 - this.brickWidth);
            // On a brick hit the bonus is added to the running score and copied into this player's
            // slot at once, keeping the scoreboard current; a rising popup shows the value and a
            // new brick spawns at the current width. The vibrate call sits inside the sound check,
            // so it happens only with sound on.
            if (hit.hit) {
                for (int count = 0; count < 5; ++count) {
                    this.spawnParticle(this.ball.posX, this.ball.posY, this.brick.colors[this.brick.colorIndex]);
                }

                this.sparks.start(this.brick.rect, this.brick.colors[this.brick.colorIndex]);
                this.brick.active = false;
                this.ball.reverseDirection(hit.side);
                Arkannoyed.pendingScore += this.bonusScore;
                this.playerScores[this.currentPlayer - 1] = Arkannoyed.pendingScore;

                Sprite scoreText = this.scorePopup;
                scoreText.x = this.ball.posX;
                scoreText.y = this.ball.posY;
                scoreText.dx = 0;
                // The popup moves by dx and dy each tick, so the score rises 3
                // pixels a tick for 10 ticks.
                scoreText.dy = -3;
                scoreText.duration = 10;
                scoreText.elapsed = 0;
                scoreText.frameIndex = 0;
                scoreText.value = this.bonusScore;
                scoreText.mode = 1;
                scoreText.font = Arkannoyed.font;
                scoreText.active = true;
                if (Arkannoyed.screenWidth > 128) {
                    this.brick.spawn(this.brickWidth);
                } else {
                    this.brick.spawn(this.brickWidth - (this.brickWidth >> 2));
                }

                if (Arkannoyed.soundOn) {
                    this.stopMusic();
                    this.loadMusic("/res/sounds/blockhit");

                    while (!this.isMusicDone()) {
                        ;
                    }

                    this.startPlayback(1);
                    Arkannoyed.vibrate(50);
                }
            }

            // Paddle contact is tested after the brick, so in a tick where the ball meets both,
            // the score is counted before the bounce.
            if (Collider.intersects(this.paddle.getBounds(), this.ball.getBounds())) {
                this.smallBurstAtBall();
                this.ball.bounceOffPaddle(this.paddle.getBounds());
                if (this.brick.highlighted) {
                    // Each paddle return during highlight makes bricks narrower (floor 10) and adds
                    // time. A lower brickWidth raises the multiplier in bonusScore.
                    this.brickWidth -= 4;
                    if (this.brickWidth < 10) {
                        this.brickWidth = 10;
                    }

                    this.brick.highlighted = false;
                    this.timeLeft += this.timeBonusStep;
                }

                this.playReboundSound();
            }

            // Ball lost: with time left and a ball in the lock, the locked ball comes back where
            // it was held, moving with dirY 1, and prevX and prevY are set to its position, so
            // getPreviousBounds starts from the restored spot; a warp is rearmed. Otherwise the
            // turn ends.
            if (this.ball.state == 0) {
                // ball lost: release the locked ball if there is one
                if (this.timeLeft > 0 && this.warpActive) {
                    this.warpActive = false;
                    this.ball.posX = this.savedBall.posX;
                    this.ball.posY = this.savedBall.posY;
                    this.ball.speedX = this.savedBall.speedX;
                    this.ball.speedY = this.savedBall.speedY;
                    this.ball.dirY = 1;
                    this.ball.dirX = this.savedBall.dirX;
                    this.ball.state = 1;
                    this.ball.prevX = this.ball.posX;
                    this.ball.prevY = this.ball.posY;
                    this.warpReady = true;
                    this.ball.resetTrail();
                } else {
                    this.endTurn();
                }
            }
        }

        // Counts game-over ticks, including the tick in which endTurn switched to state 4.
        if (Arkannoyed.gameState == 4) {
            ++this.idleFrames;
        }

        if (Arkannoyed.gameState == 10 && !this.onlineLoaded) {
            // The online table is requested inside tick, so the frame waits on the network. The
            // POST body is gameID=<id>; a 200 response sets onlineLoaded before reading, and the
            // body is read only when the reported length is positive, until that many bytes arrive
            // or read returns -1. Errors are swallowed, the finally closes whatever was opened,
            // and while onlineLoaded stays false the request repeats on the next tick.
            try {
                HttpConnection connection = null;
                InputStream input = null;
                OutputStream output = null;
                try {
                    connection = (HttpConnection) Connector.open("http://blipstar.example/Phone/topscores.asp");
                    connection.setRequestMethod(HttpConnection.POST);
                    output = connection.openOutputStream();
                    output.write(("gameID=" + Arkannoyed.gameId).getBytes());
                    output.flush();
                    if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                        this.onlineLoaded = false;
                    } else {
                        this.onlineLoaded = true;
                        input = connection.openInputStream();
                        int length;
                        if ((length = (int) connection.getLength()) > 0) {
                            int offset = 0;
                            byte[] data = new byte[length];

                            for (int read = 0; offset != length && read != -1; read = input.read(data, offset, length - offset), offset += read) {
                            }

                            this.parseOnlineScores(data);
                        }
                    }
                } catch (Exception e) {
                    ;
                } finally {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }

                    if (connection != null) {
                        connection.close();
                    }
                }
            } catch (Exception e) {
                ;
            }
        }

        // Pacing: sleep until 10 ms before nextFrameTime, and at least 10 ms. If the previous tick
        // set nextFrameTime to T + 75 and this one is ready at T + 30, it sleeps 35 ms and sets
        // the next target to T + 140.
        this.repaint();
        this.currentTime = System.currentTimeMillis();
        long delay;
        if ((delay = this.nextFrameTime - this.currentTime - 10L) < 10L) {
            delay = 10L;
        }

        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            ;
        }

        this.nextFrameTime = System.currentTimeMillis() + 75L;
        // serviceRepaints blocks until the repaint requested above has been painted, so the next
        // tick starts after this frame is shown.
        Thread.yield();
        this.serviceRepaints();
    }

    /**
     * Handles a key in several independent passes: the back key, the sound prompt, paddle
     * movement, menu navigation and fire (5 or the FIRE action), then the player-count and
     * quick-restart keys. Earlier passes can change gameState or overlayIndex, and later passes
     * test the updated values in the same call, so reordering the passes changes behaviour.
     */
    public final void keyPressed(int keyCode) {
        // Back (right soft key or #) while a hint is shown: on the menu it requests exit; under
        // overlay 2 (help, credits, scores, player count) it returns to the menu; under overlay 3
        // (play) it pauses to the menu with Continue selected.
        if ((keyCode == rightSoftKey || keyCode == KEY_POUND) && this.overlayIndex != 0 && Arkannoyed.gameState != 17) {
            if (Arkannoyed.gameState == 1) {
                Arkannoyed.exitRequested = true;
            } else {
                if (this.overlayIndex == 2) {
                    Arkannoyed.gameState = 1;
                    this.overlayIndex = 1;
                }

                if (this.overlayIndex == 3) {
                    Arkannoyed.gameState = 1;
                    this.hasContinue = true;
                    this.selectedItem = -1;
                    this.updateBarTargets();
                    this.overlayIndex = 1;
                }
            }
        }

        // Outside the sound prompt this pass does nothing. On the prompt, star or the left soft
        // key turns sound on, preloads the clips (blocking until each is prefetched) and sets the
        // label, while # or the right soft key leaves sound off. Either way the vibrate label is
        // refreshed if vibration is on, and the menu opens.
        if (keyCode != rightSoftKey && keyCode != KEY_POUND || Arkannoyed.gameState != 17) {
            if ((keyCode == leftSoftKey || keyCode == KEY_STAR) && Arkannoyed.gameState == 17) {
                Arkannoyed.soundOn = true;
                this.preloadSounds();
                this.menuItems[4] = "Sound: On";
                if (Arkannoyed.vibrateOn) {
                    this.menuItems[5] = "Vibrate: On";
                }

                Arkannoyed.gameState = 1;
                this.overlayIndex = 1;
            }
        } else {
            Arkannoyed.soundOn = false;
            if (Arkannoyed.vibrateOn) {
                this.menuItems[5] = "Vibrate: On";
            }

            Arkannoyed.gameState = 1;
            this.overlayIndex = 1;
        }

        if (Arkannoyed.gameState == 3) {
            if (keyCode != KEY_NUM5) {
                this.getGameAction(keyCode);
            }

            // Direction keys only set flags; tick turns them into paddle speed, and keyReleased
            // clears them.
            if (keyCode == KEY_NUM6 || this.getGameAction(keyCode) == RIGHT) {
                this.rightHeld = true;
            }

            if (keyCode == KEY_NUM4 || this.getGameAction(keyCode) == LEFT) {
                this.leftHeld = true;
            }
        }

        // Up wraps from the top: straight to the last row when there is no Continue, or through -1
        // (Continue) and then to the last row when there is.
        if ((this.getGameAction(keyCode) == UP || keyCode == KEY_NUM2) && Arkannoyed.gameState == 1) {
            --this.selectedItem;
            if (!this.hasContinue) {
                if (this.selectedItem < 0) {
                    this.selectedItem = this.menuItems.length - 1;
                }
            } else if (this.selectedItem < -1) {
                this.selectedItem = this.menuItems.length - 1;
            }
        }

        // Down wraps from the last row to 0, or to -1 when Continue exists.
        if ((this.getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) && Arkannoyed.gameState == 1) {
            ++this.selectedItem;
            if (this.selectedItem == this.menuItems.length) {
                if (!this.hasContinue) {
                    this.selectedItem = 0;
                } else {
                    this.selectedItem = -1;
                }
            }
        }

        // Fire on the credits returns to the menu. On the menu it acts on selectedItem: 0 opens
        // the player-count prompt, 1 help, 2 the score table, 3 credits, and 4 and 5 toggle sound
        // and vibration, with sound turning on also preloading the clips. 6 switches to state 20
        // and leaves the overlay as is, 7 requests exit, and -1 resumes the paused turn under
        // overlay 3.
        if (Arkannoyed.gameState != 2 && (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE)) {
            if (Arkannoyed.gameState == 12) {
                Arkannoyed.gameState = 1;
                this.overlayIndex = 1;
                return;
            }

            if (Arkannoyed.gameState == 1) {
                if (this.selectedItem == 1) {
                    Arkannoyed.gameState = 11;
                    this.helpPage = 0;
                    this.overlayIndex = 2;
                }

                if (this.selectedItem == 0) {
                    Arkannoyed.gameState = 2;
                    this.overlayIndex = 2;
                } else if (this.selectedItem == 6) {
                    Arkannoyed.gameState = 20;
                }

                if (this.selectedItem == 7) {
                    Arkannoyed.exitRequested = true;
                    return;
                }

                if (this.selectedItem == 4) {
                    if (Arkannoyed.soundOn) {
                        Arkannoyed.soundOn = false;
                        this.menuItems[4] = "Sound: Off";
                        return;
                    }

                    Arkannoyed.soundOn = true;
                    this.menuItems[4] = "Sound: On";
                    this.preloadSounds();
                    return;
                }

                if (this.selectedItem == 5) {
                    if (Arkannoyed.vibrateOn) {
                        Arkannoyed.vibrateOn = false;
                        this.menuItems[5] = "Vibrate: Off";
                        return;
                    }

                    Arkannoyed.vibrateOn = true;
                    this.menuItems[5] = "Vibrate: On";
                    return;
                }

                if (this.selectedItem == 3) {
                    Arkannoyed.gameState = 12;
                    this.overlayIndex = 2;
                    return;
                }

                if (this.selectedItem == -1) {
                    Arkannoyed.gameState = 3;
                    this.overlayIndex = 3;
                    return;
                }

                if (this.selectedItem == 2) {
                    this.helpPage = 0;
                    Arkannoyed.gameState = 10;
                    this.overlayIndex = 2;
                    return;
                }
            } else {
                // On game over, after the 30-tick delay, the next turn starts if players remain;
                // otherwise the best score becomes pendingScore and state 13 follows. In
                // one-player games bestScore equals that player's score.
                if (Arkannoyed.gameState == 4 && this.idleFrames >= 30) {
                    if (this.currentPlayer <= this.playerCount) {
                        this.resetLevel();
                        return;
                    }

                    Arkannoyed.pendingScore = this.bestScore;
                    Arkannoyed.gameState = 13;
                    return;
                }

                if (Arkannoyed.gameState == 3) {
                    // Fire during play warps when a warp is armed and the ball is not in state 3;
                    // otherwise it launches.
                    if (this.warpReady && this.ball.state != 3) {
                        // warp the ball to a random spot in the brick area
                        if (this.warpReady) {
                            // Warp target: an x offset from 0 to bounds.width - 6 and a y offset
                            // from 0 to half the region's height less 1, so width 136 and height
                            // 130 give x 0 to 130 and y 0 to 64, shifted by sideMargin and
                            // topMargin + 10. The horizontal direction flips, dirY becomes -1 and
                            // the warp is used up.
                            int offsetX = (Arkannoyed.random.nextInt() & 0xffff) % (this.brick.bounds.width - 5);
                            int offsetY = (Arkannoyed.random.nextInt() & 0xffff) % (this.brick.bounds.height >> 1);
                            int targetX = offsetX + this.sideMargin;
                            int targetY = offsetY + (this.topMargin + 10);
                            this.burstAtBall();
                            this.ball.posX = targetX;
                            this.ball.posY = targetY;
                            this.ball.dirX = -this.ball.dirX;
                            this.ball.dirY = -1;
                            this.warpReady = false;
                            this.ball.resetTrail();
                            if (Arkannoyed.soundOn) {
                                this.stopMusic();
                                this.loadMusic("/res/sounds/warp");

                                while (!this.isMusicDone()) {
                                    ;
                                }

                                this.startPlayback(1);
                            }

                            Arkannoyed.vibrate(50);
                        }

                        return;
                    }

                    this.ball.launch();
                    return;
                }

                // Score table: without a loaded online table, fire goes back to the menu; with
                // one, the first press shows the online page and the second returns.
                if (Arkannoyed.gameState == 10) {
                    if (!this.onlineLoaded) {
                        Arkannoyed.gameState = 1;
                        this.helpPage = 0;
                        this.overlayIndex = 1;
                        return;
                    }

                    if (this.helpPage == 0) {
                        this.helpPage = 1;
                        return;
                    }

                    Arkannoyed.gameState = 1;
                    this.helpPage = 0;
                    this.overlayIndex = 1;
                    return;
                }

                // Help: fire steps through pages 0 to 5, and on the last page returns to the menu
                // with helpPage reset.
                if (Arkannoyed.gameState == 11) {
                    if (this.helpPage < 5) {
                        ++this.helpPage;
                        return;
                    }

                    Arkannoyed.gameState = 1;
                    this.helpPage = 0;
                    this.overlayIndex = 1;
                    return;
                }
            }
        } else if (Arkannoyed.gameState == 2) {
            // Player count: keys 1 to 4 choose that many players, and 5 or the FIRE game action
            // chooses one; each choice clears the scores and starts player 1's turn.
            switch (keyCode) {
            case KEY_NUM1:
                this.playerCount = 1;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                break;
            case KEY_NUM2:
                this.playerCount = 2;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                break;
            case KEY_NUM3:
                this.playerCount = 3;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                break;
            case KEY_NUM4:
                this.playerCount = 4;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                break;
            case KEY_NUM5:
                this.playerCount = 1;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                break;
            default:
                break;
            }

            if (this.getGameAction(keyCode) == FIRE) {
                this.playerCount = 1;
                this.currentPlayer = 1;
                this.clearPlayerScores();
                this.resetLevel();
                return;
            }
        } else if (Arkannoyed.gameState == 4 && this.idleFrames >= 30 && keyCode == KEY_NUM0 && this.currentPlayer > this.playerCount) {
            this.currentPlayer = 1;
            this.clearPlayerScores();
            this.resetLevel();
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Clears held directions in any state, so a key released after leaving play does not stay held
     * when play resumes.
     */
    public final void keyReleased(int keyCode) {
        if (this.getGameAction(keyCode) == LEFT || keyCode == KEY_NUM4) {
            this.leftHeld = false;
        }

        if (this.getGameAction(keyCode) == RIGHT || keyCode == KEY_NUM6) {
            this.rightHeld = false;
        }

        if (keyCode != KEY_NUM5) {
            this.getGameAction(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Fills every pool slot with a Jitter and marks the pool empty; the constructor calls this
     * once.
     */
    private void initParticles() {
        for (int index = 0; index < 240; ++index) {
            this.particles[index] = new Jitter();
        }

        this.particleCount = 0;
    }

    // reuses a random slot once the pool is full
    private void spawnParticle(int x, int y, int color) {
        // Slots fill in order while the pool has room. Once it is full, a slot is picked as (rand
        // & 255) % 240, so values 240 to 255 wrap onto slots 0 to 15.
        if (this.particleCount < 240) {
            this.particles[this.particleCount].init(x, y, color);
            ++this.particleCount;
            return;
        }

        int slot = (Arkannoyed.random.nextInt() & 255) % 240;
        this.particles[slot].init(x, y, color);
    }

    /**
     * Draws live particles as filled circles whose diameter is half of life + 3, shrinking as life
     * falls: life 9 gives 12 >> 1 = 6 pixels. Dead slots below particleCount are skipped.
     */
    private void drawParticles(Graphics g) {
        for (int index = 0; index < this.particleCount; ++index) {
            Jitter particle = this.particles[index];
            if (particle.life > 0) {
                int size = particle.life + 3;
                g.setColor(particle.color);
                g.fillRoundRect(particle.x, particle.y, size >> 1, size >> 1, size >> 1, size >> 1);
            }
        }
    }

    // soft key codes differ between handset makers
    public final void detectSoftKeys() {
        // Starts from -6/-7 and overrides by probing. If the first vendor class is present, -1/-4
        // is used; if the second is present, -21/-22 is used when key -21 is named as a soft key,
        // else 21/22. Otherwise codes 21 and -6 are checked by name, then each code from -127 to
        // 126 whose name contains SOFT sets the left key when the name contains 1 and the right
        // when it contains 2, with later matches overriding earlier ones.
        leftSoftKey = -6;
        rightSoftKey = -7;

        try {
            Class.forName("com.siemens.mp.game.Light");
            leftSoftKey = -1;
            rightSoftKey = -4;
            return;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (this.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    leftSoftKey = -21;
                    rightSoftKey = -22;
                    return;
                }

                leftSoftKey = 21;
                rightSoftKey = 22;
                return;
            } catch (ClassNotFoundException e1) {
                try {
                    if (this.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        leftSoftKey = 21;
                        rightSoftKey = 22;
                    }

                    if (this.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        leftSoftKey = -6;
                        rightSoftKey = -7;
                    }
                } catch (Exception e2) {
                    ;
                }

                // getKeyName throws for codes a handset does not define. Those codes are skipped,
                // so the soft keys found so far are kept.
                for (int code = -127; code < 127; ++code) {
                    try {
                        if (this.getKeyName(code).toUpperCase().indexOf("SOFT") >= 0) {
                            if (this.getKeyName(code).indexOf("1") >= 0) {
                                leftSoftKey = code;
                            }

                            if (this.getKeyName(code).indexOf("2") >= 0) {
                                rightSoftKey = code;
                            }
                        }
                    } catch (Exception e2) {
                        ;
                    }
                }

                return;
            }
        }
    }

    /**
     * With sound on, creates and prefetches each of the five clips in turn, waiting for each;
     * every loadMusic closes the previous player, so afterwards only the warp clip's player
     * remains.
     */
    private void preloadSounds() {
        if (Arkannoyed.soundOn) {
            this.loadMusic("/res/sounds/gameover");

            while (!this.isMusicDone()) {
                ;
            }

            this.loadMusic("/res/sounds/blockhit");

            while (!this.isMusicDone()) {
                ;
            }

            this.loadMusic("/res/sounds/lock");

            while (!this.isMusicDone()) {
                ;
            }

            this.loadMusic("/res/sounds/rebound");

            while (!this.isMusicDone()) {
                ;
            }

            this.loadMusic("/res/sounds/warp");

            while (!this.isMusicDone()) {
                ;
            }
        }
    }

    /**
     * Replaces the current clip with the rebound clip and starts it; called on wall bounces and
     * paddle returns during play.
     */
    private void playReboundSound() {
        if (Arkannoyed.soundOn) {
            this.stopMusic();
            this.loadMusic("/res/sounds/rebound");

            while (!this.isMusicDone()) {
                ;
            }

            this.startPlayback(1);
        }
    }

    /**
     * Stops and closes any existing player, spinning until it has left STARTED, then builds a MIDI
     * player from the resource path plus .mid and realizes and prefetches it. musicLoaded is set
     * before the attempt and cleared if any step throws, which makes the wait loops and playback
     * skip a clip that failed.
     */
    private void loadMusic(String path) {
        if (this.player != null) {
            this.stopMusic();

            while (this.player.getState() == Player.STARTED) {
                ;
            }

            this.player.close();
            this.player = null;
        }

        this.musicLoaded = true;

        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path + ".mid"), "audio/midi");
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            this.musicLoaded = false;
        }
    }

    /**
     * True once the player reaches PREFETCHED, or at once when no player is loaded; callers spin
     * on it between loadMusic and startPlayback.
     */
    private boolean isMusicDone() {
        if (this.musicLoaded && this.player != null) {
            return this.player.getState() == Player.PREFETCHED;
        } else {
            return true;
        }
    }

    /**
     * Starts the prefetched clip with a loop count of 1; exceptions are printed and otherwise
     * ignored.
     */
    private void startPlayback(int loops) {
        if (this.musicLoaded && this.player != null) {
            try {
                this.player.setLoopCount(1);
                this.player.start();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Stops playback only while the player is running; a player that is not running is left as it
     * is, so loadMusic can still close it.
     */
    public final void stopMusic() {
        if (this.musicLoaded && this.player != null) {
            if (this.player.getState() == Player.STARTED) {
                try {
                    this.player.stop();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }
}
