/*
 * Exits from the menu, then checks that a new MainCanvas loads back the key setting, sound flag,
 * account, upload flag and ranking that exit saved.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitSavesWhatTheNextStartLoads() throws Exception {
        MainCanvas canvas = Emulator.start();
        CatMID midlet = CatMID.app;
        ((int[]) Emulator.field(canvas, "keyCodes"))[2] = Canvas.KEY_NUM5;
        // The third key code, sound, account, password and upload flag are all set away from their
        // start values, so a later load can only show them if exit saved them.
        MainCanvas.soundOn = false;
        InputScreen.savedAccount = "cat01";
        InputScreen.savedPassword = "secret";
        GameWorld.uploadToServer = false;
        canvas.gameOver("猫", 50);
        // -5 leaves the game-over screen for the menu.
        canvas.keyPressed(-5);
        Emulator.waitFor(() -> canvas.scene.isOpen());
        // Up from the first entry wraps to the last.
        canvas.keyPressed(-1);
        canvas.keyPressed(-6); // 退出
        assertEquals(GameCanvas.STATE_DESTROYED, canvas.getState());
        assertNull(CatMID.app);

        // what a new start has before it loads the record
        MainCanvas.soundOn = true;
        InputScreen.savedAccount = "";
        InputScreen.savedPassword = "";
        GameWorld.uploadToServer = true;
        // The statics were reset just above, so the asserts pass only if building this canvas
        // loaded them back.
        MainCanvas next = new MainCanvas(midlet);
        next.destroy();
        assertEquals(Canvas.KEY_NUM5, ((int[]) Emulator.field(next, "keyCodes"))[2]);
        assertFalse(MainCanvas.soundOn);
        assertEquals("cat01", InputScreen.savedAccount);
        assertEquals("secret", InputScreen.savedPassword);
        assertFalse(GameWorld.uploadToServer);
        assertEquals("猫", ((String[]) Emulator.field(next, "names"))[0]);
        assertEquals(50, ((int[]) Emulator.field(next, "scores"))[0]);
    }
}
