/*
 * Shows the online service's pages on a full-screen canvas and sends back what the player enters.
 * open, or firing a page link or form button, goes through send, which paints the connecting line
 * and arms the timer. onTimeout then posts the saved values and any form lines, and load turns the
 * answer into TextItems that showItems lays out and makes current. paint draws them under a title
 * bar and, once a page with a timed link is up, arms the timer again for that link. The four
 * static saved values are shared by every instance and rewritten whenever a form is sent.
 */
package IxdaTo;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The online service 游戏快车. Pages come from the server that the JAD attribute Server-URL names,
 * fetched on FrameTimer's thread: a POST of the player's fields to Server-URL + page + "?" + data.
 * The answer is UTF-8 text, the title on the first line, then one item a line: kind, key, value,
 * label and text, separated by tabs.
 */
public class InputScreen extends FullCanvas implements CommandListener {
    static final String SUBMIT_SCORE = "score";
    static String nickname = "";
    static String phone = "";
    static String savedAccount = "";
    static String savedPassword = "";

    /**
     * Order matters: savedValue and storeValue map index 0 to nickname, 1 to phone, 2 to
     * savedAccount and 3 to savedPassword, and onTimeout sends them in this order.
     */
    private static final String[] SAVED_KEYS = {"nickname", "phone", "account", "password"};

    private MIDlet midlet;
    private MainCanvas owner;
    private Image arrowImage;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private FrameTimer timer;

    private String title = "游戏快车";
    Vector items = new Vector();
    /**
     * Index into items of the item the arrow points at, or -1 for none; every new page starts at
     * -1, so the first Down picks the first selectable item.
     */
    private int selected = -1;
    /**
     * Pixels the page is scrolled up; items are drawn at their layout y plus the title bar height
     * minus this value.
     */
    private int scroll = 0;
    private TextItem forward = null; // 页面的定时跳转，页面显示后才启动
    private TextItem editing = null;

    // 下一次请求：页面、附加参数和表单字段
    private String page = "";
    private String data = "";
    private String fields = "";

    public InputScreen(MIDlet midlet, MainCanvas owner, Image tileImage, Image arrowImage) {
        this.midlet = midlet;
        this.owner = owner;
        this.arrowImage = arrowImage;
        this.timer = new FrameTimer(this);
    }

    /**
     * page null is the service's home page. The request itself runs on the timer thread, once the
     * connecting line has been painted.
     */
    void open(String page, String data) {
        send(page, data, "");
    }

    /**
     * Stores what onTimeout will request and shows the connecting line first; a null page becomes
     * empty, so the URL is Server-URL itself.
     */
    private void send(String page, String data, String fields) {
        this.page = (page == null) ? "" : page;
        this.data = data;
        this.fields = fields;
        showLine("连接中...");
        repaint();
        // serviceRepaints waits until the connecting line is painted, so it is on screen before
        // the timer starts the blocking request.
        serviceRepaints();
        timer.arm(0);
    }

