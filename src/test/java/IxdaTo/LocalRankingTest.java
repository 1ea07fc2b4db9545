/*
 * Saves scores to the local ranking through UploadScoreForm and through gameOver, checking the
 * order, the ten-record limit, the ranking screen and the form's cancel.
 */
package IxdaTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class LocalRankingTest {

    /**
     * Each use waits for the form to be current before its fields are touched.
     */
    private static void waitUntilShown(UploadScoreForm form) throws Exception {
        Emulator.waitFor(() -> Emulator.current() == form);
    }

    @Test
    public void savingLocallyRanksTheScoreAndShowsTheTopTen() throws Exception {
        MainCanvas canvas = Emulator.start();
        UploadScoreForm form = new UploadScoreForm(canvas, 30);
        canvas.show(form);
        waitUntilShown(form);
        ((TextField) Emulator.field(form, "nameField")).setString("");
        ((ChoiceGroup) Emulator.field(form, "rankChoice")).setSelectedIndex(1, true); // 保存在本地
        // The empty name set above is ranked as 玩家, as the later array shows.
        form.commandAction((Command) Emulator.field(form, "okCommand"), form);
        Emulator.waitFor(() -> Emulator.current() == canvas);
        assertEquals(MainCanvas.RANKING, Emulator.field(canvas, "screenState")); // 排行榜
        // painted: white below the one record, where the menu screen is lilac
        Emulator.waitFor(() -> Emulator.pixel(GameCanvas.SCREEN_WIDTH / 2, GameCanvas.SCREEN_HEIGHT - 30) == 0xffffff);
        canvas.keyPressed(-2); // one record: nothing to scroll
        assertEquals((short) 0, Emulator.field(canvas, "scrollOffset"));
        canvas.keyPressed(-5);
        Emulator.waitFor(() -> canvas.scene.isOpen());

        // Ten more games scoring 10 to 100, each left with -5; with 玩家's 30 that makes eleven
        // scores, so the lowest, p10, falls out.
        for (int score = 10; score <= 100; score += 10) {
            canvas.gameOver("p" + score, score);
            canvas.keyPressed(-5);
        }
        String[] names = (String[]) Emulator.field(canvas, "names");
        // the tie at 30 goes above 玩家, and p10 drops off as the eleventh
        assertArrayEquals(new String[]{"p100", "p90", "p80", "p70", "p60", "p50", "p40", "p30", "玩家", "p20"}, names);
        // The count stays at ten after eleven scores.
        assertEquals(10, Emulator.field(canvas, "recordCount"));
        canvas.gameOver("low", 1); // below a full top ten: not ranked
        canvas.keyPressed(-5);
        assertEquals("p20", names[9]);
        Emulator.waitFor(() -> canvas.scene.isOpen());
        for (int i = 0; i < 3; i++) canvas.keyPressed(-2);
        canvas.keyPressed(-6); // the menu's 排行榜
        assertEquals(MainCanvas.RANKING, Emulator.field(canvas, "screenState"));
        canvas.keyPressed(-5);

        form = new UploadScoreForm(canvas, 5);
        canvas.show(form);
        waitUntilShown(form);
        // Cancel goes back to the canvas with the menu open.
        form.commandAction(new Command("取消", Command.CANCEL, 1), form);
        Emulator.waitFor(() -> Emulator.current() == canvas && canvas.scene.isOpen());
    }
}
