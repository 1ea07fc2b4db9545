/*
 * Checks the game's rules directly on GameWorld, Shooter, Ball, TextItem and OptionMenu, stepping
 * frames by hand: bounces, splitting and popping hearts, one arrow at a time, lives and cooldown,
 * slots from level three, text alignment and the option menu's keys. The emulator only has to be
 * running; each test gets a fresh world on level 1.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's rules, on a GameWorld of its own (the emulator loads its images).
 */
public class RulesTest {
    private static MainCanvas canvas;
    private GameWorld world;
    private Shooter cat;
    private Ball[] hearts;

    @BeforeClass
    public static void startEmulator() throws Exception {
        canvas = Emulator.start();
    }

    @Before
    public void newWorld() throws Exception {
        world = new GameWorld();
        world.startLevel(true);
        cat = (Shooter) Emulator.field(world, "shooter");
        hearts = (Ball[]) Emulator.field(world, "balls");
    }

    /** Fires from the cat's place and lets the arrow grow to 19 segments. */
    private void fire() {
        // move(2) is the fire action.
        cat.move(2);
        for (int i = 0; i < 10; i++) cat.update(world);
    }

    @Test
    public void heartsBounceOffTheWallsAndLeaveTheFloorAtTheSpeedOfTheirSize() throws Exception {
        int w = GameCanvas.SCREEN_WIDTH;
        int h = GameCanvas.SCREEN_HEIGHT;
        Ball heart = hearts[1];
        // Positions are in hundredths of a pixel: starting 10 short of the right edge (w - 12) *
        // 100 and moving +300, the heart is held at the edge and its horizontal speed turns to
        // -300.
        heart.launch((w - 12) * 100 - 10, 5000, 300, 0, 0);
        heart.update();
        assertEquals((w - 12) * 100, Emulator.intField(heart, "posX"));
        assertEquals(-300, Emulator.intField(heart, "velX"));
        // At the floor the vertical speed becomes the launch speed for the heart's size, upward,
        // whatever it was coming down.
        heart.launch(4000, (h - 8) * 100 - 10, 0, 300, 1);
        heart.update();
        assertEquals((h - 8) * 100, Emulator.intField(heart, "posY"));
        assertEquals(-((int[]) Emulator.field(heart, "speeds"))[1], Emulator.intField(heart, "velY"));
    }

    @Test
    public void anArrowSplitsAHeartForOnePointAndPopsForTen() throws Exception {
        int x = GameCanvas.SCREEN_WIDTH / 2 * 100;
        hearts[0].launch(x, 10000, 341, -44, 0);
        fire();
        hearts[0].update();
        // A split scores 1, and the second heart takes the other half with the horizontal speed
        // reversed, 341 to -341.
        assertEquals(1, world.getScore());
        assertEquals(1, Emulator.intField(hearts[0], "state"));
        assertEquals(1, Emulator.intField(hearts[1], "state")); // the other half, sent the other way
        assertEquals(-341, Emulator.intField(hearts[1], "velX"));

        hearts[0].launch(x, 10000, 341, -44, 1);
        fire();
        hearts[0].update(); // level 1 holds two hearts at once: no split, a pop
        // A pop scores 10: 1 + 10 = 11, and the heart's state goes to 4.
        assertEquals(11, world.getScore());
        assertEquals(4, Emulator.intField(hearts[0], "state"));

        hearts[1].launch(x, 10000, 341, -44, 3);
        fire();
        hearts[1].update(); // the smallest pops
        assertEquals(21, world.getScore());
        for (int i = 0; i < 4; i++) hearts[1].update();
        assertTrue(hearts[1].isIdle());
    }

    @Test
    public void oneArrowAtATimeAndEachTouchCostsALifeAfterItsCooldown() throws Exception {
        // Fire, move(1), fire again: aimX staying at the first shot's x shows the second fire was
        // ignored while the arrow flew.
        int x = Emulator.intField(cat, "shooterX");
        cat.move(2);
        cat.update(world);
        cat.move(1);
        cat.update(world);
        cat.move(2);
        cat.update(world);
        assertEquals(x, Emulator.intField(cat, "aimX")); // the second shot waited for the first arrow

        for (int i = 0; i < 10; i++) world.update(canvas); // the banner
        int y = GameCanvas.SCREEN_HEIGHT - 8;
        // The cooldown lasts one frame less than the height of a frame of /yy.png, and every
        // cat.update during it returns false.
        int cooldown = Image.createImage("/yy.png").getHeight() - 1;
        // Each of three touches at floor height costs a life once the cooldown is over: shots left
        // go from 3 to 2, 1 and 0.
        for (int lives = 3; lives > 0; lives--) {
            cat.onTouch(Emulator.intField(cat, "shooterX"), y, 11, 11);
            x = Emulator.intField(cat, "shooterX");
            cat.move(0); // ignored while the cat recovers
            assertEquals(x, Emulator.intField(cat, "shooterX"));
            for (int i = 0; i < cooldown; i++) assertFalse(cat.update(world));
            assertEquals(lives - 1, cat.getShotsLeft());
        }
        // A touch with no lives left ends the game: after the cooldown the message is 游戏结束, and
        // world.update returns true on the 11th frame after that.
        cat.onTouch(Emulator.intField(cat, "shooterX"), y, 11, 11);
        for (int i = 0; i < cooldown; i++) assertFalse(world.update(canvas));
        assertEquals("游戏结束", Emulator.field(world, "message"));
        for (int i = 0; i < 10; i++) assertFalse(world.update(canvas));
        assertTrue(world.update(canvas));
    }

