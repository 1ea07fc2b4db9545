/*
 * Runs the game's screens as a state machine on screenState. The constructor loads saved settings
 * and scores, and update() then moves the state from loading to the menu and on into play.
 * keyPressed routes each key by state: to the key-config handler, to ranking scrolling, or to the
 * menu scene through queryScene, whose result codes choose the next screen. Keys the scene does
 * not consume go to pause control or to shooter actions. Key bindings, the sound flag, the
 * InputScreen account fields, the upload flag and the top-ten names and scores share one
 * RecordStore record. loadRecords and saveRecords read and write that record in the same field
 * order.
 */
package IxdaTo;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas driven by screenState. The menu result codes 1 to 6 double as screenState values
 * (NEW_GAME, SETTINGS, RANKING), so stateInit, stateMenu and stateGame use 20 to 22 to keep clear
 * of them.
 */
public class MainCanvas extends GameCanvas {
  /**
   * keyPressed compares the value from queryScene with these codes. A result of 0 means no menu
   * choice was made, and the key falls through to game controls.
   */
  public static final int NEW_GAME = 1;
  public static final int SETTINGS = 2;
  public static final int HELP = 3;
  public static final int RANKING = 4;
  public static final int QUICK_CAR = 5;
  public static final int EXIT = 6;
  /**
   * Handed to OptionMenu in loadResources. There are six labels, one for each of the six result
   * codes above.
   */
  private String[] menuItems =
      new String[]{"\u65b0\u6e38\u620f",
          "\u8bbe\u7f6e",
          "\u5e2e\u52a9",
          "\u6392\u884c\u699c",
          "\u6e38\u620f\u5feb\u8f66",
          "\u9000\u51fa"};
  /**
   * Entry i is the key bound to action i, which is passed to game.moveShooter, and matches
   * keyLabels[i]. The order is also part of the saved record layout.
   */
  private int[] keyCodes =
      new int[]{-3, -4, -1};
  /**
   * The key-config screen shows keyLabels.length + 1 rows. The extra last row toggles soundOn
   * instead of a binding.
   */
  private String[] keyLabels =
      new String[]{"\u5411\u5de6", "\u5411\u53f3", "\u653e\u7bad"};
  /**
   * Set from game.getScore when game.update reports a finished game, then passed to
   * UploadScoreForm.
   */
  private int lastScore = 0;
  /**
   * saveRecords deletes and recreates this store on every save, so it holds a single record.
   */
  private String recordStoreName = "stba"; // RecordStore 的名称
  private GameWorld game; // 游戏 world
  /**
   * Kept in descending order by insertScore. An empty name marks an unused slot, and gameOver
   * stops counting rows at the first one. The loops use the literal 10, which matches the length
   * of both arrays.
   */
  private int[] scores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // 排行榜分数，最多10个
  private String[] names = new String[]{"", "", "", "", "", "", "", "", "", ""}; // 玩家姓名
  private Image tileImage; // 按钮、排行榜用的背景图
  private Image arrowImage; // 按钮、选项菜单用的箭头图
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private final int stateInit = 20;
  private final int stateMenu = 21;
  private final int stateGame = 22;
  /**
   * Besides the three state constants, this also takes the menu codes NEW_GAME, SETTINGS and
   * RANKING.
   */
  private int screenState = stateInit; // 游戏状态：初始化状态、菜单状态、游戏中状态、自定义状态等等
  /**
   * Restored by -6 on the key-config screen and by any non-scroll key on the ranking screen.
   */
  private int previousState; // 进入菜单前的状态（用于退出菜单返回）
  private Image logoImage; // 启动画面用的 logo 图像
  /**
   * Ranges from 0 to keyLabels.length inclusive. The top value selects the sound row.
   */
  private short cursor = 0; // 选项菜单中当前高亮项的标号指针
  /**
   * Used as the first visible row on both the key-config and ranking screens. enterKeyConfig and
   * gameOver reset it to 0.
   */
  private short scrollOffset = 0; // 选项菜单的位置偏移
  /**
   * While true, the next key other than -6 or -7 becomes the binding for the row under the cursor.
   */
  private boolean editing = false; // 是否正在修改按键配置
  public static boolean soundOn = true; // 是否打开声音
  /**
   * Recomputed only in gameOver. drawScores and handleScoreKey rely on that count.
   */
  private int recordCount = 0; // 排行榜记录数
  private String[] headerTexts =
      new String[]{"\u6635\u79f0", "\u79ef\u5206", "\u6392\u540d"};
  private String[] buttonTexts =
      new String[]{"\u597d\u5566", "\u4fee\u6539", "\u5b8c\u6210"};
  private String keyConfigTitle = "\u952e\u76d8\u914d\u7f6e";

