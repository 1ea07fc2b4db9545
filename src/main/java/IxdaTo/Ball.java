/*
 * Moves one ball under gravity, keeping positions and speeds in fixed point (pixels times scale),
 * and bounces it off the screen edges and off slot bounds from GameWorld. update runs once per
 * tick and paint runs each frame. When Shooter.onTouch reports an arrow hit, the ball shrinks
 * through sizes 0 to 3. A hit splits the ball by launching a spare Ball from
 * GameWorld.acquireBall, and a hit on the smallest size pops it into state 4. State -1 marks a
 * ball that is free for reuse.
 */
package IxdaTo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {

	private Image ballImage;
	private int posX;
	private int posY;
	private int state = -1;
	private int velX;
	private int velY;
	private int gravity = GameCanvas.SCREEN_WIDTH / 4;
	private int scale = 100;
	private int pauseTicks = 0;
	private int[] speeds = { 0, 0, 0, 0 };
	private GameWorld game;
	private Shooter shooter;
	private static int sizes[] = { 6*2, 4*2, 3*2, 2*2, 3*2 };
	private static int offsets[][] = { { 0, 0 }, { 24, 0 }, { 40, 12 },
			{ 24, 16 }, { 40, 0 } };

	public Ball(Image image, GameWorld world, Shooter shooter) {
		ballImage = image;
		game = world;
		this.shooter = shooter;
		// Each entry is isqrt(2 * gravity * h * scale), the upward speed that gravity brings to
		// rest after h pixels, so each size rebounds from the floor to its own fixed height.
		speeds[0] = isqrt((GameCanvas.SCREEN_WIDTH - 30) * 2 * gravity * scale);
		speeds[1] = isqrt((GameCanvas.SCREEN_WIDTH / 2 + 10) * 2 * gravity
				* scale);
		speeds[2] = isqrt((GameCanvas.SCREEN_WIDTH / 2 - 10) * 2 * gravity
				* scale);
		speeds[3] = isqrt(80 * gravity * scale);
		velX = GameCanvas.SCREEN_WIDTH * gravity * scale / (speeds[0] * 2);
	}

	void launch(int x, int y, int vx, int vy, int s) {
		posX = x;
		posY = y;
		velX = vx;
		velY = vy;
		state = s;
	}

	boolean isIdle() {
		return state < 0;
	}

	void update() {
		if (state < 0)
			return;
		if (state > 3) {
			if (pauseTicks > 0) {
				pauseTicks--;
				return;
			} else {
				state = -1;
				return;
			}
		}
		posX += velX;
		posY += velY;
		velY += gravity;
		int size = sizes[state];
		bounceFromLeft(size * scale, true);
		bounceFromRight((GameCanvas.SCREEN_WIDTH - size) * scale, true);
		bounceFromTop((GameCanvas.SCREEN_HEIGHT - size) * scale, true);
		bounceFromBottom(size * scale, true);
		// Slot bounds come from GameWorld in pixels and are scaled up. With wall false, a bounce
		// happens only while the ball is still on the near side of the bound, and any bound below
		// 0 is skipped.
		bounceFromBottom(game.findSlotBelow(posX / scale, posY / scale,
		size / 2)
				* scale, false);
		bounceFromTop(game.findSlotAbove(posX / scale, posY / scale,
		size / 2)
				* scale, false);
		bounceFromLeft(game.findSlotRight(posX / scale, posY / scale, 0) * scale, false);
		bounceFromRight(game.findSlotLeft(posX / scale, posY / scale, 0) * scale, false);
		checkCatch();
	}

	private void checkCatch() {
		if (state > 3)
			return;
		if (!shooter.onTouch(posX / scale, posY / scale, sizes[state] - 1, sizes[state] - 1))
			return;
		// A hit moves the ball to the next smaller size. Past 3 it pops for 10 points and waits 3
		// ticks in state 4 before going idle.
		state++;
		if (state > 3) {
			pauseTicks = 3;
			game.addScore(10);
		} else {
			Ball b = game.acquireBall();
			// With no spare ball the split cannot happen, so this ball pops as if it were the
			// smallest.
			if (b == null) {
				state = 4;
				pauseTicks = 3;
				game.addScore(10);
				return;
			} else {
				game.addScore(1);
				b.launch(posX, posY, -velX, velY, state);
			}
		}
		return;
	}

	private void bounceFromLeft(int wx, boolean wall) {
		if (wx < 0 || velX > 0 || (!wall && posX < wx))
			return;
		else if (posX + velX < wx) {
			posX = wx;
			velX = -velX;
		}
	}

	private void bounceFromRight(int wx, boolean wall) {
		if (wx < 0 || velX < 0 || (!wall && posX > wx))
			return;
		if (posX + velX > wx) {
			posX = wx;
			velX = -velX;
		}
		return;
	}

	private void bounceFromTop(int wy, boolean wall) {
		if (wy < 0 || velY < 0 || (!wall && posY > wy))
			return;
		if (posY + velY > wy) {
			posY = wy;
			// A floor hit replaces the speed with the fixed one for this size before reversing it,
			// so bounce height never decays; a slot hit only reverses the speed.
			if (wall)
				velY = speeds[state];
			velY = -velY;
		}
	}

	private void bounceFromBottom(int wy, boolean wall) {
		if (wy < 0 || velY > 0 || (!wall && posY < wy))
			return;
		else if (posY + velY < wy) {
			posY = wy;
			velY = -velY;
		}
	}

	void reset(boolean hasBall) {
		velY = 0;
		if (hasBall) {
			posX = GameCanvas.SCREEN_WIDTH * scale / 2;
			posY = (GameCanvas.SCREEN_HEIGHT - GameCanvas.SCREEN_WIDTH + 30) * scale;
			state = 0;
		} else
			state = -1;
	}

	static int isqrt(int i) {
		if (i == 0)
			return 0;
		if (i < 3)
			return 1;
		// Doubles j until j*j reaches i, then binary-searches between i1 and j and returns the
		// lower bound. For i = 10, j stays 4 and k goes 2 then 3, returning 3.
		int i1 = 0;
		int j;
		for (j = 4; j * j < i; j *= 2)
			;
		int k;
		for (k = (i1 + j) / 2; i1 + 1 < j; k = (i1 + j) / 2)
			if (k * k > i)
				j = k;
			else
				i1 = k;

		return k;
	}

	void paint(Graphics g) {
		if (state < 0)
			return;
		int r = sizes[state];
		int x = posX / scale - r;
		int y = posY / scale - r;
		// offsets pick this size's cell in the sprite sheet, and the clip hides the other cells.
		g.setClip(x, y, r * 2, r * 2);
		g.drawImage(ballImage, x - offsets[state][0], y - offsets[state][1],
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}
}
