/*
 * Plays a whole round frame by frame: the first level's banner, moving and firing, then clearing
 * each level by resetting every heart, until the finished message leads to the score upload form.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 新游戏, played with the game's loop paused (-7) and its frames stepped by the test.
 */
public class NewGameTest {

    @Test
    public void aRoundRunsFromTheFirstLevelToTheUploadForm() throws Exception {
        MainCanvas canvas = Emulator.start();
        canvas.keyPressed(-6); // 新游戏
        Emulator.waitFor(() -> Emulator.intField(canvas, "screenState") == 22);
        canvas.keyPressed(-7);
        Thread.sleep(200); // the loop finishes its frame and idles
        GameWorld world = (GameWorld) Emulator.field(canvas, "game");
        Shooter cat = (Shooter) Emulator.field(world, "shooter");
        assertEquals("第1关", Emulator.field(world, "message"));
        assertEquals(0, world.maxSlotYAt(GameCanvas.SCREEN_WIDTH / 2)); // no obstacle yet
        for (int i = 0; i < 10; i++) canvas.update(); // the banner

        int x = Emulator.intField(cat, "shooterX");
        // The moves while Left is held add up to 2 + 3 + 4 = 9 pixels.
        canvas.keyPressed(-3);
        canvas.update();
        canvas.update();
        canvas.keyReleased(-3);
        canvas.update();
        assertEquals(x - 2 - 3 - 4, Emulator.intField(cat, "shooterX")); // faster while held
        // A press and release of Up fires; one frame later the arrow has its first segment.
        canvas.keyPressed(-1);
        canvas.keyReleased(-1);
        canvas.update();
        assertEquals(1, Emulator.intField(cat, "arrowLength"));

        Ball[] hearts = (Ball[]) Emulator.field(world, "balls");
        for (int level = 2; level <= 6; level++) {
            // Resetting every heart empties the level, and the next update starts the next one.
            for (int i = 0; i < hearts.length; i++) hearts[i].reset(false); // all hearts cleared
            canvas.update();
            assertEquals("第" + level + "关", Emulator.field(world, "message"));
            // Each level adds a shot: level 2 has 4, level 6 has 8.
            assertEquals(3 + level - 1, cat.getShotsLeft());
            if (level == 3) assertTrue(world.maxSlotYAt(GameCanvas.SCREEN_WIDTH / 2) > 0);
            for (int i = 0; i < 10; i++) canvas.update();
        }
        for (int i = 0; i < hearts.length; i++) hearts[i].reset(false);
        canvas.update();
        assertEquals("任务完成", Emulator.field(world, "message"));
        // Eleven frames after the finished message the world hands over to the upload form.
        for (int i = 0; i < 11; i++) canvas.update();
        Emulator.waitFor(() -> Emulator.current() instanceof UploadScoreForm);
    }
}