  public MainCanvas(CatMID midlet) {
    super(midlet);
    try {
      SCREEN_WIDTH = getWidth();
      SCREEN_HEIGHT = getHeight();
      // Settings are read before loadResources runs, so the saved soundOn decides whether the
      // start tone plays.
      loadRecords(); // 读配置
      logoImage = Image.createImage("/st.png"); // 加载 logo 图像
      frameDelay = 60; // 设置帧间隔
      repaint(); // 调用paint函数
      tryBegin(); //开始游戏
    } catch (Exception e) {
    }
  }

  /**
   * Called from update() in stateInit. It plays the start-up tone when sound is on, loads images,
   * builds the menu and game, and only then leaves stateInit.
   */
  private void loadResources() // 加载资源
      throws Exception {
    // A tone sequence handed unchanged to the Nokia Sound class in FORMAT_TONE.
    byte[] data =
        new byte[]{
            0x2,
            0x4a,
            0x3a,
            0x40,
            0x4,
            0x0,
            0x31,
            0x26,
            0x46,
            0x24,
            0x62,
            0x45,
            (byte) 0xa4,
            0x20,
            (byte) 0x83,
            0x0d,
            0x21,
            0x04,
            (byte) 0x95,
            (byte) 0x89,
            0x58,
            (byte) 0x95,
            0x69,
            0x08,
            0x11,
            0x69,
            0x08,
            0x11,
            (byte) 0x89,
            0x58,
            (byte) 0x98,
            0x69,
            0x08,
            0x18,
            0x69,
            0x08,
            0x16,
            (byte) 0x89,
            0x58,
            (byte) 0x93,
            0x48,
            0x00};
    Sound sound =
        new Sound(data, Sound.FORMAT_TONE);
    sound.setGain(240);
    // The argument 1 is the loop count given to Sound.play.
    if (soundOn)
      sound.play(1);
    repaint();
    // 按钮、排行榜用的背景图
    tileImage = Image.createImage("/mbk.png");
    // 按钮、选项菜单用的箭头图
    arrowImage = Image.createImage("/msl.png");
    // 初始化菜单场景
    scene = new OptionMenu(menuItems, true, 0, tileImage, arrowImage, font);
    game = new GameWorld();
    // If an image load above throws, update catches it and screenState stays stateInit. The next
    // update then calls loadResources again.
    screenState = stateMenu;
  }

  void repaintAll() {
    // serviceRepaints blocks until the queued paint has run, so the first game frame is drawn
    // before update carries on.
    repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    serviceRepaints();
  }

