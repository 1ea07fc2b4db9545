/*
 * Points Server-URL at a port nothing listens on, so opening 游戏快车 shows the failure line, and the
 * right soft key still returns to the menu.
 */
package IxdaTo;

import org.junit.Test;

public class OnlineServiceDownTest {

    @Test
    public void aServerThatIsNotRunningGivesTheFailureLineAndTheRightSoftKeyReturns() throws Exception {
        MainCanvas canvas = Emulator.startWithServerAt(Emulator.freePort());
        // Four Downs reach 游戏快车, the fifth entry.
        for (int i = 0; i < 4; i++) canvas.keyPressed(-2);
        canvas.keyPressed(-6); // 游戏快车
        Emulator.waitFor(() -> Emulator.current() instanceof InputScreen
                && Emulator.texts((InputScreen) Emulator.current()).get(0).startsWith("连接失败"));
        ((InputScreen) Emulator.current()).keyPressed(-7);
        Emulator.waitFor(() -> Emulator.current() == canvas && canvas.scene.isOpen()); // back in the menu
    }
}
