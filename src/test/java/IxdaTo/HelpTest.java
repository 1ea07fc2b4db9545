/*
 * Opens 帮助 from the menu, checks its text and that its command returns to the open menu.
 */
package IxdaTo;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpShowsItsTextAndReturnsToTheMenu() throws Exception {
        MainCanvas canvas = Emulator.start();
        // Two Downs from the first entry reach 帮助, the third.
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        canvas.keyPressed(-6); // 帮助
        Emulator.waitFor(() -> Emulator.current() instanceof HelpForm);
        HelpForm help = (HelpForm) Emulator.current();
        // The first item holds the help text, starting with its 【描述】 heading.
        assertTrue(((StringItem) help.get(0)).getText().startsWith("【描述】"));
        help.commandAction(new Command("了解", Command.CANCEL, 1), help);
        Emulator.waitFor(() -> Emulator.current() == canvas && canvas.scene.isOpen());
    }
}