  protected void update() { // 按当前状态推进游戏逻辑
    try {
      switch (screenState) {
        case stateGame: {
          // A true result is treated as the end of a game: the score is read, the upload form is
          // shown, and the state drops back to the menu.
          if (game.update(this)) {
            lastScore = game.getScore(); // 游戏结果
            show(new UploadScoreForm(this, lastScore));  // 上报分数
            screenState = stateMenu;
          }
          break;
        }
        case stateInit: {
          loadResources(); // 加载资源
          break;
        }
        case stateMenu: {
          // The menu is reopened by feeding queryScene the same -6 key a player would press.
          if (!scene.isOpen()) { // 打开菜单场景
            queryScene(-6);
          }
          if (scene.isOpen()) { // 菜单中
            return;
          }
          break;
        }
        // keyPressed only sets this state. The level is actually started here on the next update,
        // which then switches to stateGame and forces a full repaint.
        case NEW_GAME: {
          game.startLevel(true);
          screenState = stateGame;
          repaintAll();
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * -6 leaves the screen and -7 toggles either the sound flag or editing mode, and neither of them
   * moves the cursor or scroll. Every other key is handled in the default branch, which ends by
   * adjusting the scroll.
   */
  protected void handleKeyConfigKey(int keyCode) {
    switch (keyCode) {
      case -6:
        screenState = previousState;
        repaint();
        break;
      case -7:
        if (cursor == keyLabels.length) {
          soundOn = !soundOn;
          repaint();
        } else {
          editing = !editing;
          repaint();
        }
        break;
      default:
        if (editing) {
          // While editing, even -1 and -2 are stored as bindings, and the cursor stays put. -6 and
          // -7 can never be bound because the cases above take them first.
          keyCodes[cursor] = keyCode;
        } else {
          if (keyCode == -1) {
            cursor--;
            // Wraps from 0 to the sound row. With three bindings, -1 at cursor 0 gives 3, and -2
            // at cursor 3 wraps back to 0.
            if (cursor < 0)
              cursor = (short) keyCodes.length;
          } else if (keyCode == -2) {
            cursor++;
            if (cursor > keyCodes.length)
              cursor = 0;
          }
        }
        if (scrollOffset > cursor) {
          scrollOffset = cursor;
        } else {
          /*
           * 保证光标所在项在可见范围内
           */
          int h = font.getHeight() + 1;
          // j is the number of rows that fit below the title area, minus one. With a font height
          // of 12, h is 13; on a 208-pixel screen j = (208 - 26) / 13 - 1 = 13, so the view
          // scrolls only once the cursor passes scrollOffset + 13.
          int j = ((getHeight() - h * 2) / h) - 1;
          if (scrollOffset + j < cursor) {
            scrollOffset = (short) (cursor - j);
          }
        }
        repaint();
        break;
    }
  }

  /**
   * Clears to black, draws two bottom buttons, then the title, a rule, and the rows from
   * scrollOffset onward. The right button's label switches between buttonTexts[2] and
   * buttonTexts[1] with editing.
   */
  private void drawKeyConfig(Graphics g) {
    int screenWidth = SCREEN_WIDTH;
    int screenHeight = SCREEN_HEIGHT;
    int h = font.getHeight() + 2;
    {

      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);

      int bh = h + 2;
      int by = screenHeight - h - 4;
      drawButton(4, by, font.stringWidth(buttonTexts[0]) + 6, bh, g,
          buttonTexts[0]  /*"好啦"*/, true, true, true);

      String okButtonText = "";
      if (editing) {
        okButtonText = buttonTexts[2]; //"完成";
      } else {
        okButtonText = buttonTexts[1]; // "修改";
      }
      int iw = font.stringWidth(okButtonText);
      bh = h + 2;
      by = screenHeight - h - 4;
      drawButton(SCREEN_WIDTH - iw - 10, by, iw + 6, bh, g,
          okButtonText, true, true, true);
    }

    int y = 2;
    g.setColor(0xffffaf);
    g.drawString(keyConfigTitle /*"键盘配置"*/, 4, y, Graphics.LEFT | Graphics.TOP);

    y += h;
    g.drawLine(0, y, screenWidth, y);

    /**
     * 开始绘制键盘配置
     */
    int rowY = ++y;
    // The loop bound is <= rather than <, which includes the extra sound row after the key
    // bindings.
    for (int i = scrollOffset; i <= keyLabels.length; i++) {
      // The cursor row gets a dark fill, the arrow image and a pink text colour. Every other row
      // is drawn in white.
      if (i == cursor) {
        g.setColor(0x4F4F5F);
        g.fillRect(0, rowY, screenWidth, h);
        g.drawImage(arrowImage, 2, rowY + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
        g.setColor(0xFFBFBF);
      } else {
        g.setColor(0xffffff);
      }
      if (i < keyLabels.length) {
        // Each binding row shows its label followed by the platform's name for the bound key code.
        g.drawString(keyLabels[i] + "[" + getKeyName(keyCodes[i]) + "]", 3 + arrowImage.getWidth(), rowY + 1, Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawString("音效[" + (soundOn ? "开" : "关") + "]", 3 + arrowImage.getWidth(), rowY + 1, Graphics.LEFT | Graphics.TOP);
      }

      rowY += h;
    }
    /**
     * 结束绘制栏目
     */
  }

  protected void paint(Graphics g) {
    g.setFont(font); // 设置字体
    // NEW_GAME has no case here, so nothing is drawn in that state until update moves on to
    // stateGame.
    switch (screenState) {
      case stateInit: { // 初始化
        g.setColor(0xb3a8ca);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(logoImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(font); // 设置字体
        drawShadowText("\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7b49\u5f85....", 10,
            SCREEN_HEIGHT - 3 - font.getHeight(), g);
        break;
      }
      case stateMenu: {
        g.setColor(0xb3a8ca);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(logoImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
        scene.drawMenu(g, 0); // 显示菜单
        break;
      }
      case stateGame: { // 显示游戏画面
        game.render(g); // 游戏运行时场景
        if (state == STATE_PAUSED) {
          game.drawMessage("\u6682\u505c\u4e2d", g); // 显示“暂停中”
        }
        // During play the scene is drawn over the game with the current run state. On the menu
        // screen it is given 0.
        scene.drawMenu(g, state); // 菜单状态
        break;
      }
      case SETTINGS: { // 显示按键设置
        drawKeyConfig(g);
        break;
      }
      case RANKING: { // 显示排行榜
        drawScores(g);
        break;
      }
    }
  }

  private void showHelp() {
    // The run state is set directly, so the game stays paused behind the form. HelpForm's command
    // then shows this canvas again.
    state = STATE_PAUSED;
    HelpForm helpForm = new HelpForm(this,
        "",
        "\u3010\u63cf\u8ff0\u3011\n\u6ca1\u6709\u60c5\u4eba\u7684\u60c5\u4eba\u8282\uff0c\u4f60\u662f\u5426\u4f1a\u6709\u5bc2\u5bde\u7684\u611f\u89c9\uff1f\u4e0d\u8981\u4f24\u5fc3\uff0c\u4e0d\u8981\u5931\u843d\uff0c\u5728\u8fd9\u4e2a\u60c5\u4eba\u8282\uff0c\u4f60\u4f1a\u6536\u5230\u6b6a\u6b6a\u732b\u5b89\u6170\u7684\u793c\u7269\uff0c\u548c\u4ed6\u4e00\u8d77\u53bb\u51fb\u788e\u90a3\u4e9b\u66fe\u7ecf\u8ba9\u4f60\u5fc3\u75db\u7684\u5f80\u4e8b\u4e0e\u56de\u5fc6\u5427\uff01 \u548c\u6b6a\u6b6a\u732b\u4e00\u8d77\u5ea6\u8fc7\u8fd9\u4e2a\u6ca1\u6709\u60c5\u4eba\u7684\u5feb\u4e50\u60c5\u4eba\u8282\uff01\n\u3010\u89c4\u5219\u3011\n\u6b6a\u6b6a\u732b\u8981\u53d1\u5c04\u5f13\u7bad\u51fb\u7834\u79fb\u52a8\u7684\u201c\u5fc3\u201d\uff0c\u9632\u6b62\u5fc3\u7838\u5230\u81ea\u5df1\u4e27\u547d\u3002\u5927\u7684\u201c\u5fc3\u201d\u4e0d\u4f1a\u4e00\u4e0b\u88ab\u51fb\u7834\uff0c\u4f1a\u88ab\u5206\u6210\u4e24\u4e2a\u5c0f\u201c\u5fc3\u201d\uff0c\u4ee5\u6b64\u7c7b\u63a8\uff0c\u5c06\u201c\u5fc3\u201d\u5168\u90e8\u51fb\u7834\u540e\u8fdb\u5165\u4e0b\u4e00\u5173\u3002\u82e5\u6b6a\u6b6a\u732b\u88ab\u201c\u5fc3\u201d\u7838\u5230\u7684\u6b21\u6570\u8d85\u8fc7\u4ed6\u7684\u751f\u547d\u6570\uff0c\u5219\u6e38\u620f\u7ed3\u675f\u3002\u9760\u540e\u7684\u5173\u5361\u4f1a\u8bbe\u7f6e\u4e00\u4e9b\u969c\u788d\u4f7f\u5f97\u6b6a\u6b6a\u732b\u4e0d\u80fd\u8f7b\u6613\u51fb\u5230\u201c\u5fc3\u201d\u3002\u6bcf\u51fb\u4e2d\u4e00\u4e2a\u201c\u5fc3\u201d\u4f1a\u5f97\u5230\u76f8\u5e94\u7684\u5206\u6570\uff0c\u6bcf\u8fc7\u4e00\u5173\u4f1a\u5956\u52b1\u4e00\u6761\u547d\u3002\u73a9\u5bb6\u6210\u7ee9\u53ef\u4ee5\u4e0a\u4f20\u5230\u7f51\u7edc\u79ef\u5206\u699c\u3002\n\u3010\u64cd\u4f5c\u3011\n\u5de6\u529f\u80fd\u952e\u5f39\u51fa\u6e38\u620f\u83dc\u5355\uff0c\u53f3\u529f\u80fd\u952e\u6682\u505c/\u6062\u590d\u6e38\u620f\u3002\u5de6\u3001\u53f3\u952e\u79fb\u52a8\u6b6a\u6b6a\u732b\uff0c\u4e0a\u952e\u53d1\u5c04\u5f13\u7bad\u3002\u201c\u8bbe\u7f6e\u201d\u83dc\u5355\u73a9\u5bb6\u53ef\u4ee5\u91cd\u65b0\u914d\u7f6e\u6309\u952e\u3002\u201c\u6e38\u620f\u5feb\u8f66\u201d\u53ef\u4ee5\u4e0a\u4f20\u79ef\u5206\uff0c\u5e76\u53ef\u67e5\u770b\u7f51\u7edc\u6392\u884c\u699c\u3002\n\u3010\u63d0\u793a\u3011\n\u5982\u679c\u89c9\u5f97\u8fd9\u4e2a\u6e38\u620f\u8fd8\u4e0d\u9519\u522b\u5fd8\u4e86\u901a\u8fc7\u201c\u6e38\u620f\u5feb\u8f66\u201d\u7ed9\u597d\u53cb\uff0c\u53ef\u4ee5\u83b7\u5f97\u989d\u5916\u7684\u6b6a\u6b6a\u732b\u6e38\u620f\u79ef\u5206\u3002\u6ce8\u610f\u8fde\u63a5\u7f51\u7edc\u65f6\u9009\u62e9\u2018WAP GPRS\u2019\u54e6\uff01");
    show(helpForm);
  }

  protected void keyPressed(int keyCode) {
    // Keys are ignored while loading. SETTINGS and RANKING consume them in their own handlers, and
    // on the menu -7 is dropped. Keys in stateGame, and in any other state, go on to the scene.
    switch (screenState) {
      case stateInit: // 初始化
        return;
      case stateGame: // 游戏中，发射子弹
        break;
      case SETTINGS: // 设置
        handleKeyConfigKey(keyCode);
        return;
      case RANKING: // 排行榜
        handleScoreKey(keyCode);
        return;
      case stateMenu:
        if (keyCode == -7) { // 菜单状态下忽略暂停键
          return;
        }
    }
    // A nonzero result is a menu choice and ends key handling below. Only a result of 0 lets the
    // key reach pause control or the shooter.
    int result = queryScene(keyCode);
    switch (result) {
      case NEW_GAME: // 新游戏
        screenState = NEW_GAME;
        break;
      case SETTINGS: // 按键配置
        enterKeyConfig();
        break;
      case HELP: // 绘制“帮助”界面
        showHelp();
        break;
      case RANKING: // 显示排行榜
        // With GameWorld.uploadToServer false this only shows the ranking, since a null name
        // inserts nothing.
        gameOver(null, 0);
        break;
      case QUICK_CAR: // 绘制“游戏快车”界面
        showRanking();
        break;
      case EXIT: // 退出
        // Records are saved before exit, so bindings and scores changed in this session persist.
        saveRecords();
        CatMID.exit();
        break;
    }
    if (result != 0) {
      return;
    }
    switch (keyCode) {
      case -7:
        // -7 cycles the run state: idle begins, running pauses, paused resumes.
        switch (state) {
          case STATE_IDLE:
            tryBegin();
            break;
          case STATE_RUNNING:
            tryPause();
            break;
          case STATE_PAUSED:
            tryResume();
            break;

        }
        repaint();
        break;
      default:
        /**
         * 把按键交给对应的游戏动作
         */
        for (int i = 0; i < keyCodes.length; i++) {
          if (keyCodes[i] == keyCode) {
            game.moveShooter(i);
            break;
          }
        }
    }
  }

  /**
   * Any key release during play with the menu closed calls stopShooter.
   */
  protected void keyReleased(int keyCode) { // 按键被抬起时
    if (screenState == stateGame) { // 游戏中状态
      if (!scene.isOpen()) { // 在非菜单状态下
        game.stopShooter();
      }
    }
  }

  private void enterKeyConfig() {
    // previousState records the current screen so that -6 on the config screen returns there. The
    // menu scene is closed so it is not left open behind the config screen.
    previousState = screenState;
    screenState = SETTINGS;
    editing = false;
    cursor = 0;
    scrollOffset = 0;
    if (scene.isOpen()) { // 关闭菜单
      scene.toggle();
    }
    repaint();
  }

  private void showRanking() {
    state = STATE_PAUSED;
    // Opens InputScreen with no mode and empty data, unlike gameOver, which passes SUBMIT_SCORE
    // and the score string.
    InputScreen screen = new InputScreen(midlet, this, tileImage, arrowImage);
    this.show(screen);
    screen.open(null, "");
  }

  /**
   * A white copy one pixel down and right sits under the black text, giving a light drop shadow.
   */
  static void drawShadowText(String s, int x, int y, Graphics g) {
    g.setColor(0xffffff); // 先打印白色字
    g.drawString(s, x + 1, y + 1,
        Graphics.LEFT | Graphics.TOP);
    g.setColor(0); // 再打印黑色字
    g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
  }

  void drawButton(int x, int y, int w, int h, Graphics g, String s,
                  boolean drawBg, boolean center, boolean vcenter) {
    if (drawBg) { // 绘制按钮的背景
      g.setColor(218, 172, 154);
      g.fillRect(x, y, w, h);
      // The clip keeps tiles that overhang the right or bottom edge inside the button. It is reset
      // to the full screen afterwards, so later drawing is unaffected.
      g.setClip(x, y, w, h);
      // Tiles are stepped one pixel wider and taller than the image, which leaves thin gaps where
      // the fill colour shows through.
      int tw = tileImage.getWidth() + 1;
      int th = tileImage.getHeight() + 1;
      int right = x + w;
      int bottom = y + h;
      for (int ry = y; ry < bottom; ry += th) {
        for (int rx = x; rx < right; rx += tw) {
          g.drawImage(tileImage, rx, ry, Graphics.LEFT | Graphics.TOP);
        }
      }
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }
    g.setColor(0); // 绘制按钮的边框
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
    if (s != null && s.length() > 0) { // 绘制按钮文字，超宽时折行
      String substr = "";
      int charIndex = 0;
      // An estimate of the wrapped line count: text 100 pixels wide in a 40-pixel button gives 100
      // / 36 + 1 = 3 lines.
      int lines = font.stringWidth(s) / (w - 4) + 1;
      int tx;
      int ty = y;
      if (vcenter) {
        // Centres the estimated text block vertically. A block taller than the button gives a
        // negative offset, which the clamp below raises to y + 2.
        ty += (h - lines * (font.getHeight() + 1)) >> 1;
      } else {
        ty += 2;
      }
      if (ty < y + 2) {
        ty = y + 2;
      }
      while (lines > 0 && s.length() > 0) {
        tx = font.stringWidth(s); // 字符串显示宽度
        // Text that does not fit is cut at the last character that still leaves 4 pixels of
        // padding. The remainder is carried into the next pass of the while loop.
        if ((tx + 4) > w) {
          tx = 0;
          substr = "";
          for (charIndex = 0; (tx < w) && (charIndex < s.length());
               charIndex++) {
            char c = s.charAt(charIndex);
            int cw = font.charWidth(c);
            if ((tx + cw + 4) > w) {
              break;
            }
            substr += c;
            tx += cw;
          }
          s = s.substring(charIndex);
        } else {
          // When the remaining text fits, it is the last piece, and setting lines to 0 ends the
          // loop after this draw.
          substr = s;
          lines = 0;
        }
        // Centring uses tx, the width of the piece actually drawn, so each wrapped line is centred
        // on its own.
        drawShadowText(substr, center ? x + ((w - tx) >> 1) : x + 2, ty, g);
        ty += font.getHeight() + 1;
        lines--;
      }
    }
    // The light top and left edges and the dark bottom and right edges are drawn after the text,
    // so the bevel overlays it.
    g.setColor(255, 230, 230); // 绘制按钮的左、上边框
    g.drawLine(x, y + 1, x, y + h - 2);
    g.drawLine(x + 1, y, x + w - 2, y);
    g.setColor(120, 90, 90); // 绘制按钮的下、右边框
    g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
  }

  protected void drawScores(Graphics g) {
    int screenWidth = SCREEN_WIDTH;
    int screenHeight = SCREEN_HEIGHT;
    // With a 176-pixel width, col1 = 70 and col2 = 70 + 53 + 10 = 133.
    int col1 = screenWidth * 2 / 5;
    int col2 = col1 + ((screenWidth - col1) / 2) + 10;
    int y = 0;
    int h = font.getHeight() + 1;
    int[] colors = new int[]{0xefefff, 0xffffef};
    drawButton(0, y, screenWidth, h + 3, g,
        headerTexts[0], true, false, true);
    drawShadowText(headerTexts[1], col1, y + 1, g);
    drawShadowText(headerTexts[2], col2, y + 1, g);
    y += h + 3; // 记录列表开始时的y值
    for (int i = scrollOffset; i < recordCount; i++) { // 绘制记录列表
      // The colour comes from the record index rather than the screen row, so a row keeps its
      // colour while scrolling.
      g.setColor(colors[i % 2]);
      g.fillRect(0, y, screenWidth, h);
      g.setColor(0); // 绘制前景（昵称）
      g.drawString(names[i], 4, y + 1,
          Graphics.LEFT | Graphics.TOP);
      g.setColor(colors[i % 2]); // 绘制背景
      // Refilling from col1 - 2 to the right edge hides any part of a long name that runs into the
      // score and rank columns.
      g.fillRect(col1 - 2, y, screenWidth - col1 + 2, h);
      g.setColor(0); // 绘制前景（分数）
      g.drawString(scores[i] + "", col1, y + 1,
          Graphics.LEFT | Graphics.TOP);
      // The rank is i + 1 whatever the scroll position, so a scrolled list still shows true
      // places.
      g.drawString("" + (i + 1), col2, y + 1,
          Graphics.LEFT | Graphics.TOP);
      y += h;
      if (y >= screenHeight) {
        break;
      }
    }
    // Whatever the list leaves below its last row is cleared to white.
    if (y < screenHeight) {
      g.setColor(0xffffff);
      g.fillRect(0, y, screenWidth, screenHeight);
    }
  }

  protected void handleScoreKey(int keyCode) {
    int h;
    switch (keyCode) {
      case -1: // 上键
        if (scrollOffset > 0) {
          scrollOffset--;
        }
        repaint();
        break;
      case -2: // 下键
        h = font.getHeight() + 1; // 行高
        // The maximum scroll is recordCount minus the rows that fit under the header. With a row
        // height of 13 on a 208-pixel screen, 14 rows fit, so ten records give -4 and the list
        // never scrolls.
        h = recordCount - (SCREEN_HEIGHT - h - 3) / h; // 最大滚动值
        if (scrollOffset < h) {
          scrollOffset++;
          repaint();
        }
        break;
      // Any key other than -1 and -2 leaves the ranking and restores previousState.
      default:
        screenState = previousState;
        repaint();
        break;
    }
  }

  /**
   * With GameWorld.uploadToServer, the records are saved and the score is passed to InputScreen as
   * "SC=score" only when a name is given. Otherwise the score is ranked locally and the ranking is
   * shown.
   */
  public void gameOver(String name, int score) {
    if (GameWorld.uploadToServer) {
      state = STATE_PAUSED;
      saveRecords();
      String data = "";
      if (name != null) {
        data = "SC=" + score;
      }
      InputScreen screen = new InputScreen(midlet, this, tileImage, arrowImage);
      this.show(screen);
      screen.open(InputScreen.SUBMIT_SCORE, data);
    } else {
      // Makes this canvas current again before the ranking is drawn on it.
      show(this);
      if (name != null) {
        // An empty name is replaced by a default label, because an empty name marks a free slot
        // and would hide the entry.
        if (name.length() == 0) {
          name = "\u73a9\u5bb6"; // 玩家
        }
        insertScore(score, name); // 保存这次游戏的分数和玩家名称
      }
      saveRecords();
      // 计算记录条数
      recordCount = 0;
      while (recordCount < names.length && names[recordCount].length() > 0) {
        recordCount++;
      }
      // previousState records the screen that was showing, so a key on the ranking screen returns
      // there.
      previousState = screenState;
      screenState = RANKING; // 排行榜状态
      scrollOffset = 0;
      if (scene.isOpen()) {
        scene.toggle(); // 关闭场景
      }
      repaint();
    }
  }

  private byte insertScore(int score, String name) {
    int i, j;
    // The scan stops at the first empty slot or at the first score this one equals or beats. On
    // equal scores the new entry goes above the older one.
    for (i = 0; i < 10; i++) { // 找出名次
      if (names[i].length() == 0) { // 空位直接放入
        break;
      }
      if (score >= scores[i]) {
        // Shifts lower entries down one slot, dropping the entry in slot 9. With scores 50 and 30
        // filled, inserting 40 stops at i = 1 and gives 50, 40, 30.
        for (j = 9; j > i; j--) { // 名后的元素后移
          scores[j] = scores[j - 1];
          names[j] = names[j - 1];
        }
        break;
      }
    }
    // The result is -1 only when all ten slots are full and the score is below every entry.
    if (i >= 10) { // 不在前10名
      return -1;
    }
    scores[i] = score;
    names[i] = name;
    return (byte) i; // 在第i名
  }

  void loadRecords() { // 读取RecordStore中的记录
    DataInputStream dis = null;
    RecordStore rs = null;
    ByteArrayInputStream bais;
    int id, i;
    try {
      rs = RecordStore.openRecordStore(recordStoreName, true);
      // Record IDs start at 1. The loop decodes the first non-empty record, and the break below
      // stops it after that one.
      for (id = 1; id < rs.getNextRecordID(); id++) { //记录号从 1 开始
        if (rs.getRecordSize(id) > 0) {
          byte[] b = rs.getRecord(id); // 读出一条记录
          if (b != null) { // 有数据、不空
            bais = new ByteArrayInputStream(b, 0, b.length); // 解析
            dis = new DataInputStream(bais);
            // The read order must match the write order in saveRecords. If a record ends early,
            // the exception is swallowed: fields already read keep their new values, and the rest
            // keep their defaults.
            try { // 读出按键配置
              for (i = 0; i < keyCodes.length; i++) {
                keyCodes[i] = dis.readInt();
              }
              soundOn = dis.readBoolean();
              InputScreen.savedAccount = dis.readUTF();
              InputScreen.savedPassword = dis.readUTF();
              GameWorld.uploadToServer = dis.readBoolean();
              for (i = 0; i < 10; i++) { // 读出排行榜
                names[i] = dis.readUTF();
                scores[i] = dis.readInt();
              }
            } catch (Exception eof) {
            }
            dis.close();
            break; // 读完已有记录
          }
        }
      }
      // If opening or reading fails, the exception is ignored and every setting keeps its field
      // default.
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  void saveRecords() { // 向 RecordStore保存记录
    DataOutputStream dos;
    ByteArrayOutputStream baos;
    byte[] b = null;
    RecordStore rs;
    int i;
    try {
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      // Writes the same layout loadRecords reads: one int per binding, the sound flag, two account
      // strings, the upload flag, then ten name and score pairs.
      try { // 写出键盘配置
        for (i = 0; i < keyCodes.length; i++) {
          dos.writeInt(keyCodes[i]);
        }
        dos.writeBoolean(soundOn);
        dos.writeUTF(InputScreen.savedAccount);
        dos.writeUTF(InputScreen.savedPassword);
        dos.writeBoolean(GameWorld.uploadToServer);
        for (i = 0; i < 10; i++) {   // 保存排行榜数据
          dos.writeUTF(names[i]);
          dos.writeInt(scores[i]);
        }
        // The old store is deleted only after serializing, and the reopen below creates it empty,
        // so addRecord writes the only record. If no store exists yet, the exception from the
        // delete is swallowed and saving continues.
        RecordStore.deleteRecordStore(recordStoreName);
      } catch (Exception e) {
      }
      dos.close();
      b = baos.toByteArray(); // 生成要保存的数据
      rs = RecordStore.openRecordStore(recordStoreName, true); // 打开RecordStore
      rs.addRecord(b, 0, b.length); // 保存数据
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }
}