    @Test
    public void aHeartOnTheCatsHeadStartsTheCooldown() throws Exception {
        int height = Image.createImage("/yy.png").getHeight(); // one frame of the sheet
        cat.onTouch(Emulator.intField(cat, "shooterX"),
                Emulator.intField(cat, "shooterY") - height - 2, 11, 11);
        assertEquals(height - 1, Emulator.intField(cat, "cooldown"));
    }

    @Test
    public void slotsFromLevelThreeAreFoundFromEachSide() throws Exception {
        // With SCREEN_WIDTH 176, half is 22, so the level-3 slot's side edges are found at 110
        // from the right and 66 from the left.
        int cx = GameCanvas.SCREEN_WIDTH / 2;
        int cy = GameCanvas.SCREEN_HEIGHT / 2;
        int half = GameCanvas.SCREEN_WIDTH / 8;
        assertEquals(-1, world.findSlotAbove(cx, 0, 0));
        world.startLevel(false);
        world.startLevel(false); // level 3: one slot in the middle
        // At the middle column the searches return cy - 3 and cy + 3, and maxSlotYAt gives the
        // lower one; from cy itself nothing is found above.
        assertEquals(cy - 3, world.findSlotAbove(cx, cy - 20, 0));
        assertEquals(-1, world.findSlotAbove(cx, cy, 0));
        assertEquals(cy + 3, world.findSlotBelow(cx, cy + 20, 0));
        assertEquals(cy + 3, world.maxSlotYAt(cx));
        assertEquals(cx + half, world.findSlotRight(GameCanvas.SCREEN_WIDTH, cy, 0));
        assertEquals(cx - half, world.findSlotLeft(0, cy, 0));
        assertEquals(-1, world.findSlotLeft(0, cy - 30, 0));
        world.startLevel(false);
        world.startLevel(false); // level 5: two slots, the nearest one counts
        // On level 5 the slots are centred at a quarter and three quarters of the width, and each
        // side search returns the nearer one's edge.
        assertEquals(GameCanvas.SCREEN_WIDTH / 4 - half, world.findSlotLeft(0, cy, 0));
        assertEquals(GameCanvas.SCREEN_WIDTH * 3 / 4 + half, world.findSlotRight(GameCanvas.SCREEN_WIDTH, cy, 0));
        world.startLevel(false);
        world.startLevel(false); // past level 6
        assertEquals("任务完成", Emulator.field(world, "message"));
    }

    @Test
    public void aOneLineItemIsAlignedByItsOwnWidth() throws Exception {
        Font font = Font.getDefaultFont();
        int w = font.stringWidth("abc");
        TextItem centred = new TextItem(0, 0, 0, 0, font, TextItem.ALIGN_CENTER);
        centred.setText("abc", 14);
        // Minus binds tighter than shift, so this is (SCREEN_WIDTH - w) / 2: with width 176 and w
        // 18 the text runs from 79 to 97.
        assertEquals(GameCanvas.SCREEN_WIDTH - w >> 1, centred.left);
        assertEquals(centred.left + w, centred.right);
        TextItem button = new TextItem(0, 0, 0, 0, font, TextItem.ALIGN_RIGHT);
        button.kind = TextItem.KIND_BUTTON;
        button.setText("abc", 14);
        // A right-aligned button keeps 16 extra pixels left of its text and ends at the screen's
        // edge: 176 - 18 - 16 = 142.
        assertEquals(GameCanvas.SCREEN_WIDTH - w - 16, button.left);
        assertEquals(GameCanvas.SCREEN_WIDTH, button.right);
    }

    @Test
    public void theMenuOpensMovesAndClosesWithOrWithoutAChoice() throws Exception {
        OptionMenu menu = new OptionMenu(new String[]{"a", "b", "c"}, true, 0,
                Image.createImage("/mbk.png"), Image.createImage("/msl.png"), Font.getDefaultFont());
        // handleKey returns 0 for a key the menu does not take, -1 for a key it used without a
        // choice, and the 1-based number of a picked item, so picking c gives 3.
        assertEquals(0, menu.handleKey(-1)); // closed: not the menu's key
        assertEquals(-1, menu.handleKey(-6));
        assertEquals(-1, menu.handleKey(-1)); // wraps to the last item
        assertEquals(3, menu.handleKey(-6));
        menu.handleKey(-6);
        assertEquals(-1, menu.handleKey(-7));
        assertFalse(menu.isOpen());
        menu.handleKey(-6);
        menu.handleKey(-2); // wraps to the first
        // The menu kept c selected, so Down wraps to a and -10 also picks, giving 1.
        assertEquals(1, menu.handleKey(-10));
    }
}
