/*
 * Rebinds 向左 to KEY_NUM4 in 设置, toggles sound there, then checks in a paused game that NUM4 now
 * moves the cat.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeySettingsTest {

    @Test
    public void aKeyPressedWhileEditingARowThenDrivesTheCat() throws Exception {
        MainCanvas canvas = Emulator.start();
        canvas.keyPressed(-2);
        canvas.keyPressed(-6); // 设置
        assertEquals(MainCanvas.SETTINGS, Emulator.field(canvas, "screenState"));
        canvas.keyPressed(-7); // edit 向左
        // The key pressed while the row is being edited becomes its binding.
        canvas.keyPressed(Canvas.KEY_NUM4);
        canvas.keyPressed(-7); // 完成
        for (int i = 0; i < 3; i++) canvas.keyPressed(-2); // down to 音效
        canvas.keyPressed(-7);
        assertFalse(MainCanvas.soundOn);
        canvas.keyPressed(-7);
        assertTrue(MainCanvas.soundOn);
        canvas.keyPressed(-6); // 好啦
        Emulator.waitFor(() -> canvas.scene.isOpen());

        // The menu reopens on 设置, so one Up reaches 新游戏.
        canvas.keyPressed(-1);
        canvas.keyPressed(-6); // 新游戏
        Emulator.waitFor(() -> Emulator.intField(canvas, "screenState") == 22);
        canvas.keyPressed(-7); // pause, so only the key moves the cat
        Thread.sleep(200);
        Shooter cat = (Shooter) Emulator.field(Emulator.field(canvas, "game"), "shooter");
        int x = Emulator.intField(cat, "shooterX");
        canvas.keyPressed(Canvas.KEY_NUM4);
        // One press moves the cat 2 pixels left, which only the new binding can do while the loop
        // is paused.
        assertEquals(x - 2, Emulator.field(cat, "shooterX"));
    }
}
