/*
 * Starts the MIDlet and checks it ends on the main menu, with its six entries in menu order.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class CatMIDStartTest {

    @Test
    public void startLeavesTheLoadingScreenForTheMainMenu() throws Exception {
        // start already waits for the menu to open.
        MainCanvas canvas = Emulator.start();
        assertSame(canvas, Emulator.current());
        assertEquals(21, Emulator.field(canvas, "screenState")); // stateMenu
        assertEquals(Arrays.asList("新游戏", "设置", "帮助", "排行榜", "游戏快车", "退出"),
                Arrays.asList((String[]) Emulator.field(canvas.scene, "items")));
    }
}
