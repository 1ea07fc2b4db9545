/*
 * Checks in a running game that the menu freezes play, that the right soft key closes the menu or
 * toggles pause, and that showing another screen pauses the game until the canvas is shown again.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InGameKeysTest {

    @Test
    public void menuFreezesTheGameAndTheRightSoftKeyOrHidingPauses() throws Exception {
        MainCanvas canvas = Emulator.start();
        canvas.keyPressed(-6); // 新游戏
        Emulator.waitFor(() -> Emulator.intField(canvas, "screenState") == 22);
        // The first heart's posY tells whether frames are still running.
        Ball heart = ((Ball[]) Emulator.field(Emulator.field(canvas, "game"), "balls"))[0];
        Thread.sleep(1000); // past the banner

        canvas.keyPressed(-6);
        assertTrue(canvas.scene.isOpen());
        Object y = Emulator.field(heart, "posY");
        Thread.sleep(300);
        assertEquals(y, Emulator.field(heart, "posY")); // frozen behind the menu
        canvas.keyPressed(-7); // closes the menu, nothing picked
        assertTrue(!canvas.scene.isOpen());
        assertEquals(GameCanvas.STATE_RUNNING, canvas.getState());

        // With the menu closed the same key pauses and resumes.
        canvas.keyPressed(-7);
        assertEquals(GameCanvas.STATE_PAUSED, canvas.getState()); // 暂停中
        canvas.keyPressed(-7);
        assertEquals(GameCanvas.STATE_RUNNING, canvas.getState());

        // Showing another Displayable hides the canvas, which pauses it; show(canvas) brings it
        // back running.
        Display.getDisplay(CatMID.app).setCurrent(new Form("other"));
        Emulator.waitFor(() -> canvas.getState() == GameCanvas.STATE_PAUSED);
        canvas.show(canvas);
        Emulator.waitFor(() -> canvas.getState() == GameCanvas.STATE_RUNNING);
    }
}