    /**
     * Called by FrameTimer: sends the request and shows the answer, or a line that says it failed.
     */
    void onTimeout() {
        HttpConnection c = null;
        try {
            String url = midlet.getAppProperty("Server-URL") + page;
            // For example a Server-URL ending in a slash, page rank and data id=1 give that URL
            // followed by rank?id=1; empty data adds no question mark.
            if (data.length() > 0) url += "?" + data;
            StringBuffer body = new StringBuffer();
            // The four saved values go first, one attribute line each from a throwaway hidden
            // TextItem, so every request carries them, not only form submits.
            for (int i = 0; i < SAVED_KEYS.length; i++) {
                TextItem t = new TextItem(0, 0, 0, 0, font, TextItem.ALIGN_LEFT);
                t.kind = TextItem.KIND_ATTRIBUTE;
                t.key = SAVED_KEYS[i];
                t.text = savedValue(SAVED_KEYS[i]);
                body.append(t.toAttributeString()).append('\n');
            }
            body.append(fields);
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = c.openOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an exception, so it ends in the failure line like
            // a network error.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) buf.write(b);
            in.close();
            load(new String(buf.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            // Catches every failure of the request and of load, such as a kind that is not a
            // number or an image that cannot be created, and replaces the page with one line
            // holding the exception text.
            showLine("连接失败: " + e.toString());
        } finally {
            try {
                if (c != null) c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The first line is the title, each later line one TextItem. A trailing newline adds no item
     * because the loop needs a character after it; an empty line in between gives parseInt an
     * empty string, which throws.
     */
    private void load(String answer) throws Exception {
        Vector list = new Vector();
        TextItem link = null;
        int start = answer.indexOf('\n');
        String head = answer.substring(0, start < 0 ? answer.length() : start);
        while (start >= 0 && start + 1 < answer.length()) {
            int end = answer.indexOf('\n', start + 1);
            String line = answer.substring(start + 1, end < 0 ? answer.length() : end);
            start = end;
            String[] f = new String[5];
            int p = 0;
            for (int i = 0; i < 5; i++) {
                int q = (i < 4) ? line.indexOf('\t', p) : -1;
                f[i] = line.substring(p, q < 0 ? line.length() : q);
                p = q + 1;
            }
            TextItem t = new TextItem(0, 0, 0xffffff, 0, font, TextItem.ALIGN_LEFT);
            t.kind = Integer.parseInt(f[0]);
            t.key = f[1];
            t.value = f[2];
            t.label = f[3];
            t.text = f[4];
            if (t.kind == TextItem.KIND_BUTTON && savedValue(t.key) != null) t.text = savedValue(t.key);
            if (t.kind == TextItem.KIND_PLAIN && t.value.length() > 0) t.image = Image.createImage(t.value);
            if (t.kind == TextItem.KIND_HIGHLIGHT) t.textColor = 0x0000cf;
            if (t.kind == TextItem.KIND_LINK) link = t;
            list.addElement(t);
        }
        // title and items change only after every line has parsed, so a failed answer keeps the
        // old title above the failure line.
        title = head;
        showItems(list, link);
    }

    private void showLine(String s) {
        TextItem line = new TextItem(0, 0, 0xffffff, 0, font, TextItem.ALIGN_LEFT);
        line.text = s;
        Vector list = new Vector();
        list.addElement(line);
        showItems(list, null);
    }

    /**
     * Lays out a new page's items and shows them from the top, nothing selected.
     */
    private void showItems(Vector list, TextItem link) {
        layout(list);
        selected = -1;
        scroll = 0;
        forward = link;
        items = list;
    }

    /**
     * One item under the other, right of the selection arrow; hidden fields take no room.
     */
    private void layout(Vector list) {
        int y = 0;
        for (int i = 0; i < list.size(); i++) {
            TextItem t = (TextItem) list.elementAt(i);
            t.setLocation(arrowImage.getWidth() + 2, y);
            if (t.image != null) t.setImage(t.image);
            else t.setText(t.text, font.getHeight() + 2);
            if (t.kind != TextItem.KIND_ATTRIBUTE) y = t.bottom + 2;
        }
    }

    /**
     * The saved value behind an input field's key, or null for any other key.
     */
    private static String savedValue(String key) {
        if (SAVED_KEYS[0].equals(key)) return nickname;
        if (SAVED_KEYS[1].equals(key)) return phone;
        if (SAVED_KEYS[2].equals(key)) return savedAccount;
        if (SAVED_KEYS[3].equals(key)) return savedPassword;
        return null;
    }

    private static void storeValue(String key, String value) {
        if (SAVED_KEYS[0].equals(key)) nickname = value;
        else if (SAVED_KEYS[1].equals(key)) phone = value;
        else if (SAVED_KEYS[2].equals(key)) savedAccount = value;
        else if (SAVED_KEYS[3].equals(key)) savedPassword = value;
    }

    private TextItem item(int i) {
        return (TextItem) items.elementAt(i);
    }

    private int barHeight() {
        return font.getHeight() + 4;
    }

    protected void paint(Graphics g) {
        int w = GameCanvas.SCREEN_WIDTH;
        int h = GameCanvas.SCREEN_HEIGHT;
        int top = barHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < items.size(); i++) {
            // top - scroll turns page positions into screen positions: with a 16-pixel bar and
            // scroll 30, an item at page y 40 is drawn at 26.
            item(i).draw(top - scroll, g, i == selected);
        }
        if (selected >= 0) {
            g.drawImage(arrowImage, 1, item(selected).top + top - scroll + (font.getHeight() >> 1),
                    Graphics.LEFT | Graphics.VCENTER);
        }
        g.setFont(font);
        g.setColor(0xb3a8ca);
        g.fillRect(0, 0, w, top);
        MainCanvas.drawShadowText(title, 2, 2, g);
        String left = "确定";
        String right = "返回";
        // The buttons sit one bar height plus 2 pixels above the bottom; the right one is placed
        // by its text width so it ends 4 pixels from the right edge.
        int by = h - top - 2;
        owner.drawButton(4, by, font.stringWidth(left) + 6, top, g, left, true, true, true);
        int iw = font.stringWidth(right);
        owner.drawButton(w - iw - 10, by, iw + 6, top, g, right, true, true, true);
        // 定时跳转在页面显示之后启动，这时计时器已空闲
        if (forward != null && !timer.isArmed()) {
            // The jump asks for the link's value as the page, with no data or fields, after the
            // delay its label gives; forward is cleared so it is armed only once per page.
            page = forward.value;
            data = "";
            fields = "";
            timer.arm(Integer.parseInt(forward.label));
            forward = null;
        }
    }

    /**
     * Up/Down select the next selectable item, or scroll a line when there is none; fire and the
     * left soft key act on the selection; the right soft key returns to the owner.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                move(-1);
                break;
            case -2:
                move(1);
                break;
            case -5:
            case -6:
                if (selected >= 0) act(item(selected));
                break;
            case -7:
                // Cancelling first keeps a pending request or timed jump from replacing the page
                // after the player has left.
                timer.cancel();
                owner.show(owner);
                return;
        }
        repaint();
    }

    private void move(int step) {
        int view = GameCanvas.SCREEN_HEIGHT - 2 * barHeight() - 2;
        int i = selected + step;
        while (i >= 0 && i < items.size() && !item(i).isSelectable()) i += step;
        if (i >= 0 && i < items.size()) {
            selected = i;
            // Scrolls just enough to show the whole item: with view 174, an item from 180 to 200
            // and scroll 0, scroll becomes 26.
            if (item(i).top < scroll) scroll = item(i).top;
            if (item(i).bottom > scroll + view) scroll = item(i).bottom - view;
        } else {
            // No selectable item that way: scroll one line, the font height plus 2, but not past
            // the last item's bottom nor above 0; when the page fits the view, end is negative and
            // scroll stays 0.
            int end = item(items.size() - 1).bottom - view;
            scroll += step * (font.getHeight() + 2);
            if (scroll > end) scroll = end;
            if (scroll < 0) scroll = 0;
        }
    }

    private void act(TextItem t) {
        switch (t.kind) {
            case TextItem.KIND_HIGHLIGHT:
                open(t.value, "");
                break;
            case TextItem.KIND_BUTTON:
                editing = t;
                TextBox box = new TextBox(t.label, t.text, 64, TextField.ANY);
                box.addCommand(new Command("确定", Command.OK, 1));
                box.addCommand(new Command("取消", Command.BACK, 1));
                box.setCommandListener(this);
                owner.show(box);
                break;
            case TextItem.KIND_BOX:
                // Every item that yields an attribute line goes into the form in page order, and
                // its text is saved first when its key is a saved key, so the request carries the
                // new value in both parts of the body.
                StringBuffer form = new StringBuffer();
                for (int i = 0; i < items.size(); i++) {
                    String s = item(i).toAttributeString();
                    if (s == null) continue;
                    storeValue(item(i).key, item(i).text);
                    form.append(s).append('\n');
                }
                send(t.value, "", form.toString());
                break;
        }
    }

    /**
     * The TextBox's OK puts its text into the edited field; any command comes back here.
     */
    public void commandAction(Command c, Displayable d) {
        // Only OK takes the text; the layout is redone because new text can change the item's
        // height and so every item below it. Any other command returns with the field unchanged.
        if (c.getCommandType() == Command.OK) {
            editing.text = ((TextBox) d).getString();
            layout(items);
        }
        owner.show(this);
    }
}
