/*
 * Draws a full-screen, scrollable menu: a cached title bar, an optional welcome line, an optional
 * logo, then one row per MenuItem. Keys move the selection and hand the chosen item to AppHost.
 * Rows are rendered once in normal colors into a cached image. Each paint draws that image and
 * then redraws only the selected row over it in the selection colors. selectedIndex and
 * scrollOffset are the state the move methods change and paint reads back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {

	private final MenuItem[] items;


	private final Image logoImage;

	private final Font titleFont;

	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private final int titleFontHeight;


	private final int backgroundColor;


	private final int fontColor;


	private final int selectFontColor;


	private final int selectBackgroundColor;


	private final int selectBorderColor;


	private final int titleBorderColor;


	private final int titleBackgroundColor;


	private final int titleFontColor;

	private final boolean showUser;

	private final boolean centerLogo;

	/**
	 * Index into items of the highlighted row. It stays within 0 to items.length - 1 because both
	 * move methods check the bound before stepping.
	 */
	private int selectedIndex;

	/**
	 * Vertical shift of everything below the title bar. It starts at 0, goes negative as moveDown
	 * scrolls, and moveUp clamps it back to at most 0.
	 */
	private int scrollOffset;


	/**
	 * Horizontal strip of square icons, each iconSize wide. Cell 0 is drawn in the title bar and
	 * cells 1 to 6 in rows.
	 */
	private Image iconImage; 

	private int iconSize; 


	private Image titleBarImage;

	private Image menuImage;

	/**
	 * The larger of the title font height and iconSize, plus 2 pixels above and below; a font
	 * height of 20 and icons of 16 give 24.
	 */
	private final int itemHeight;


	private final AppHost app;


	/**
	 * Returns null instead of throwing, so logo and icon are optional and their uses check for
	 * null.
	 */
	private static Image loadImage(String filename) {
		try {
			return Image.createImage(filename);
		} catch (Exception e) {
			return null;
		}
	}

	public MenuCanvas(AppHost app, MenuItem[] items) {
		MIDlet midlet = app.getMidlet();

		this.app = app;
		this.items = items;
		
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		titleFontHeight = titleFont.getHeight();

		// Each color comes from a named application property, passed with a fallback value to
		// AppHost.parseInt.
		titleBackgroundColor = AppHost.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);	
		titleBorderColor = AppHost.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 0x3B3B3B);
		titleFontColor = AppHost.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 0xFF9905);
	
		backgroundColor = AppHost.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0x000000);
	
		fontColor = AppHost.parseInt(midlet.getAppProperty("MenuFontColor"), 0x499BD5);
	
		selectFontColor = AppHost.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 0x499BD5);
	
		selectBackgroundColor = AppHost.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0E283A);
	
		selectBorderColor = AppHost.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);
		
		showUser = AppHost.getBooleanProperty(midlet.getAppProperty("MenuShowUser"), true);
		centerLogo = AppHost.getBooleanProperty(midlet.getAppProperty("MenuCenterLogo"), true);
		logoImage = loadImage("/hovr/hovr.png");

		iconImage = loadImage("/hovr/icon.png");
		if (iconImage != null) {
			// Stays 0 without an icon strip, so row and title bar heights then depend on the font
			// alone.
			iconSize = iconImage.getHeight();
		}
		itemHeight = (titleFontHeight > iconSize ? titleFontHeight : iconSize) + 2 + 2;

		setTitle(i.gameMenuTitle);		
		setFullScreenMode(true);
	}
	
	/**
	 * Clips to one iconSize square at x,y and shifts the strip left by index cells so only that
	 * cell shows, then restores the caller's clip. With iconSize 16, index 3 draws the strip at x
	 * - 48.
	 */
	private void drawIcon(Graphics graphics, int index, int x, int y) {
		if (iconImage != null) {
			int oldClipX = graphics.getClipX();
			int oldClipY = graphics.getClipY();
			int oldClipWidth = graphics.getClipWidth();
			int oldClipHeight = graphics.getClipHeight();
			
			graphics.setClip(x, y, iconSize, iconSize);
			graphics.drawImage(iconImage, x - (index * iconSize), y, 
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
	}
	
	/**
	 * Draws every row in the unselected colors into one offscreen image, reused until the canvas
	 * width changes.
	 */
	private Image getMenuImage() {
		final int width = getWidth();
		
		if (menuImage == null || menuImage.getWidth() != width) {
			Graphics graphics;

			menuImage = Image.createImage(width, items.length * itemHeight);
			graphics = menuImage.getGraphics();
			graphics.setFont(titleFont);
			for (int i = 0; i < items.length; i++) {
				drawItem(items[i], graphics, width, i, 0, backgroundColor, backgroundColor, fontColor);
			}
		}
		return menuImage;
	}

	/**
	 * Paints one row at yOffset + index * itemHeight. The caller must set the font first, since
	 * this method sets only colors.
	 */
	private void drawItem(MenuItem item, Graphics graphics, final int width, int index, 
			int yOffset, int backgroundColor, int borderColor, int fontColor)
	{			
		String command = item.getCommandId();
		int iconIndex;
		int y = yOffset + index * itemHeight;

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, y, width, itemHeight);
		graphics.setColor(borderColor);
		graphics.drawRect(0, y, width, itemHeight);
		// Picks the icon cell from the command id; unknown ids use cell 3.
		if ("cmd:start".equals(command)) {
			iconIndex = 1;
		} else if ("cmd:login".equals(command)) {
			iconIndex = 2;
		} else if ("cmd:exit".equals(command)) {
			iconIndex = 6; 
		} else if ("cmd:help".equals(command)) {
			iconIndex = 4;
		} else if ("cmd:community".equals(command)) {
			iconIndex = 5;
		} else {
			iconIndex = 3; //default 
		}
		
		drawIcon(graphics, iconIndex, 1 + 4, y + ((itemHeight - iconSize) / 2));
		graphics.setColor(fontColor);
		graphics.drawString(item.getLabel(), 10 + iconSize, y + ((itemHeight - titleFont.getHeight()) / 2), 
			Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns null when the canvas has no title, so paint and fitsOnScreen add no bar height;
	 * otherwise caches the rendered bar for the current width.
	 */
	private Image getTitleBar() {
		final String title = getTitle();

		if (title == null) {
			return null;
		}
		final int width = getWidth();
		if (titleBarImage == null || titleBarImage.getWidth() != width) {
			// The larger of iconSize and the font height, plus 3 pixels above and below; the
			// border line runs along the last pixel row.
			final int height = (iconSize > titleFont.getHeight() ? iconSize : titleFont.getHeight()) + 3 + 3;
			Graphics graphics;

			titleBarImage = Image.createImage(width, height);
			graphics = titleBarImage.getGraphics();
			graphics.setColor(titleBackgroundColor);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(titleBorderColor);
			graphics.drawLine(0, height - 1, width, height - 1);
			drawIcon(graphics, 0, 1 + 3 , 1 + 2);
			graphics.setFont(titleFont);
			graphics.setColor(titleFontColor);
			graphics.drawString(title, 1 + 7 + iconSize, (height - titleFont.getHeight()) / 2, 
				Graphics.TOP | Graphics.LEFT);
		}
		return titleBarImage;
	}
	
	/**
	 * Lays out from y = 0 downward: title bar, then the user line, logo and rows under the scroll
	 * shift, each advancing y by its height.
	 */
	protected final void paint(Graphics graphics) {	
		final int width = getWidth();
		Image titleBar = null;
		int y = 0;

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		titleBar = getTitleBar();

		if (titleBar != null) {
			graphics.drawImage(titleBar, 0, 0, Graphics.TOP | Graphics.LEFT);
			y += titleBar.getHeight();
			// Keeps scrolled content from drawing over the title bar.
			graphics.setClip(0, titleBar.getHeight(), width, getHeight() - titleBar.getHeight());
		}

		// Moves all later drawing by scrollOffset, which is zero or negative, so scrolling pushes
		// rows upward.
		graphics.translate(0, scrollOffset);
		
		if (showUser) {
			String[] login;			
			String user = null;		
			
			// A name is shown only when stored user info has exactly three entries; the first
			// entry is the name.
			if ((login = Storage.readUserInfo()) != null && login.length == 3) {
				user = login[0];
			}
			
			graphics.setColor(fontColor);
			graphics.setFont(smallFont);
			final String text = user != null ? "Welcome " + user : "Unregistered";
			graphics.drawString(text, width - smallFont.stringWidth(text) - 5, y, 
				Graphics.TOP | Graphics.LEFT);
			y += smallFont.getHeight();
		}
		
		if (logoImage != null) {		
			graphics.drawImage(logoImage, centerLogo ? (width - logoImage.getWidth()) / 2 : 5, y, 
				Graphics.TOP | Graphics.LEFT);
			y += logoImage.getHeight();
		}
		
		final Image image = getMenuImage();
		if (image != null) {
			graphics.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
			
			graphics.setFont(titleFont); //the user line may have left smallFont set
			// Redraws the selected row at its cached position in the selection colors.
			drawItem(items[selectedIndex], graphics, width, selectedIndex, y, 
				selectBackgroundColor, selectBorderColor, selectFontColor);
		}
	}


	/**
	 * Game actions are tried first. Only keys mapping to none of UP, DOWN, LEFT, RIGHT or FIRE
	 * fall through to numeric keys 2, 8 and 5.
	 */
	protected final void keyPressed(final int keyCode) {
		switch (getGameAction(keyCode)) {
			case UP:
			case LEFT:
				moveUp();
				return;
			case DOWN:
			case RIGHT:
				moveDown();
				return;
			case FIRE:
				select();
				return;
		}
		
		switch (keyCode) {
			case Canvas.KEY_NUM5:
				select();
				break;
			case Canvas.KEY_NUM2:
				moveUp();
				break;
			case Canvas.KEY_NUM8:
				moveDown();
				break;
		}
		
	}
	
	private final void select() {
		final MenuItem item = items[selectedIndex];

		if (items != null) {
			app.launchItem(item);
		}
	}

	/**
	 * At the last row this does nothing. If the next row is fully on screen, the highlight steps
	 * down; otherwise the content scrolls up one row and the selection stays, so repeated presses
	 * scroll until that row fits.
	 */
	private final void moveDown() {
		if (selectedIndex + 1 < items.length) {
			if (fitsOnScreen(selectedIndex + 1)) {
				++selectedIndex;
			} else {
				scrollOffset -= itemHeight;
			}
			repaint();
		}
	}

	
	/**
	 * Steps the highlight up when the previous row fits and otherwise scrolls down one row. At the
	 * first row it only scrolls back toward the top. scrollOffset is clamped to at most 0.
	 */
	private final void moveUp() {
		if (selectedIndex - 1 >= 0) {
			if (fitsOnScreen(selectedIndex - 1)) {
				--selectedIndex;
			} else {
				scrollOffset += itemHeight;
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
			}
		} else {
			scrollOffset += itemHeight;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
		}
		repaint();
	}
	
	private boolean fitsOnScreen(int index) {
		
		// Rebuilds the row's screen position from the title bar, the user line when it is shown,
		// the logo and the row index.
		int offset = scrollOffset + (showUser ? smallFont.getHeight() : 0);
		Image titleBar = getTitleBar();
		
		if (titleBar != null) {
			offset += titleBar.getHeight();
		}
		
		if (logoImage != null) {
			offset += logoImage.getHeight();
		}
		offset += index * itemHeight;
		
		// A row fits when it starts at least one itemHeight from the top and leaves two row
		// heights below it. With itemHeight 24 and screen height 320, offsets 24 to 272 fit.
		if (offset < itemHeight) {
			//item is scrolled off top of screen
			return false;
		} else if (offset + (itemHeight << 1) > getHeight()) {
			//item is scrolled off bottom of screen
			return false;
		}
		return true;
	}

	/**
	 * Reapplies full-screen mode each time the canvas is shown.
	 */
	protected final void showNotify() {
		setFullScreenMode(true);
	}

}
