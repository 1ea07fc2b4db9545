/*
 * Controls the player at the screen bottom. The player slides left or right with growing speed and
 * fires one vertical arrow at a time, which grows upward until it reaches the height
 * GameWorld.maxSlotYAt gives. After a ball touches the player, the sprite sinks from view. move
 * and stopMoving set the state from input, update steps it each tick through runState, and Ball
 * calls onTouch each tick to learn whether the arrow struck it.
 */
package IxdaTo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Shooter {

	private Image spriteImage;
	private Image arrowImage;
	private Image arrowTipImage;
	private int shooterWidth;
	private int shooterHeight;
	private int shotsLeft;
	private int shooterX;
	private int shooterY;
	private int state;
	private int frameCounter = 0;
	private int moveSpeed = 2;
	private int halfWidth;
	private int maxX;
	public static final int STATE_IDLE = 0;
	public static final int STATE_LEFT = 1;
	public static final int STATE_RIGHT = 2;
	public static final int STATE_SHOOT = 3;
	/**
	 * The number of sprite rows still visible while the sprite sinks after a ball touch; while it
	 * is above 0, input is ignored.
	 */
	private int cooldown = 0;
	private int aimX;
	private int arrowLength;
	private int topLimit;
	private GameWorld world;

	public Shooter(GameWorld gameworld) throws Exception {
		world = gameworld;
		spriteImage = Image.createImage("/yy.png");
		arrowImage = Image.createImage("/arrow1.png");
		arrowTipImage = Image.createImage("/arrow0.png");
		// The sprite sheet holds three equal frames side by side.
		shooterWidth = spriteImage.getWidth() / 3;
		shooterHeight = spriteImage.getHeight();
		halfWidth = shooterWidth / 2;
		maxX = GameCanvas.SCREEN_WIDTH - halfWidth;
	}

	void reset(boolean newGame) {
		state = STATE_IDLE;
		if (newGame)
			shotsLeft = 3;
		else
			shotsLeft++;
		cooldown = 0;
		arrowLength = 0;
		shooterX = GameCanvas.SCREEN_WIDTH / 2;
		shooterY = GameCanvas.SCREEN_HEIGHT - 2;
		frameCounter = 0;
	}

	// direction: 0 = left, 1 = right, 2 = shoot
	void move(int direction) {
		if (cooldown > 0)
			return;
		switch (direction) {
		case 2:
			state = STATE_SHOOT;
			break;
		case 0:
			// A move starts only from another state and away from the edge. It resets the speed to
			// 2 and takes the first step at once.
			if (state != STATE_LEFT && shooterX > halfWidth) {
				moveSpeed = 2;
				state = runState(STATE_LEFT, null);
			}
			break;
		case 1:
			if (state != STATE_RIGHT && shooterX < maxX) {
				moveSpeed = 2;
				state = runState(STATE_RIGHT, null);
			}
			break;
		}
	}

	void stopMoving() {
		if (state != STATE_SHOOT)
			state = STATE_IDLE;
	}

	boolean update(GameWorld game) {
		if (cooldown > 0) {
			cooldown--;
			// When sinking ends, update returns true if no shots are left; otherwise it uses one
			// shot and the player stands again.
			if (cooldown == 0) {
				if (shotsLeft <= 0)
					return true;
				state = STATE_IDLE;
				shotsLeft--;
			}
			return false;
		} else {
			if (frameCounter < 9)
				frameCounter++;
			else
				frameCounter = 0;
			if (arrowLength > 0) {
				// The arrow grows two segments per tick and is removed once its tip would pass
				// above topLimit.
				arrowLength += 2;
				if (shooterY - (arrowLength - 3) * arrowImage.getHeight()
						- arrowTipImage.getHeight() < topLimit)
					arrowLength = 0;
			}
			state = runState(state, game);
			return false;
		}
	}

	private int runState(int gameState, GameWorld game) {
		switch (gameState) {
		case STATE_LEFT:
			// Speed rises by one each tick (2, 3, 4 pixels) until the edge clamps the position and
			// ends the move.
			shooterX -= moveSpeed;
			if (shooterX <= halfWidth) {
				shooterX = halfWidth;
				gameState = STATE_IDLE;
			} else
				moveSpeed++;
			break;
		case STATE_RIGHT:
			shooterX += moveSpeed;
			if (shooterX >= maxX) {
				shooterX = maxX;
				gameState = STATE_IDLE;
			} else
				moveSpeed++;
			break;
		case STATE_SHOOT:
			// A shot is ignored while an arrow is in flight; a new arrow is fixed at the current
			// x.
			if (arrowLength == 0) {
				aimX = shooterX;
				arrowLength = 1;
				topLimit = game.maxSlotYAt(shooterX);
				game.playPocket();
			}
			gameState = STATE_IDLE;
			break;
		}
		return gameState;
	}

	int getShotsLeft() {
		return shotsLeft;
	}

	boolean onTouch(int ballX, int ballY, int width, int height) {
		// Overlapping the body only starts the sinking; onTouch returns true only for an arrow
		// hit.
		if (ballX > shooterX - width / 2 - shooterWidth / 2
				&& ballX < shooterX + width / 2 + shooterWidth / 2
				&& ballY > shooterY - shooterHeight - height / 2
				&& ballY < shooterY + height / 2 && cooldown == 0) {
			cooldown = shooterHeight - 1;
			world.playPocket();
		}
		if (arrowLength > 0) {
			// The ball counts as hit when it lies within width of the arrow's x and its bottom
			// reaches the arrow tip; the arrow is then used up.
			if (aimX >= ballX - width && aimX <= ballX + width) {
				if (shooterY - arrowImage.getHeight() * arrowLength
						- arrowTipImage.getHeight() > ballY + height)
					return false;
				else {
					arrowLength = 0;
					world.playBounce();
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	void paint(Graphics g) {
		int x = shooterX - shooterWidth / 2 - 1;
		if (arrowLength > 0) {
			int j = shooterY;
			for (int i = 0; i < arrowLength; i++) {
				j -= arrowImage.getHeight();
				if (j <= topLimit)
					break;
				g.drawImage(arrowImage, aimX, j, Graphics.TOP | Graphics.HCENTER);
			}
			j -= arrowTipImage.getHeight();
			if (j < topLimit)
				j = topLimit;
			g.drawImage(arrowTipImage, aimX, j, Graphics.TOP | Graphics.HCENTER);
		}
		// While sinking, the clip keeps only the bottom cooldown rows. With a height of 20, the
		// visible sprite shrinks from 19 rows to none.
		if (cooldown > 0)
			g.setClip(x, shooterY - cooldown, shooterWidth, shooterHeight);
		else
			g.setClip(x, shooterY - shooterHeight, shooterWidth, shooterHeight);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Mirrored draws flip the whole strip, so cell n appears mirrored at offset (2 - n) *
		// width. Idle swaps between cell 0 and its mirror, left uses mirrored cells 2 and 1, and
		// right uses cells 1 and 2.
		switch (state) {
		case STATE_IDLE:
		case STATE_SHOOT:
			if(frameCounter < 5)
			g.drawImage(spriteImage, x,
					shooterY - shooterHeight,
					Graphics.TOP | Graphics.LEFT);
			else
			dg.drawImage(spriteImage, x - shooterWidth - shooterWidth,
					shooterY - shooterHeight,
					Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case STATE_LEFT:
			dg.drawImage(spriteImage, x - frameCounter / 5 * shooterWidth,
					shooterY - shooterHeight,
					Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case STATE_RIGHT:
			g.drawImage(spriteImage, x - shooterWidth * (frameCounter / 5 + 1),
					shooterY - shooterHeight,
					Graphics.TOP | Graphics.LEFT);
			break;
		}
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}
}
