/*
 * Runs a one-brick paddle game on a MIDP canvas: hit the single brick before a countdown runs out,
 * with a menu showing a self-playing demo, help, credits, top scores and turn-taking for up to
 * four players. Each runGameLoop call advances one frame of whatever mode the shared
 * Arkannoyed.gameState selects, then requests a repaint and sleeps. paint composes that mode into
 * an off-screen image and copies it to the screen. Key handlers only set flags or change state,
 * and movement and collisions happen in the loop. layoutArena must run before the menu or a round
 * starts, since it creates brickField and sets the arena margins that drawing, collisions and
 * warping all read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * Gives every field its starting value, then allocates a canvas-sized off-screen buffer
     * cleared to white and fills the 240-slot particle pool. centerX and textY come from the
     * canvas size: a 176 x 208 canvas gives centerX 88 and textY 104 - 30 = 74. brickField stays
     * null here until layoutArena creates it.
     */
    public GameCanvas() {
        new Initializer();
        this.nextFrameTime = 0L;
        this.currentTime = 0L;
        this.gameReady = false;
        this.logoX = 0;
        this.logoY = 0;
        this.centerX = 0;
        this.textY = 0;
        // Menu indices are fixed: 0 starts a game, 1 is help, 2 top scores, 3 credits and 4 exit.
        // keyPressed dispatches on these numbers, so reordering the strings means changing that
        // dispatch too.
        this.menuItems = new String[]{"Start Game", "Help", "Top Scores", "Credits", "Exit"};
        // Highlight widths per item in pixels. updateMenuWidths overwrites the first five from the
        // font, and selectedItem (range -1..4) never reaches the last two.
        this.menuWidths = new int[]{80, 32, 80, 56, 32, 32, 32};
        this.menuSlots = new int[this.menuWidths.length];
        // Vertical offset of each menu line below drawMenu's base Y, 10 px apart.
        this.menuOffsets = new int[]{0, 10, 20, 30, 40, 50, 60};
        // Smallest Y for the first menu item; drawMenu uses textY instead when that is larger.
        this.menuTop = 42;
        this.continueLabel = "Continue";
        this.selectedItem = 0;
        this.canContinue = false;
        this.arenaTop = 0;
        this.arenaLeft = 0;
        this.paddleSpeed = 0;
        this.ballCaught = false;
        this.warpReady = false;
        // Starting brick width; it feeds the hit multiplier 91 - brickWidth, which is 1 at this
        // width.
        this.brickWidth = 90;
        // Ticks granted when a round starts and each time a broken brick is followed by a paddle
        // contact. layoutArena lowers it to 40 on screens 128 px wide or narrower.
        this.timeBonusStep = 50;
        this.timeLeft = 50;
        this.hitScore = 0;
        this.playerCount = 0;
        this.currentPlayer = 0;
        // One score per player slot. currentPlayer is 1-based, so player n uses slot n - 1.
        this.playerScores = new int[4];
        this.winnerIndex = 0;
        this.winningScore = 0;
        this.idleTicks = 0;
        this.highlightWidth = 2;
        this.targetHighlightWidth = 2;
        this.helpPage = 0;
        this.movingLeft = false;
        this.movingRight = false;
        // Fixed pool filled once by initParticles and reused, so spawning a particle never
        // allocates.
        this.particles = new Particle[240];
        this.particleCount = 0;
        // Sixteen-step wave for the lock message, indexed from wobbleIndex, which advances once
        // per tick.
        this.wobbleOffsets = new int[]{0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 3, 3, 2, 1, 1};
        this.wobbleIndex = 0;
        this.stripeOffsetsX = new int[]{0, 0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 4, 3, 3, 2, 1, 1, 0, 0, 0, 0, -1, -1, -2, -3, -3, -4, -4, -4, -4, -3, -3, -2, -1, -1};
        this.stripeOffsetsY = new int[]{0, 0, 0, 1, 1, 2, 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 2, 1, 1};
        this.scrollX = 0;
        this.scrollY = 0;
        // The buffer is the full canvas size, which is larger than screenWidth x screenHeight on
        // taller canvases. paint always draws here first.
        this.buffer = Image.createImage(this.getWidth(), this.getHeight());
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setColor(255, 255, 255);
        this.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.initParticles();
        this.centerX = this.getWidth() >> 1;
        this.textY = (this.getHeight() >> 1) - 30;
        this.scorePopup = new PopupEffect();
        this.collider = new CollisionDetector();
        this.savedBall = new Ball();
        this.paddle = new Paddle();
        this.ball = new Ball();
        this.sparks = new Flash();
        this.gameReady = false;
    }

    // Grows or shrinks the menu highlight bar towards the selected item's width
    private void animateHighlight() {
        // The target is recomputed every tick, so a selection change mid-animation just redirects
        // the bar. Continue (-1) has the fixed width 68.
        if (this.selectedItem >= 0) {
            this.targetHighlightWidth = this.menuWidths[this.selectedItem] + 4;
        }
        if (this.selectedItem == -1) {
            this.targetHighlightWidth = 68;
        }
        // Steps of 8 px, clamped so the bar never overshoots. After updateMenuHighlight resets to
        // 2, a target of 84 takes eleven ticks: 2, 10, 18 … 82, then 90 clamped to 84.
        if (this.highlightWidth < this.targetHighlightWidth) {
            this.highlightWidth += 8;
            if (this.highlightWidth > this.targetHighlightWidth) {
                this.highlightWidth = this.targetHighlightWidth;
            }
        }
        if (this.highlightWidth > this.targetHighlightWidth) {
            this.highlightWidth -= 8;
            if (this.highlightWidth < this.targetHighlightWidth) {
                this.highlightWidth = this.targetHighlightWidth;
            }
        }
    }

    /**
     * Removes all three commands. removeCommand ignores a command that is not attached, so this
     * works whichever one is showing.
     */
    private void clearCommands() {
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);
        this.removeCommand(pauseCommand);
    }

    /**
     * Zeroes all four slots when a new competition starts, so the scoreboard carries nothing over
     * from an earlier one.
     */
    private void clearScores() {
        this.playerScores[0] = 0;
        this.playerScores[1] = 0;
        this.playerScores[2] = 0;
        this.playerScores[3] = 0;
    }

    /**
     * Paints the backdrop shared by every mode except the splash: a black fill, the moving grid,
     * the arena frame, and the lock at the top centre.
     */
    private void drawBackground(Graphics g) {
        int x;
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.drawStripeBackground(g);
        x = this.arenaLeft;
        // The top edge is tiled across the arena.
        while (x < Arkannoyed.screenWidth - this.arenaLeft) {
            g.drawImage(Arkannoyed.edgeTopImage, x, this.arenaTop, Graphics.TOP | Graphics.LEFT);
            x += Arkannoyed.edgeTopImage.getWidth();
        }
        // With arenaLeft above 0, the side walls are images placed just outside the arena, at
        // arenaLeft - 10 and at screenWidth - arenaLeft, tiled down from arenaTop + 10. On screens
        // 128 px wide or narrower arenaLeft is 0, and plain grey 1 px lines at the screen edges
        // are drawn instead.
        if (this.arenaLeft > 0) {
            int y;
            int currentY = this.arenaTop + 10;
            while (currentY < Arkannoyed.screenHeight) {
                g.drawImage(Arkannoyed.edgeLeftImage, this.arenaLeft - 10, currentY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Arkannoyed.edgeRightImage, Arkannoyed.screenWidth - this.arenaLeft, currentY, Graphics.TOP | Graphics.LEFT);
                currentY += Arkannoyed.edgeLeftImage.getHeight();
            }
            g.drawImage(Arkannoyed.edgeTopLeftImage, this.arenaLeft - 10, this.arenaTop, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Arkannoyed.edgeTopRightImage, Arkannoyed.screenWidth - this.arenaLeft, this.arenaTop, Graphics.TOP | Graphics.LEFT);
            // The cut images repeat every 25 px from arenaTop + 30. They are drawn after the wall
            // tiles so they sit on top of them.
            y = this.arenaTop + 30;
            while (y < Arkannoyed.screenHeight) {
                g.drawImage(Arkannoyed.leftCutImage, this.arenaLeft - 10, y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Arkannoyed.rightCutImage, Arkannoyed.screenWidth - this.arenaLeft, y, Graphics.TOP | Graphics.LEFT);
                y += 25;
            }
        } else {
            g.setColor(0x444444);
            g.drawLine(0, this.arenaTop + 10, 0, Arkannoyed.screenHeight);
            g.drawLine(Arkannoyed.screenWidth - 1, this.arenaTop + 10, Arkannoyed.screenWidth - 1, Arkannoyed.screenHeight);
        }
        // The lock image reflects ballCaught, which saveBall sets and restoreBall clears.
        if (this.ballCaught) {
            g.drawImage(Arkannoyed.lockedImage, Arkannoyed.screenWidth >> 1, this.arenaTop + 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(Arkannoyed.lockerImage, Arkannoyed.screenWidth >> 1, this.arenaTop + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Draws the lock message in 8-pixel columns, each bobbing with its own wobble phase
    private void drawCatchEffect(Graphics g) {
        // Drawn only while ball.state is 3 and a ball is banked. With wobbleIndex 7 the first
        // column lifts by wobbleOffsets[7] = 3 px and the second by wobbleOffsets[8] = 4 px, so
        // neighbouring columns sit one step apart along the wave.
        if (this.ball.state == 3 && this.ballCaught) {
            int charIndex = 0;
            int popX = this.centerX - 31;
            int popY = this.textY - 6;
            int i = 0;
            while (i < 8) {
                // Eight 8 px columns span 64 px from centerX - 31. Each column's clip window and
                // the image shift by the same wobble entry, offset by one per column, so the
                // message ripples.
                g.setClip(popX, popY - this.wobbleOffsets[(this.wobbleIndex + charIndex) % this.wobbleOffsets.length], 8, 20);
                g.drawImage(Arkannoyed.lockMessageImage, this.centerX, this.textY - this.wobbleOffsets[(this.wobbleIndex + charIndex) % this.wobbleOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                popX += 8;
                ++charIndex;
                ++i;
            }
            // Restores the full-canvas clip so later drawing into the shared buffer is not cut to
            // the last 8 px column.
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        }
    }

    /**
     * Draws fixed lines centred on centerX at offsets from textY. centered is a shared flag on the
     * font renderer, so it is switched back off before returning.
     */
    private void drawCredits(Graphics g) {
        Arkannoyed.fontRenderer.centered = true;
        Arkannoyed.fontRenderer.drawText("Design, Code, GFX:", this.centerX, this.textY - 10, g);
        Arkannoyed.fontRenderer.drawText("Sam Porter", this.centerX, this.textY - 1, g);
        Arkannoyed.fontRenderer.drawText("Logos: Alex", this.centerX, this.textY + 14, g);
        Arkannoyed.fontRenderer.drawText("Sound: NightOwl", this.centerX, this.textY + 29, g);
        Arkannoyed.fontRenderer.drawText("Copyright 2007", this.centerX, this.textY + 45, g);
        Arkannoyed.fontRenderer.drawText("www.developer.example", this.centerX, this.textY + 55, g);
        Arkannoyed.fontRenderer.centered = false;
    }

    /**
     * Draws one of six pages, chosen by helpPage 0..5, which fire advances in state 11. textY is
     * lowered by 10 for the page text and raised again before the Press Fire line, so the caller's
     * textY is the same afterwards.
     */
    private void drawHelp(Graphics g) {
        this.textY -= 10;
        Arkannoyed.fontRenderer.centered = true;
        switch (this.helpPage) {
            case 0: {
                Arkannoyed.fontRenderer.drawText("Ark-Annoyed", this.centerX, this.textY, g);
                Arkannoyed.fontRenderer.drawText("Breakout re-worked!", this.centerX, this.textY + 10, g);
                Arkannoyed.fontRenderer.drawText("Hit the block with", this.centerX, this.textY + 30, g);
                Arkannoyed.fontRenderer.drawText("the ball before the", this.centerX, this.textY + 40, g);
                Arkannoyed.fontRenderer.drawText("time runs out!", this.centerX, this.textY + 50, g);
                break;
            }
            case 1: {
                Arkannoyed.fontRenderer.drawText("The score for the", this.centerX, this.textY, g);
                Arkannoyed.fontRenderer.drawText("brick is shown at", this.centerX, this.textY + 10, g);
                Arkannoyed.fontRenderer.drawText("top right, if it hits", this.centerX, this.textY + 20, g);
                Arkannoyed.fontRenderer.drawText("0, it's Game Over -", this.centerX, this.textY + 30, g);
                Arkannoyed.fontRenderer.drawText("lose the ball and", this.centerX, this.textY + 40, g);
                Arkannoyed.fontRenderer.drawText("it's Game Over!", this.centerX, this.textY + 50, g);
                break;
            }
            case 2: {
                Arkannoyed.fontRenderer.drawText("Use 4 and 6 to move", this.centerX, this.textY, g);
                Arkannoyed.fontRenderer.drawText("5 to launch the ball", this.centerX, this.textY + 10, g);
                Arkannoyed.fontRenderer.drawText("Warp the ball while", this.centerX, this.textY + 20, g);
                Arkannoyed.fontRenderer.drawText("in play with 5", this.centerX, this.textY + 30, g);
                Arkannoyed.fontRenderer.drawText("Hit the ball lock for", this.centerX, this.textY + 40, g);
                Arkannoyed.fontRenderer.drawText("an extra life!", this.centerX, this.textY + 50, g);
                break;
            }
            case 3: {
                Arkannoyed.fontRenderer.drawText("Take it in turns", this.centerX, this.textY, g);
                Arkannoyed.fontRenderer.drawText("with up to 4 friends", this.centerX, this.textY + 10, g);
                Arkannoyed.fontRenderer.drawText("in a mini-competition!", this.centerX, this.textY + 20, g);
                Arkannoyed.fontRenderer.drawText("Winner can upload", this.centerX, this.textY + 40, g);
                Arkannoyed.fontRenderer.drawText("score to scores.example", this.centerX, this.textY + 50, g);
                break;
            }
            case 4: {
                Arkannoyed.fontRenderer.drawText("Look out for more", this.centerX, this.textY + 20, g);
                Arkannoyed.fontRenderer.drawText("Game Snacks!", this.centerX, this.textY + 30, g);
                break;
            }
            case 5: {
                Arkannoyed.fontRenderer.drawText("Version 1.0", this.centerX, this.textY, g);
                Arkannoyed.fontRenderer.drawText("MIDP1 Generic build", this.centerX, this.textY + 10, g);
                Arkannoyed.fontRenderer.drawText("For help, see", this.centerX, this.textY + 35, g);
                Arkannoyed.fontRenderer.drawText("www.developer.example", this.centerX, this.textY + 45, g);
                Arkannoyed.fontRenderer.drawText("Copyright 2006", this.centerX, this.textY + 55, g);
                break;
            }
        }
        this.textY += 10;
        Arkannoyed.fontRenderer.drawText("Press Fire", this.centerX, this.textY + 69, g);
        Arkannoyed.fontRenderer.centered = false;
    }

    /**
     * Centres the selection bar on the screen at the animated highlightWidth. The back tile is
     * repeated every 3 px inside a clip of highlightWidth + 1 by 11 px, which trims the last tile
     * to size, then the end caps go just outside both edges. Example: with screen width 176 and
     * width 84 the bar covers x 46 to 130, and the right cap starts at 131.
     */
    private void drawHighlight(int y, Graphics g) {
        int leftX;
        int startX = leftX = (Arkannoyed.screenWidth >> 1) - (this.highlightWidth >> 1);
        g.setClip(startX, y, this.highlightWidth + 1, 11);
        while (startX < (Arkannoyed.screenWidth >> 1) + (this.highlightWidth >> 1) + 1) {
            g.drawImage(Arkannoyed.optionBarBackImage, startX, y, Graphics.TOP | Graphics.LEFT);
            startX += 3;
        }
        // The full-screen clip must be back before the caps, which lie outside the bar's clip.
        g.setClip(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
        g.drawImage(Arkannoyed.optionLeftImage, leftX - Arkannoyed.optionLeftImage.getWidth(), y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Arkannoyed.optionRightImage, (Arkannoyed.screenWidth >> 1) + (this.highlightWidth >> 1) + 1, y - 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Lays out the five items centred on centerX at baseY plus menuOffsets. The highlight is drawn
     * first so the text sits on top. On a 176 x 208 canvas textY 74 beats menuTop 42, so items
     * land at 74, 84 … 114, and Continue, when offered, at 64.
     */
    private void drawMenu(Graphics g) {
        Arkannoyed.fontRenderer.centered = true;
        String[] items = this.menuItems;
        int[] yPositions = this.menuOffsets;
        int baseY = this.menuTop;
        if (Arkannoyed.gameState == 1) {
            items = this.menuItems;
            yPositions = this.menuOffsets;
            baseY = this.textY > this.menuTop ? this.textY : this.menuTop;
        }
        // Continue has no entry in menuOffsets, so its bar goes one line above the first item, at
        // baseY - 11.
        if (this.selectedItem != -1) {
            this.drawHighlight(baseY + yPositions[this.selectedItem] - 1, g);
        } else {
            this.drawHighlight(baseY - 1 - 10, g);
        }
        int i = 0;
        while (i < items.length) {
            Arkannoyed.fontRenderer.drawText(items[i], this.centerX, baseY + yPositions[i], g);
            ++i;
        }
        if (this.canContinue && Arkannoyed.gameState == 1) {
            Arkannoyed.fontRenderer.drawText(this.continueLabel, this.centerX, baseY - 10, g);
        }
        Arkannoyed.fontRenderer.centered = false;
    }

    /**
     * Renders every slot below particleCount. pruneParticles keeps finished particles inside that
     * range until the whole batch is done, and what a finished one draws is up to Particle.render.
     */
    private void drawParticles(Graphics g) {
        int i = 0;
        while (i < this.particleCount) {
            this.particles[i].render(g);
            ++i;
        }
    }

    private void drawPlayerSelect(Graphics g) {
        Arkannoyed.fontRenderer.centered = true;
        Arkannoyed.fontRenderer.drawText("Number of Players:", this.centerX, this.textY + 10, g);
        Arkannoyed.fontRenderer.drawText("Press 1, 2, 3 or 4", this.centerX, this.textY + 20, g);
        Arkannoyed.fontRenderer.centered = false;
    }

    /**
     * Fills a 40 px panel across the top, with the four player scores at the left and the top
     * three stored high scores from mid-screen. paint calls this only when screenHeight is at
     * least 160, which is also when layoutArena sets arenaTop to 40 or more, so the panel fits
     * above the arena frame.
     */
    private void drawScoreBoard(Graphics g) {
        g.setColor(0);
        g.fillRoundRect(0, 0, Arkannoyed.screenWidth - 1, 40, 2, 2);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(0, 0, Arkannoyed.screenWidth - 1, 40, 2, 2);
        Arkannoyed.fontRenderer.drawText("P1: " + String.valueOf(this.playerScores[0]), 2, 2, g);
        Arkannoyed.fontRenderer.drawText("P2: " + String.valueOf(this.playerScores[1]), 2, 11, g);
        Arkannoyed.fontRenderer.drawText("P3: " + String.valueOf(this.playerScores[2]), 2, 20, g);
        Arkannoyed.fontRenderer.drawText("P4: " + String.valueOf(this.playerScores[3]), 2, 29, g);
        Arkannoyed.fontRenderer.drawText("TOP SCORES", Arkannoyed.screenWidth >> 1, 2, g);
        Arkannoyed.fontRenderer.drawText("1: " + String.valueOf(Arkannoyed.highScores[0]), Arkannoyed.screenWidth >> 1, 11, g);
        Arkannoyed.fontRenderer.drawText("2: " + String.valueOf(Arkannoyed.highScores[1]), Arkannoyed.screenWidth >> 1, 20, g);
        Arkannoyed.fontRenderer.drawText("3: " + String.valueOf(Arkannoyed.highScores[2]), Arkannoyed.screenWidth >> 1, 29, g);
    }

    // Draws a grid of thin lines whose positions shift with the animated offset tables
    private void drawStripeBackground(Graphics g) {
        // Example: with scrollX 6, the line at x 10 shifts by stripeOffsetsX[6] = 2 to x 12, and
        // the next line uses index 7 and moves by 3 to x 33.
        int curX = 10;
        int curY = 3;
        int stripeIdX = this.scrollX;
        int stripeIdY = this.scrollY;
        g.setColor(0x222244);
        // Vertical lines fall every 20 px from x = 10 and horizontal ones every 20 px from y = 3.
        // Each is nudged by consecutive table entries starting at scrollX / scrollY. Those advance
        // every tick, so the grid waves.
        while (curX < Arkannoyed.screenWidth) {
            g.fillRect(curX + this.stripeOffsetsX[stripeIdX], 0, 1, Arkannoyed.screenHeight);
            curX += 20;
            ++stripeIdX;
            stripeIdX %= this.stripeOffsetsX.length;
        }
        while (curY < Arkannoyed.screenHeight) {
            g.fillRect(0, curY + this.stripeOffsetsY[stripeIdY], Arkannoyed.screenWidth, 1);
            curY += 20;
            ++stripeIdY;
            stripeIdY %= this.stripeOffsetsY.length;
        }
    }

    /**
     * Lists five name and score pairs from Arkannoyed's high score tables, 10 px apart under a
     * title. Like drawHelp, it shifts textY (by 5) and restores it before the Press Fire prompt.
     */
    private void drawTopScores(Graphics g) {
        Arkannoyed.fontRenderer.centered = true;
        this.textY -= 5;
        Arkannoyed.fontRenderer.drawText("Top Scores", this.centerX, this.textY - 5, g);
        int i = 0;
        while (i < 5) {
            Arkannoyed.fontRenderer.drawText(Arkannoyed.highScoreNames[i] + "   " + String.valueOf(Arkannoyed.highScores[i]), this.centerX, this.textY + 10 + i * 10, g);
            ++i;
        }
        this.textY += 5;
        Arkannoyed.fontRenderer.drawText("Press Fire", this.centerX, this.textY + 69, g);
    }

    /**
     * Closes the current turn when time runs out or the ball is lost. It stores pendingScore in
     * that player's slot, switches to state 4 and advances currentPlayer. Once currentPlayer
     * passes playerCount the competition is over: the winner is found, Continue is withdrawn and
     * the selection goes back to Start Game for when the menu returns. Resetting idleTicks makes
     * keyPressed ignore fire for the next 30 ticks.
     */
    private void endTurn() {
        this.clearCommands();
        Arkannoyed.gameState = 4;
        if (this.currentPlayer <= this.playerCount) {
            this.playerScores[this.currentPlayer - 1] = Arkannoyed.pendingScore;
        }
        ++this.currentPlayer;
        if (this.currentPlayer > this.playerCount) {
            // Slot 0 is taken as the leader and findWinner compares the rest. With one player,
            // pendingScore is the value just written to slot 0.
            this.winningScore = this.playerCount == 1 ? Arkannoyed.pendingScore : this.playerScores[0];
            this.winnerIndex = 1;
            this.findWinner();
            this.canContinue = false;
            this.selectedItem = 0;
            this.updateMenuHighlight();
        }
        this.idleTicks = 0;
    }

    private void openHelp() {
        Arkannoyed.gameState = 11;
        this.helpPage = 0;
        this.showBackCommand();
    }

    /**
     * Example: three players scoring 120, 300 and 300 start from 120 for player 1, move to player
     * 2 at 300, then to player 3 on the tie.
     */
    private void findWinner() {
        if (this.playerCount > 1) {
            int i = 1;
            while (i < this.playerCount) {
                // Using >= means a tie goes to the later player.
                if (this.playerScores[i] >= this.winningScore) {
                    this.winningScore = this.playerScores[i];
                    this.winnerIndex = i + 1;
                }
                ++i;
            }
        }
    }

    /**
     * Hiding the canvas during play (state 3) moves to state 16, and showNotify turns that into
     * the menu with Continue selected. Other states are left alone.
     */
    public final void hideNotify() {
        if (Arkannoyed.gameState == 3) {
            Arkannoyed.gameState = 16;
        }
    }

    /**
     * Every slot gets its own Particle and the live range is emptied. spawnParticle indexes the
     * pool directly and relies on no slot being null.
     */
    private void initParticles() {
        int i = 0;
        while (i < 240) {
            this.particles[i] = new Particle();
            ++i;
        }
        this.particleCount = 0;
    }

    /**
     * Menu up/down and every fire action are skipped in state 2, whose digit keys are handled in
     * the last branch.
     */
    public final void keyPressed(int keyCode) {
        // '4' and '6' or the LEFT/RIGHT actions only set flags here; runGameLoop
        // turns them into acceleration.
        if (Arkannoyed.gameState == 3) {
            // result is not used
            if (keyCode != KEY_NUM5) {
                this.getGameAction(keyCode);
            }
            if (keyCode == KEY_NUM6 || this.getGameAction(keyCode) == RIGHT) {
                this.movingRight = true;
            }
            if (keyCode == KEY_NUM4 || this.getGameAction(keyCode) == LEFT) {
                this.movingLeft = true;
            }
        }
        // With canContinue the selection runs -1..4, where -1 is Continue; otherwise it runs 0..4.
        // It wraps at either end.
        if (this.getGameAction(keyCode) == UP || keyCode == KEY_NUM2) {
            // Example: Up from -1 gives -2, which wraps to 4. Without Continue, Up from 0 wraps to
            // 4.
            if (Arkannoyed.gameState == 1) {
                --this.selectedItem;
                if (!this.canContinue) {
                    if (this.selectedItem < 0) {
                        this.selectedItem = this.menuItems.length - 1;
                    }
                } else if (this.selectedItem < -1) {
                    this.selectedItem = this.menuItems.length - 1;
                }
            }
        }
        // Down from 4 reaches 5, the item count, and wraps to -1 when Continue is offered,
        // otherwise to 0.
        if (this.getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) {
            if (Arkannoyed.gameState == 1) {
                ++this.selectedItem;
                if (this.selectedItem == this.menuItems.length) {
                    if (!this.canContinue) {
                        this.selectedItem = 0;
                    } else {
                        this.selectedItem = -1;
                    }
                }
            }
        }
        // Player select handles its keys in its own branch below.
        if (Arkannoyed.gameState != 2 && (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE)) {
            // Fire on the credits screen returns to the menu and puts Exit back.
            if (Arkannoyed.gameState == 12) {
                Arkannoyed.gameState = 1;
                this.showExitCommand();
            } else if (Arkannoyed.gameState == 1) {
                // Help is tested before the else-if chain. No value in that chain equals 1, so the
                // result is the same as one more branch.
                if (this.selectedItem == 1) {
                    this.openHelp();
                }
                if (this.selectedItem == 0) {
                    this.openPlayerSelect();
                } else if (this.selectedItem == 4) {
                    // Only sets the shared flag; nothing in this class acts on it.
                    Arkannoyed.exitRequested = true;
                } else if (this.selectedItem == 3) {
                    Arkannoyed.gameState = 12;
                    this.showBackCommand();
                } else if (this.selectedItem == -1) {
                    Arkannoyed.gameState = 3;
                    this.showPauseCommand();
                } else if (this.selectedItem == 2) {
                    this.openTopScores();
                }
            } else if (Arkannoyed.gameState == 4 && this.idleTicks >= 30) {
                if (this.currentPlayer <= this.playerCount) {
                    this.startRound();
                } else {
                    Arkannoyed.pendingScore = this.winningScore;
                    Arkannoyed.gameState = 13;
                }
            } else if (Arkannoyed.gameState == 3) {
                // While warpReady is set and the ball is not in state 3, fire warps it; in every
                // other case fire calls ball.launch.
                if (this.warpReady && this.ball.state != 3) {
                    this.warpBall();
                } else {
                    this.ball.launch();
                }
            } else if (Arkannoyed.gameState == 10) {
                Arkannoyed.gameState = 1;
                this.helpPage = 0;
                this.showExitCommand();
            } else if (Arkannoyed.gameState == 11) {
                // Pages 0..5 show in turn, and fire on the last page returns to the menu.
                if (this.helpPage < 5) {
                    ++this.helpPage;
                } else {
                    Arkannoyed.gameState = 1;
                    this.helpPage = 0;
                    this.showExitCommand();
                }
            }
        } else if (Arkannoyed.gameState == 2) {
            // '1' to '4' pick the number of players. '5' or FIRE starts a single-player game.
            switch (keyCode) {
                case KEY_NUM1: {
                    this.playerCount = 1;
                    this.currentPlayer = 1;
                    this.clearScores();
                    this.startRound();
                    break;
                }
                case KEY_NUM2: {
                    this.playerCount = 2;
                    this.currentPlayer = 1;
                    this.clearScores();
                    this.startRound();
                    break;
                }
                case KEY_NUM3: {
                    this.playerCount = 3;
                    this.currentPlayer = 1;
                    this.clearScores();
                    this.startRound();
                    break;
                }
                case KEY_NUM4: {
                    this.playerCount = 4;
                    this.currentPlayer = 1;
                    this.clearScores();
                    this.startRound();
                    break;
                }
                case KEY_NUM5: {
                    this.playerCount = 1;
                    this.currentPlayer = 1;
                    this.clearScores();
                    this.startRound();
                }
            }
            if (this.getGameAction(keyCode) == FIRE) {
                this.playerCount = 1;
                this.currentPlayer = 1;
                this.clearScores();
                this.startRound();
            }
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Clears the flags keyPressed set. Once both are clear, runGameLoop eases paddleSpeed back to
     * 0.
     */
    public final void keyReleased(int keyCode) {
        if (this.getGameAction(keyCode) == LEFT || keyCode == KEY_NUM4) {
            this.movingLeft = false;
        }
        if (this.getGameAction(keyCode) == RIGHT || keyCode == KEY_NUM6) {
            this.movingRight = false;
        }
        // result is not used
        if (keyCode != KEY_NUM5) {
            this.getGameAction(keyCode);
        }
    }

    /**
     * Sizes the playfield to the screen and builds the brick field inside it. Example on a 240 x
     * 320 screen: arenaTop is 40 + (320 - 220) = 140 and arenaLeft is 10 + (240 - 176) / 2 = 42.
     * Screens under 160 px tall keep arenaTop at 0 and get no scoreboard.
     */
    public final void layoutArena() {
        if (Arkannoyed.screenHeight >= 160) {
            this.arenaTop = 40;
            if (Arkannoyed.screenHeight > 220) {
                this.arenaTop += Arkannoyed.screenHeight - 220;
            }
        }
        if (Arkannoyed.screenWidth > 128) {
            this.arenaLeft = 0;
            if (Arkannoyed.screenWidth > 176) {
                this.arenaLeft = 10 + (Arkannoyed.screenWidth - 176 >> 1);
            } else {
                this.arenaLeft = 10;
            }
        } else {
            this.arenaLeft = 0;
            this.timeBonusStep = 40;
        }
        // The ball's limits follow the frame: the top is 10 px below arenaTop, where
        // drawBackground starts the side walls, and the left is arenaLeft.
        this.ball.minY = 10 + this.arenaTop;
        this.ball.minX = this.arenaLeft;
        this.brickField = new Brick();
        // The brick area sits 10 px inside each wall and 20 px below arenaTop, leaves 30 px at the
        // bottom, and is never under 50 px tall. For 176 x 208 it is x 20, y 60, width 176 - 40 =
        // 136 and height 208 - 30 - 60 = 118.
        Arena area = new Arena();
        area.x = this.arenaLeft + 10;
        area.y = this.arenaTop + 20;
        area.width = Arkannoyed.screenWidth - (20 + this.arenaLeft * 2);
        area.height = Arkannoyed.screenHeight - 30 - area.y;
        if (area.height < 50) {
            area.height = 50;
        }
        this.brickField.setArea(area);
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Composes into bufferGraphics rather than the Graphics it is handed, choosing layers by
     * gameState. A state with no branch here, such as the splash state 9, leaves in the buffer
     * whatever runGameLoop last drew there, and that is copied again.
     */
    public final void paint(Graphics graphicsObj) {
        Graphics g = this.bufferGraphics;
        g.setClip(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
        // Play layers, back to front: frame and grid, scoreboard, brick flash, brick, paddle,
        // ball, particles, floating score, then the text overlays.
        if (Arkannoyed.gameState == 3) {
            this.drawBackground(g);
            if (Arkannoyed.screenHeight >= 160) {
                this.drawScoreBoard(g);
            }
            this.sparks.render(g);
            this.brickField.render(g);
            this.paddle.render(g);
            this.ball.render(g);
            if (this.particleCount > 0) {
                this.drawParticles(g);
            }
            this.scorePopup.render(g);
            // Running score of the current turn, at bottom left.
            Arkannoyed.fontRenderer.drawText(String.valueOf(Arkannoyed.pendingScore), 1, Arkannoyed.screenHeight - 9, g);
            // Shows what the brick would pay right now while it can still be hit. In the last tick
            // timeLeft can reach -1, which makes hitScore negative, and the value is then hidden.
            if (this.brickField.visible && !this.brickField.broken && this.hitScore >= 0) {
                Arkannoyed.fontRenderer.rightAligned = true;
                Arkannoyed.fontRenderer.drawText(String.valueOf(this.hitScore), Arkannoyed.screenWidth, this.arenaTop + 1, g);
                Arkannoyed.fontRenderer.rightAligned = false;
            }
            // A fire prompt while ball.state is 3; otherwise a warp hint at top left while a warp
            // is available.
            if (this.ball.state == 3) {
                g.drawImage(Arkannoyed.buttonImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
            } else if (this.warpReady) {
                g.drawImage(Arkannoyed.buttonImage, 1, this.arenaTop + 1, Graphics.TOP | Graphics.LEFT);
                Arkannoyed.fontRenderer.drawText(" warp", 10, this.arenaTop + 1, g);
            }
            // Blinks in the last 30 ticks because bit 1 of timeLeft is set for two ticks and clear
            // for two. It shows at 30, hides at 29 and 28, and shows again at 27 and 26.
            if (!this.brickField.broken && this.timeLeft < 31 && this.ball.state == 1 && (this.timeLeft & 2) == 2) {
                Arkannoyed.fontRenderer.centered = true;
                Arkannoyed.fontRenderer.drawText("Hurry!", Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight >> 1, g);
                Arkannoyed.fontRenderer.centered = false;
            }
            this.drawCatchEffect(g);
        }
        // Menu and player select share the title screen. In the menu, the demo is drawn behind the
        // title, or the interrupted round while Continue is offered. runGameLoop does not advance
        // that round, so it stays still.
        if (Arkannoyed.gameState == 1 || Arkannoyed.gameState == 2) {
            this.drawBackground(g);
            if (Arkannoyed.gameState == 1) {
                if (this.canContinue || this.gameReady) {
                    this.sparks.render(g);
                    this.brickField.render(g);
                    this.paddle.render(g);
                    this.ball.render(g);
                    if (this.particleCount > 0) {
                        this.drawParticles(g);
                    }
                }
            }
            g.drawImage(Arkannoyed.titleImage, this.logoX, this.logoY, Graphics.TOP | Graphics.HCENTER);
            if (Arkannoyed.gameState == 1) {
                this.drawMenu(g);
            }
            if (Arkannoyed.gameState == 2) {
                this.drawPlayerSelect(g);
            }
        }
        if (Arkannoyed.gameState == 1) {
            g.drawImage(Arkannoyed.buttonImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
        }
        if (Arkannoyed.gameState == 12) {
            this.drawBackground(g);
            this.drawCredits(g);
        }
        if (Arkannoyed.gameState == 11) {
            this.drawBackground(g);
            this.drawHelp(g);
        }
        if (Arkannoyed.gameState == 10) {
            this.drawBackground(g);
            this.drawTopScores(g);
        }
        // Turn-over screen. endTurn has already advanced currentPlayer, so "Player n Next" names
        // the one who plays next. After the last turn of a multi-player game the winner and every
        // score are listed in 10 px rows.
        if (Arkannoyed.gameState == 4) {
            this.drawBackground(g);
            if (Arkannoyed.screenHeight >= 160) {
                this.drawScoreBoard(g);
            }
            if (this.particleCount > 0) {
                this.drawParticles(g);
            }
            g.drawImage(Arkannoyed.gameOverImage, this.logoX, this.arenaTop, Graphics.TOP | Graphics.HCENTER);
            int scoreY = this.arenaTop + 26;
            Arkannoyed.fontRenderer.centered = true;
            Arkannoyed.fontRenderer.drawText("Final Score", this.centerX, scoreY, g);
            Arkannoyed.fontRenderer.drawText(String.valueOf(Arkannoyed.pendingScore), this.centerX, scoreY + 10, g);
            if (this.currentPlayer <= this.playerCount && this.playerCount > 1) {
                Arkannoyed.fontRenderer.drawText("Player " + String.valueOf(this.currentPlayer) + " Next", this.centerX, scoreY + 25, g);
            }
            if (this.currentPlayer > this.playerCount && this.playerCount > 1) {
                Arkannoyed.fontRenderer.drawText("Player " + String.valueOf(this.winnerIndex) + " Wins!", this.centerX, scoreY + 25, g);
                int p = 0;
                while (p < this.playerCount) {
                    Arkannoyed.fontRenderer.drawText("P" + String.valueOf(p + 1) + " : " + String.valueOf(this.playerScores[p]), this.centerX, scoreY + 40 + p * 10, g);
                    ++p;
                }
            }
            Arkannoyed.fontRenderer.centered = false;
        }
        if (Arkannoyed.gameState == 14) {
            this.drawBackground(g);
            Arkannoyed.fontRenderer.centered = true;
            Arkannoyed.fontRenderer.drawText("Uploading...", this.centerX, this.textY, g);
            Arkannoyed.fontRenderer.centered = false;
        }
        if (Arkannoyed.gameState == 9 && this.getHeight() > Arkannoyed.screenHeight) {
            graphicsObj.setClip(0, Arkannoyed.screenHeight - 1, this.getWidth(), this.getHeight() - Arkannoyed.screenHeight + 1);
            graphicsObj.setColor(255, 255, 255);
            graphicsObj.fillRect(0, Arkannoyed.screenHeight - 1, this.getWidth(), this.getHeight() - Arkannoyed.screenHeight + 1);
            graphicsObj.setClip(0, 0, this.getWidth(), this.getHeight());
        }
        // Every screen is composed in the off-screen buffer and copied in a single call.
        graphicsObj.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Calls update on every particle in the live range; update reports whether the particle is
     * still alive. The range empties only when none survive, so a batch's slots stay counted and
     * keep updating until its last particle ends. New spawns meanwhile go after them.
     */
    private void pruneParticles() {
        int aliveCount = 0;
        int i = 0;
        while (i < this.particleCount) {
            if (this.particles[i].update()) {
                ++aliveCount;
            }
            ++i;
        }
        if (aliveCount == 0) {
            this.particleCount = 0;
        }
    }

    // Sets up the self-playing demo shown behind the menu
    private void resetBall() {
        // Unlike startRound, the paddle's minX is randomised within the arena. nextInt() & 0xFFFF
        // is non-negative, and the remainder keeps it below screenWidth - arenaLeft - paddle width
        // before arenaLeft is added. The ball is launched at once and warp is off.
        this.paddle.initialize(Arkannoyed.batImage);
        this.paddle.show();
        this.paddle.minX = this.arenaLeft + (Arkannoyed.random.nextInt() & 0xFFFF) % (Arkannoyed.screenWidth - this.arenaLeft - this.paddle.images[1].getWidth());
        this.ball.attachTo(this.paddle.getBounds());
        this.paddleSpeed = 0;
        this.ballCaught = false;
        this.scorePopup.active = false;
        this.brickWidth = 90;
        if (Arkannoyed.screenWidth > 128) {
            this.brickField.place(this.brickWidth);
        } else {
            this.brickField.place(this.brickWidth - (this.brickWidth >> 2));
        }
        this.brickField.broken = false;
        this.warpReady = false;
        this.timeLeft = this.timeBonusStep;
        this.sparks.active = false;
        this.ball.launch();
        // gameReady makes runGameLoop advance the demo instead of calling resetBall again.
        // startRound clears it, so the demo is rebuilt the next time the menu shows without
        // Continue.
        this.gameReady = true;
    }

    /**
     * Advances one frame. State 9 counts down the splash; every other state steps the particle,
     * grid and wobble animations. Then the demo runs in state 1, the round in state 3, and the
     * idle counter in state 4. Last come the repaint and the frame pacing.
     */
    public final void runGameLoop(Thread gameThread) {
        // The splash sequence shows each image for 30 frames. It is drawn once into the buffer and
        // the reference dropped, so only the buffer holds it. When splashIndex reaches 2 the menu
        // opens.
        if (Arkannoyed.gameState == 9) {
            --Arkannoyed.splashTicks;
            if (Arkannoyed.splashTicks == 0) {
                ++Arkannoyed.splashIndex;
                if (Arkannoyed.splashIndex == 2) {
                    Arkannoyed.gameState = 1;
                    this.showExitCommand();
                } else {
                    Arkannoyed.splashTicks = 30;
                    try {
                        Arkannoyed.backgroundImage = Image.createImage(Arkannoyed.imagePaths[Arkannoyed.splashIndex]);
                    }
                    catch (Exception exception) {
                    }
                    this.bufferGraphics.setColor(0xFFFFFF);
                    this.bufferGraphics.fillRect(0, 0, Arkannoyed.screenWidth, Arkannoyed.screenHeight);
                    this.bufferGraphics.drawImage(Arkannoyed.backgroundImage, Arkannoyed.screenWidth >> 1, Arkannoyed.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    Arkannoyed.backgroundImage = null;
                }
            }
        } else {
            if (this.particleCount > 0) {
                this.pruneParticles();
            }
            this.advanceStripes();
            this.advanceWobble();
        }
        if (Arkannoyed.gameState == 1) {
            this.animateHighlight();
            // The demo moves only once it is set up and no interrupted round is waiting. While
            // canContinue is set nothing moves, so the waiting round stays untouched.
            if (!this.gameReady || this.canContinue) {
                if (!this.gameReady && !this.canContinue) {
                    this.resetBall();
                }
            } else {
                this.sparks.advance();
                // In the demo the paddle simply tracks the ball
                this.paddle.x = this.ball.x - (this.paddle.getBounds().width >> 1);
                if (this.paddle.x < this.arenaLeft) {
                    this.paddle.x = this.arenaLeft;
                }
                if (this.paddle.x > Arkannoyed.screenWidth - this.arenaLeft - this.paddle.images[1].getWidth()) {
                    this.paddle.x = Arkannoyed.screenWidth - this.arenaLeft - this.paddle.images[1].getWidth();
                }
                boolean hitWall = this.ball.touchedWall();
                if (hitWall) {
                    this.burstSmall();
                }
                // Demo brick hits give the same effects and a new brick but score nothing.
                HitResult hitResult = this.brickField.checkCollision(this.ball.getBounds(), this.ball.getPreviousBounds());
                if (hitResult.hit) {
                    int i = 0;
                    while (i < 5) {
                        this.spawnParticle(this.ball.x, this.ball.y, this.brickField.colors[this.brickField.colorIndex]);
                        ++i;
                    }
                    this.sparks.startFlash(this.brickField.rect, this.brickField.colors[this.brickField.colorIndex]);
                    this.brickField.visible = false;
                    this.ball.bounceOff(hitResult.hitSide);
                    if (Arkannoyed.screenWidth > 128) {
                        this.brickField.place(this.brickWidth);
                    } else {
                        this.brickField.place(this.brickWidth - (this.brickWidth >> 2));
                    }
                }
                if (this.collider.intersects(this.paddle.getBounds(), this.ball.getBounds())) {
                    this.burstSmall();
                    this.ball.bounceFrom(this.paddle.getBounds());
                    if (this.brickField.broken) {
                        // In the demo the width bottoms out at 30, not the 10 used in play.
                        this.brickWidth -= 4;
                        if (this.brickWidth < 30) {
                            this.brickWidth = 30;
                        }
                        this.brickField.broken = false;
                        this.timeLeft += this.timeBonusStep;
                    }
                }
            }
        }
        // Order matters within a round tick: timer, effects, paddle, walls and lock, brick, paddle
        // bounce, and the lost-ball check last. A brick hit in the same tick is therefore scored
        // before the turn can end.
        if (Arkannoyed.gameState == 3) {
            // The clock runs only while ball.state is not 3 and an unbroken brick is visible. Once
            // timeLeft passes below zero the turn ends with a large burst.
            if (this.timeLeft >= 0) {
                if (this.ball.state != 3 && this.brickField.visible && !this.brickField.broken) {
                    --this.timeLeft;
                }
            } else {
                this.burstLarge();
                this.endTurn();
            }
            this.scorePopup.advance();
            this.sparks.advance();
            // A held direction changes paddleSpeed by 3 per tick, and once speed is at or past ±10
            // it is set to ±10. Holding both keys applies both steps, which cancel while neither
            // limit is reached.
            if (this.movingLeft) {
                if (this.paddleSpeed > -10) {
                    this.paddleSpeed -= 3;
                } else {
                    this.paddleSpeed = -10;
                }
            }
            if (this.movingRight) {
                if (this.paddleSpeed < 10) {
                    this.paddleSpeed += 3;
                } else {
                    this.paddleSpeed = 10;
                }
            }
            // With no key held, speed eases back by 3 per tick without passing zero, for example
            // 7, 4, 1, 0.
            if (!this.movingLeft && !this.movingRight) {
                if (this.paddleSpeed < 0) {
                    this.paddleSpeed += 3;
                    if (this.paddleSpeed > 0) {
                        this.paddleSpeed = 0;
                    }
                } else {
                    this.paddleSpeed -= 3;
                    if (this.paddleSpeed < 0) {
                        this.paddleSpeed = 0;
                    }
                }
            }
            // When moveBy reports false, the speed is zeroed so the next move starts from rest.
            if (!this.paddle.moveBy(this.paddleSpeed)) {
                this.paddleSpeed = 0;
            }
            // followPaddle gets the paddle's bounds after this tick's move.
            this.ball.followPaddle(this.paddle.getBounds());
            boolean hitWall = this.ball.touchedWall();
            if (hitWall) {
                this.burstSmall();
            }
            // Hitting the lock in the middle of the top wall banks the ball as an extra life
            if (!this.ballCaught && hitWall && this.ball.hitTop && Math.abs(this.ball.x + 3 - (Arkannoyed.screenWidth >> 1)) < 8) {
                // Example on a 176 px screen: |ball.x + 3 - 88| < 8 holds for ball.x from 78 to
                // 92.
                this.saveBall();
            }
            HitResult hitResult = this.brickField.checkCollision(this.ball.getBounds(), this.ball.getPreviousBounds());
            // Points for hitting the brick now are timeLeft times (91 - brickWidth). At the
            // starting width 90 the multiplier is 1, so 50 ticks left scores 50. At the in-play
            // floor of 10 it is 81, so the same 50 ticks score 4050.
            this.hitScore = this.timeLeft * (91 - this.brickWidth);
            if (hitResult.hit) {
                int i = 0;
                while (i < 5) {
                    this.spawnParticle(this.ball.x, this.ball.y, this.brickField.colors[this.brickField.colorIndex]);
                    ++i;
                }
                this.sparks.startFlash(this.brickField.rect, this.brickField.colors[this.brickField.colorIndex]);
                this.brickField.visible = false;
                this.ball.bounceOff(hitResult.hitSide);
                // The pay goes into the turn total and straight into the player's slot, so the
                // scoreboard is current mid-turn.
                Arkannoyed.pendingScore += this.hitScore;
                this.playerScores[this.currentPlayer - 1] = Arkannoyed.pendingScore;
                this.scorePopup.start(this.ball.x, this.ball.y, 0, -3, 10, this.hitScore, Arkannoyed.fontRenderer);
                if (Arkannoyed.screenWidth > 128) {
                    this.brickField.place(this.brickWidth);
                } else {
                    this.brickField.place(this.brickWidth - (this.brickWidth >> 2));
                }
            }
            if (this.collider.intersects(this.paddle.getBounds(), this.ball.getBounds())) {
                this.burstSmall();
                this.ball.bounceFrom(this.paddle.getBounds());
                // When brickField.broken is set, the next paddle contact lowers brickWidth by
                // 4 (floor 10), clears the flag and adds timeBonusStep ticks. Each such return
                // therefore raises the hit multiplier by 4.
                if (this.brickField.broken) {
                    this.brickWidth -= 4;
                    if (this.brickWidth < 10) {
                        this.brickWidth = 10;
                    }
                    this.brickField.broken = false;
                    this.timeLeft += this.timeBonusStep;
                }
            }
            // A lost ball (state 0) is forgiven once if a ball is banked and time remains;
            // restoreBall puts the banked one back in play. Otherwise the turn ends.
            if (this.ball.state == 0) {
                if (this.timeLeft > 0 && this.ballCaught) {
                    this.restoreBall();
                } else {
                    this.endTurn();
                }
            }
        }
        if (Arkannoyed.gameState == 4) {
            // idleTicks gates fire on the turn-over screen; keyPressed waits for 30.
            ++this.idleTicks;
        }
        this.repaint();
        this.currentTime = System.currentTimeMillis();
        // nextFrameTime was set 75 ms after the previous sleep ended, so this waits 65 ms minus
        // the time spent since then, with a 10 ms floor. Example: 20 ms of work gives a 45 ms
        // sleep. On the first call nextFrameTime is 0, so the floor applies.
        long waitMs = this.nextFrameTime - this.currentTime - 10L;
        if (waitMs < 10L) {
            waitMs = 10L;
        }
        try {
            Thread.sleep(waitMs);
        }
        catch (Exception exception) {
        }
        this.nextFrameTime = System.currentTimeMillis() + 75L;
        Thread.yield();
        // serviceRepaints makes the repaint requested above finish before this method returns.
        this.serviceRepaints();
    }

    /**
     * Banks the ball that hit the lock. Its position and speeds go into savedBall with vertical
     * velocity forced to 1, and a new ball is placed on the paddle. A warp becomes available
     * again. Clearing brickField.broken drops the width cut and time bonus the next paddle contact
     * would have given.
     */
    private void saveBall() {
        this.ballCaught = true;
        this.savedBall.x = this.ball.x;
        this.savedBall.y = this.ball.y;
        this.savedBall.speedX = this.ball.speedX;
        this.savedBall.speedY = this.ball.speedY;
        this.savedBall.velocityX = this.ball.velocityX;
        this.savedBall.velocityY = 1;
        this.ball.attachTo(this.paddle.getBounds());
        this.warpReady = true;
        if (this.brickField.broken) {
            this.brickField.broken = false;
        }
    }

    /**
     * Puts the banked ball back where and how it was saved, with velocityY 1. prevX and prevY are
     * set to the restored spot so the previous position is not where the lost ball was. The trail
     * is cleared too. ballCaught goes false, which reopens the lock for one more catch, and a warp
     * is granted.
     */
    private void restoreBall() {
        this.ballCaught = false;
        this.ball.x = this.savedBall.x;
        this.ball.y = this.savedBall.y;
        this.ball.speedX = this.savedBall.speedX;
        this.ball.speedY = this.savedBall.speedY;
        this.ball.velocityY = 1;
        this.ball.velocityX = this.savedBall.velocityX;
        this.ball.state = 1;
        this.ball.prevX = this.ball.x;
        this.ball.prevY = this.ball.y;
        this.warpReady = true;
        this.ball.resetTrail();
    }

    /**
     * Called whenever the menu becomes current; the Exit command replaces Back or Pause.
     */
    public final void showExitCommand() {
        this.clearCommands();
        this.addCommand(exitCommand);
    }

    /**
     * Player select shows Back; the digit keys in keyPressed then start the game.
     */
    private void openPlayerSelect() {
        Arkannoyed.gameState = 2;
        this.showBackCommand();
    }

    private void openTopScores() {
        this.helpPage = 0;
        Arkannoyed.gameState = 10;
        this.showBackCommand();
    }

    /**
     * Reacts only to state 16, set by hideNotify. It returns to the menu with Continue selected,
     * and the highlight restarts from width 2.
     */
    public final void showNotify() {
        if (Arkannoyed.gameState == 16) {
            Arkannoyed.gameState = 1;
            this.canContinue = true;
            this.selectedItem = -1;
            this.updateMenuHighlight();
        }
    }

    private void showBackCommand() {
        this.clearCommands();
        this.addCommand(backCommand);
    }

    private void showPauseCommand() {
        this.clearCommands();
        this.addCommand(pauseCommand);
    }

    // When the pool is full a random particle is recycled
    private void spawnParticle(int x, int y, int color) {
        if (this.particleCount < 240) {
            this.particles[this.particleCount].spawn(x, y, color);
            ++this.particleCount;
        } else {
            // nextInt() & 0xFF gives 0..255, so % 240 gives 0..239, and indices 0..15 come up
            // twice as often as the rest.
            int idx = (Arkannoyed.random.nextInt() & 0xFF) % 240;
            this.particles[idx].spawn(x, y, color);
        }
    }

    /**
     * Starts a turn for currentPlayer. It sets the turn score to 0, the paddle limit to arenaLeft,
     * the ball on the paddle, and the brick back to full width. It also gives a fresh timer of
     * timeBonusStep ticks and a warp, then enters state 3. Both a new competition and each
     * following player's turn come through here.
     */
    private void startRound() {
        this.showPauseCommand();
        Arkannoyed.pendingScore = 0;
        this.paddle.minX = this.arenaLeft;
        this.paddle.initialize(Arkannoyed.batImage);
        this.paddle.show();
        this.ball.attachTo(this.paddle.getBounds());
        this.paddleSpeed = 0;
        this.ballCaught = false;
        this.scorePopup.active = false;
        this.brickWidth = 90;
        // Narrow screens get bricks a quarter narrower: 90 - (90 >> 2) = 68.
        if (Arkannoyed.screenWidth > 128) {
            this.brickField.place(this.brickWidth);
        } else {
            this.brickField.place(this.brickWidth - (this.brickWidth >> 2));
        }
        this.brickField.broken = false;
        this.warpReady = true;
        this.timeLeft = this.timeBonusStep;
        this.sparks.active = false;
        Arkannoyed.gameState = 3;
        this.gameReady = false;
    }

    /**
     * Restarts the bar at width 2 so it grows to the new target. endTurn and showNotify call it
     * after setting selectedItem directly.
     */
    public final void updateMenuHighlight() {
        this.highlightWidth = 2;
        if (this.selectedItem >= 0) {
            this.targetHighlightWidth = this.menuWidths[this.selectedItem] + 4;
        }
        if (this.selectedItem == -1) {
            this.targetHighlightWidth = 68;
        }
    }

    /**
     * Derives each bar width from an average character width. "Start Game" has 10 characters, so
     * at 5 px it gets 56 and a highlight target of 60. Only the five item entries are written.
     */
    public final void updateMenuWidths(int avgCharWidth) {
        int i = 0;
        while (i < this.menuItems.length) {
            this.menuWidths[i] = avgCharWidth * this.menuItems[i].length() + 6;
            ++i;
        }
    }

    /**
     * Wraps at the table length of 16, so drawCatchEffect's wave repeats every 16 ticks.
     */
    private void advanceWobble() {
        ++this.wobbleIndex;
        this.wobbleIndex %= this.wobbleOffsets.length;
    }

    /**
     * The two indices wrap at different lengths, 36 and 20, so the horizontal and vertical waves
     * drift against each other.
     */
    private void advanceStripes() {
        ++this.scrollX;
        this.scrollX %= this.stripeOffsetsX.length;
        ++this.scrollY;
        this.scrollY %= this.stripeOffsetsY.length;
    }

    // Moves the ball to a random spot in the upper half of the brick area
    private void warpBall() {
        // Example with a 136 x 118 brick area, arenaLeft 10 and arenaTop 40: x lands in 10..140
        // and y in 50..108. The horizontal direction flips and velocityY becomes -1. warpReady
        // goes false, so the warp is spent until startRound, saveBall or restoreBall grants
        // another.
        if (this.warpReady) {
            int targetX = (Arkannoyed.random.nextInt() & 0xFFFF) % (this.brickField.bounds.width - 5);
            int targetY = (Arkannoyed.random.nextInt() & 0xFFFF) % (this.brickField.bounds.height >> 1);
            targetX += this.arenaLeft;
            targetY += 10 + this.arenaTop;
            this.burstLarge();
            this.ball.x = targetX;
            this.ball.y = targetY;
            this.ball.velocityX = - this.ball.velocityX;
            this.ball.velocityY = -1;
            this.warpReady = false;
            this.ball.resetTrail();
        }
    }

    /**
     * Twenty particles at the ball in random 24-bit colours; used on a warp and when time runs
     * out.
     */
    private void burstLarge() {
        int i =0;
        while(i< 20){
            this.spawnParticle(this.ball.x, ball.y, Arkannoyed.random.nextInt()&0xffffff);
            ++i;
        }
    }

    /**
     * Six particles at the ball in random colours; used on wall and paddle bounces.
     */
    private void burstSmall() {
       int i = 0;
       while(i<6){
            this.spawnParticle(this.ball.x, this.ball.y, Arkannoyed.random.nextInt()&0xffffff);
            ++i;
       }
    }
    /**
     * All three are of type EXIT. Only one of them is attached at a time, since each show method
     * clears the others first.
     */
    public static Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public static Command backCommand = new Command("Back", Command.EXIT, 1);
    public static Command pauseCommand = new Command("Pause", Command.EXIT, 1);
    /**
     * Off-screen canvas-sized image; paint copies it to the screen in one drawImage.
     */
    public Image buffer;
    public Graphics bufferGraphics;
    /**
     * Time the next frame's sleep should end by; set at the end of runGameLoop.
     */
    public long nextFrameTime;
    public long currentTime;
    public Paddle paddle;
    /**
     * True once resetBall has set up the menu demo; startRound clears it.
     */
    public boolean gameReady;
    public Ball ball;
    public int logoX;
    public int logoY;
    /**
     * centerX is half the canvas width and the horizontal anchor for all centred text.
     */
    public int centerX;
    /**
     * Shared vertical text anchor. drawHelp and drawTopScores shift it temporarily and restore it.
     */
    public int textY;
    public String[] menuItems;
    public int[] menuWidths;
    public int[] menuSlots;
    public int[] menuOffsets;
    public int menuTop;
    public String continueLabel;
    /**
     * -1 means Continue, allowed only while canContinue is set; 0..4 index menuItems.
     */
    public int selectedItem;
    /**
     * Set when hideNotify interrupted a round; endTurn clears it after the last turn.
     */
    public boolean canContinue;
    public PopupEffect scorePopup;
    public int arenaTop;
    public int arenaLeft;
    /**
     * Pixels per tick passed to paddle.moveBy, within about ±12.
     */
    public int paddleSpeed;
    public CollisionDetector collider;
    /**
     * Holds the banked ball's position and speeds between saveBall and restoreBall.
     */
    public Ball savedBall;
    public boolean ballCaught;
    public boolean warpReady;
    /**
     * Brick width before the narrow-screen cut. It falls by 4 each time a broken brick is followed
     * by a paddle contact, to 10 in play and 30 in the demo, raising the hit multiplier.
     */
    public int brickWidth;
    public int timeBonusStep;
    /**
     * Countdown in ticks for the current brick; a hit pays timeLeft times (91 - brickWidth).
     */
    public int timeLeft;
    public int hitScore;
    public int playerCount;
    /**
     * 1-based, and greater than playerCount once every player has had a turn.
     */
    public int currentPlayer;
    public int[] playerScores;
    /**
     * 1-based number of the winning player, set by endTurn and findWinner.
     */
    public int winnerIndex;
    public int winningScore;
    /**
     * Ticks spent in state 4, reset by endTurn.
     */
    public int idleTicks;
    /**
     * Current and target bar widths in px; animateHighlight moves the current one 8 px per tick
     * toward the target.
     */
    public int highlightWidth;
    public int targetHighlightWidth;
    public int helpPage;
    public Brick brickField;
    public boolean movingLeft;
    public boolean movingRight;
    public Flash sparks;
    public Particle[] particles;
    /**
     * Number of pool slots in use, counted from index 0.
     */
    public int particleCount;
    public int[] wobbleOffsets;
    public int wobbleIndex;
    public int[] stripeOffsetsX;
    public int[] stripeOffsetsY;
    public int scrollX;
    public int scrollY;
}
