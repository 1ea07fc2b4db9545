/*
 * Builds a help screen that shows the given label and message as one StringItem and adds one
 * CANCEL command. Choosing that command calls owner.show(owner), which puts the game canvas back
 * on screen.
 */
package IxdaTo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener {
  private GameCanvas owner;
  private StringItem messageItem;
  public HelpForm(GameCanvas gameCanvas, String label, String message) {
    super("\u5e2e\u52a9");//帮助
    this.owner = gameCanvas;
    try {
      this.messageItem = new StringItem( label,  message);
      setCommandListener(this); // 命令事件监听
      this.addCommand(new Command("\u4e86\u89e3", Command.CANCEL, 1));//了解
      this.append(messageItem); // 加入一项
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void commandAction(Command command, Displayable displayable) { // 响应命令事件
    // The command and displayable arguments are ignored, so any command on this form returns to
    // the same canvas.
    owner.show(owner);
  }
}
