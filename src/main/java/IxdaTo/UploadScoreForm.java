package IxdaTo;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form shown at the end of a round. It shows the score, lets the player edit the nickname and
 * phone number, and lets them choose to upload the score or save it locally.
 */
public class UploadScoreForm extends Form implements CommandListener {

	private ChoiceGroup rankChoice;
	private MainCanvas callback = null;
	private StringItem scoreItem;
	private TextField nameField;
	private TextField phoneField;
	private Command okCommand;
	private int score;
	
	public UploadScoreForm(MainCanvas parentform, int score) {
		super("上传积分");
		callback = parentform;
		this.score = score;
		try {			
			scoreItem = new StringItem("","您的得分:" + score + "分");
			nameField = new TextField("您的昵称:", InputScreen.nickname, 8,TextField.ANY);
			phoneField = new TextField("您的手机号:", InputScreen.phone , 12,TextField.NUMERIC);
			rankChoice = new ChoiceGroup("排行方式",ChoiceGroup.EXCLUSIVE);
			rankChoice.append("上传到服务器", null);
			rankChoice.append("保存在本地", null);
			// Index 0 means upload to the server. The form opens on whichever choice
			// GameWorld.uploadToServer holds from last time.
			rankChoice.setSelectedIndex(GameWorld.uploadToServer?0:1, true);
			setCommandListener(this);
			okCommand = new Command("确定", Command.STOP, 1);
			addCommand(okCommand);
			addCommand(new Command("取消", Command.CANCEL, 1));
			append(scoreItem);
			append(nameField);
			append(phoneField);
			append(rankChoice);
		} catch (Exception e) {
		}
	}

	/**
	 * OK writes the edits back to the InputScreen statics and GameWorld.uploadToServer before
	 * gameOver, so gameOver reads the new values. Any other command shows callback again.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			InputScreen.phone = phoneField.getString();
			InputScreen.nickname = nameField.getString();
			GameWorld.uploadToServer = (rankChoice.getSelectedIndex() == 0);
			callback.gameOver(InputScreen.nickname, score);			
		} else {
			callback.show(callback);					
		}
	}
}
