/*
 * Draws a pop-up list of text items over the game screen, plus corner icons cut from a strip
 * image, and turns key codes into menu actions. handleKey opens and closes the list through toggle
 * and moves the cursor with moveUp and moveDown, which wrap at both ends. While the list is open,
 * animate makes the selector arrows bounce. After each toggle, repaintMenu asks once for a
 * full-screen repaint and afterwards only for the menu rectangle, which isClipAtMenu can recognise
 * during paint. drawMenu renders either the closed corner icons or the open panel, one drawItem
 * call per row.
 */
package IxdaTo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionMenu {
	private String[] items = null;
	private Font font;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int iconSize;
	private Image tileImage;
	private Image arrowIcon;
	private Image selectorImage;
	private static final int POSITION_CENTER = 0;
	private static final int POSITION_BOTTOM_LEFT = 1;
	private static final int POSITION_BOTTOM_RIGHT = 2;
	private static final int POSITION_TOP_LEFT = 3;
	private int itemHeight;
	private int selectedIndex = 0;
	/**
	 * Pixel shifts for the selector arrows; animate steps through them one per tick and cycles
	 * back to 0.
	 */
	private int[] bounceOffsets = { 0, -1, -2, -3, -4, -3, -2, -1, 0 };
	private int bounceIndex = 0;
	private boolean open = false;
	private boolean showSideIcon;
	private boolean needsRepaint = true;
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SELECT = 1;
	public static final int ACTION_UP = 2;
	public static final int ACTION_DOWN = 3;
	public static final int ACTION_CLOSE = 4;

	void repaintMenu(Canvas c) {
		if (needsRepaint) {
			c.repaint(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			needsRepaint = false;
		} else {
			c.repaint(menuX, menuY, menuWidth, menuHeight);
		}
	}

	boolean isRepaintNeeded() {
		return needsRepaint;
	}

	public OptionMenu(String[] itemTexts, boolean showSideIcon,
			int mode, Image tileImage, Image selectionImage, Font menuFont)
			throws Exception {
		this.items = itemTexts;
		this.showSideIcon = showSideIcon;
		// iconSize is the strip's height. drawMenu shows one square cell by clipping to it and
		// shifting the strip left by a multiple of iconSize.
		arrowIcon = Image.createImage("/mmm.png");
		this.tileImage = tileImage;
		this.font = menuFont;
		iconSize = arrowIcon.getHeight();
		selectorImage = selectionImage;
		int maxItemWidth = 0;

		for (int i = 0; i < items.length; i++) {
			int curItemWidth = 0;
			if (items[i].length() > 0) {
				curItemWidth = font.stringWidth(items[i]);
			}

			if (maxItemWidth < curItemWidth) {
				maxItemWidth = curItemWidth;
			}
		}

		// Room for the widest text, plus a selector image with 4 px padding on each side of it on
		// both sides of the text, plus 2 px of frame. Text 60 wide with an 8 px selector gives 60
		// + 32 + 2 = 94.
		menuWidth = maxItemWidth
				+ (selectorImage.getWidth() + 4 + 4) * 2
				+ 2;
		itemHeight = font.getHeight() + 6;
		// The 4 extra pixels hold the frame: 3 items in a 12 px font make 3 * 18 + 4 = 58.
		menuHeight = itemHeight * items.length + 4;

		// The shifts bind after the subtraction, so the centre case computes (screen - menu) / 2.
		// Mode 4 anchors top right, and any unlisted mode leaves the menu at 0,0.
		switch (mode) {
		case POSITION_CENTER:
			menuX = GameCanvas.SCREEN_WIDTH - menuWidth >> 1;
			menuY = GameCanvas.SCREEN_HEIGHT - menuHeight >> 1;
			break;

		case POSITION_BOTTOM_LEFT:
			menuX = 0;
			menuY = GameCanvas.SCREEN_HEIGHT - menuHeight;
			break;

		case POSITION_BOTTOM_RIGHT:
			menuX = GameCanvas.SCREEN_WIDTH - menuWidth;
			menuY = GameCanvas.SCREEN_HEIGHT - menuHeight;
			break;

		case POSITION_TOP_LEFT:
			menuX = 0;
			menuY = 0;
			break;

		case 4:
			menuX = GameCanvas.SCREEN_WIDTH - menuWidth;
			menuY = 0;
		}
	}

	Image getTileImage() {
		return tileImage;
	}

	boolean isOpen() {
		return open;
	}

	/**
	 * Closing reports the chosen row counted from 1, so any result above 0 is a selection; opening
	 * reports -1.
	 */
	int toggle() {
		needsRepaint = true;
		if (open) {
			open = false;
			return selectedIndex + 1;
		} else {
			open = true;
			return -1;
		}
	}

	void moveUp() {
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = items.length - 1;
		}
	}

	void moveDown() {
		selectedIndex++;
		if (selectedIndex >= items.length) {
			selectedIndex = 0;
		}
	}

	void animate() {
		if (!open)
			return;
		if (bounceIndex + 1 < bounceOffsets.length) {
			bounceIndex++;
		} else {
			bounceIndex = 0;
		}
	}

	/**
	 * Returns -1 while the menu is open or has just opened, meaning the key was used. Returns 0
	 * when the menu is closed and the key is not handled. Returns a row number from 1 up when -10
	 * or -6 closes the menu with a choice; -7 closes it without a choice.
	 */
	int handleKey(int keyCode) {
		switch (keyCode) {
		case -10:
			if (isOpen()) {
				return toggle();
			}
			break;
		case -1:
			if(isOpen()){
				moveUp();
				return -1;
			}
			break;
		case -2:
			if (isOpen()) {
				moveDown();
				return -1;
			}
			break;
		case -6:
			return toggle();
		case -7:
			if (isOpen()) {
				toggle();
				return -1;
			}
			break;
		}
		return isOpen() ? -1 : 0;
	}

	void drawMenu(Graphics g, int stateIndex) {
		int rightX = GameCanvas.SCREEN_WIDTH - iconSize;
		int posY = GameCanvas.SCREEN_HEIGHT - iconSize;
		// While closed, the left corner shows cell 2 of the strip. The right corner shows cell 0
		// when idle or paused, cell 3 while running if showSideIcon is set, and nothing otherwise.
		if (!open) {
			g.setClip(1, posY, iconSize, iconSize);
			g.drawImage(arrowIcon, 1 - 2 * iconSize,
					posY,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(rightX, posY, iconSize, iconSize);
			switch (stateIndex) {
			case GameCanvas.STATE_IDLE:
				g.drawImage(arrowIcon, rightX - 0 * iconSize, posY,
						Graphics.LEFT | Graphics.TOP);
				break;
			case GameCanvas.STATE_RUNNING:
				if (showSideIcon) {
					g.drawImage(arrowIcon, rightX - 3 * iconSize,
							posY,
							Graphics.LEFT | Graphics.TOP);
				}
				break;
			case GameCanvas.STATE_PAUSED:
				g.drawImage(arrowIcon, rightX - 0 * iconSize, posY,
						Graphics.LEFT | Graphics.TOP);
				break;
			case GameCanvas.STATE_STARTING:
				break;
			case GameCanvas.STATE_RESUMING:
			default:
				break;
			}
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		} else {
			g.setClip(1, posY, iconSize, iconSize);
			g.drawImage(arrowIcon, 1 - 0 * iconSize, posY,
					Graphics.LEFT | Graphics.TOP);
			// While the menu is open, the right corner shows cell 1, except in STATE_IDLE.
			if (stateIndex != GameCanvas.STATE_IDLE) {
				g.setClip(rightX, posY, iconSize, iconSize);
				g.drawImage(arrowIcon, rightX - 1 * iconSize, posY,
	                    Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			g.setColor(0x3f3f3f);
			// A dark panel starting 2 px in from the menu origin, with a black outline from the
			// origin; the rows are drawn over it.
			g.fillRect(menuX + 2, menuY + 2, menuWidth - 2, menuHeight - 2);
			g.setColor(0);
			g.drawRect(menuX, menuY, menuWidth - 3, menuHeight - 3);
			// Each row moves down by itemHeight.
			int curX = menuX + 1;
			int curY = menuY + 1;
			g.setFont(font);
			for (int i = 0; i < items.length; i++) {
				drawItem(curX, curY, menuWidth - 4, itemHeight, g,
						i == selectedIndex, items[i]);
				curY += itemHeight;
			}
		}
	}

	private void drawItem(int posX, int posY, int width, int height,
			Graphics g, boolean hasCursor, String itemText) {
		g.setColor(218, 172, 154);
		g.fillRect(posX, posY, width, height);
		int iTileImageWidth = tileImage.getWidth();
		// Tiles fill the row in whole images, with the leftover split evenly at both ends. A width
		// of 90 and a tile of 16 give 5 tiles starting 5 px in.
		int numTiles = width / iTileImageWidth;
		int curX = (width - numTiles * iTileImageWidth >> 1) + posX;
		int curY = posY + (height >> 1);
		for (int i = 0; i < numTiles; i++) {
			g.drawImage(tileImage, curX, curY, Graphics.VCENTER
					| Graphics.LEFT);
			curX += iTileImageWidth;
		}

		int itemTextWidth = 0;
		if (itemText.length() > 0) {
			itemTextWidth = font.stringWidth(itemText);
		}

		int itemTextX = posX + (width - itemTextWidth >> 1);
		int itemTextY = posY + (height - font.getHeight() >> 1);
		// Rows without the cursor get a bevel, with light top and left edges and dark bottom and
		// right edges.
		if (!hasCursor) {
			g.setColor(255, 230, 230);
			g.drawLine(posX, posY + 1, posX, (posY + height) - 2);
			g.drawLine(posX + 1, posY, (posX + width) - 2, posY);
			g.setColor(120, 90, 90);
			g.drawLine(posX + 1, (posY + height) - 1,
					(posX + width) - 2, (posY + height) - 1);
			g.drawLine((posX + width) - 1, posY + 1,
					(posX + width) - 1, (posY + height) - 2);
		} else {
			// The two selector images sit 3 px from the text, the right one mirrored. As
			// bounceOffsets goes from 0 to -4, both images move outward together.
			g.drawImage(selectorImage, itemTextX - 3 + bounceOffsets[bounceIndex],
					posY + (height >> 1),
					Graphics.VCENTER | Graphics.RIGHT);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(selectorImage, itemTextX + itemTextWidth + 3 - bounceOffsets[bounceIndex],
					posY + (height >> 1),
					Graphics.VCENTER | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
		// A white copy is drawn 1 px down-right first, then the text itself in red for the cursor
		// row or black otherwise.
		g.setColor(0xffffff);
		g.drawString(itemText, itemTextX + 1, itemTextY + 1,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(hasCursor ? 0xbf0000 : 0);
		g.drawString(itemText, itemTextX, itemTextY,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * True when the clip starts at the menu origin, as it does when only the menu rectangle is
	 * repainted.
	 */
	boolean isClipAtMenu(Graphics g) {
		int curX = g.getClipX();
		int curY = g.getClipY();
		return curX == menuX && curY == menuY;
	}
}
