/*
 * Runs GameServer in this JVM on a free port and drives 游戏快车 against it: uploading a score from
 * game over, and sending the home page's sign-in form.
 */
package IxdaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 游戏快车 against the server's stand-in, started on a free local port.
 */
public class OnlineServiceTest {
    /**
     * One emulator and one server for both tests, started once in start.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        int port = Emulator.freePort();
        GameServer.main(new String[]{String.valueOf(port)});
        canvas = Emulator.startWithServerAt(port);
    }

    @Test
    public void uploadFromGameOverShowsTheScoreInTheNetworkRanking() throws Exception {
        GameWorld.uploadToServer = true; // 上传到服务器, as UploadScoreForm's OK leaves it
        InputScreen.nickname = "测试猫";
        canvas.gameOver(InputScreen.nickname, 123);
        Emulator.pageWith("1. 测试猫 123");
    }

    @Test
    public void sendingTheHomePageFormSignsInAndKeepsTheAccount() throws Exception {
        for (int i = 0; i < 4; i++) canvas.keyPressed(-2);
        canvas.keyPressed(-6); // 游戏快车
        InputScreen screen = Emulator.pageWith("账号:");
        screen.keyPressed(-2); // 网络排行榜
        screen.keyPressed(-2); // the account field
        // Fire on the account field opens its TextBox.
        screen.keyPressed(-5);
        Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
        TextBox box = (TextBox) Emulator.current();
        box.setString("cat01");
        // Calls the screen's listener directly with an OK command, as the TextBox's OK would,
        // putting cat01 into the account field.
        screen.commandAction(new Command("确定", Command.OK, 1), box);
        screen.keyPressed(-2); // the password field
        screen.keyPressed(-2); // 登录
        screen.keyPressed(-5);
        // Sending the form stores the field's text before the request, so the value is saved at
        // once.
        assertEquals("cat01", InputScreen.savedAccount);
        assertTrue(Emulator.texts(Emulator.pageWith("账号 cat01 已登录")).contains("网络排行榜"));
    }
}
