/*
 * A positioned block of text or an image for menu screens, whose kind picks plain, highlighted,
 * button, box or hidden attribute rendering. layout turns text into right and bottom bounds by
 * wrapping per character at screen width, and draw renders it at a vertical scroll offset. setText
 * or setImage has to run before draw, since draw skips any item not yet laid out.
 */
package IxdaTo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextItem {
    static final int KIND_PLAIN = 0;
    static final int KIND_HIGHLIGHT = 1;
    static final int KIND_BUTTON = 2;
    static final int ALIGN_LEFT = 0;
    static final int ALIGN_CENTER = 1;
    static final int ALIGN_RIGHT = 2;
    static final int KIND_BOX = 3;
    static final int KIND_LINK = 4;
    /**
     * Attribute items take no width, are never drawn and only feed toAttributeString.
     */
    static final int KIND_ATTRIBUTE = 5;
    public int backColor;
    public int textColor;
    public int align = 0;
    public int kind;
    public int maxWidth;
    public int lineCount;

    public int left; // 左坐标
    public int top; // 上坐标
    public int right; // 右坐标
    public int bottom; // 下坐标

    public Font font;

    public String text = null;
    public String key = null;
    public String value = null;
    public String label = null;

    public boolean laidOut = false;
    public Image image = null;

    public TextItem(int left, int top, int backColor, int textColor,
                    Font font, int align) {
        this.backColor = backColor;
        this.textColor = textColor;
        this.maxWidth = 256;
        this.lineCount = 0;
        this.left = left;
        this.top = top;
        // Bounds start 4 px past the corner until setText or setImage lays the item out.
        this.right = this.left + 4;
        this.bottom = this.top + 4;
        this.font = font;
        this.align = align;
        this.kind = KIND_PLAIN;
    }

    int getItemHeight() {
        switch (this.kind) {
            case KIND_BUTTON:
            case KIND_BOX:
                // Buttons and boxes are 2 px taller for their border.
                return this.font.getHeight() + 4;
            default:
                return this.font.getHeight() + 2;
        }
    }

    String toAttributeString() {
        if (this.kind != KIND_BUTTON && this.kind != KIND_ATTRIBUTE) return null;
        // Gives key="text" with every double quote turned into a single quote, so the value cannot
        // end the quotes: key name, text a"b gives name="a'b". text must be set.
        return this.key + "=\"" + this.text.replace('"', '\'') + "\"";
    }

    boolean isSelectable() {
        switch (this.kind) {
            // Link and attribute items fall to the default and are not selectable.
            case KIND_HIGHLIGHT:
            case KIND_BUTTON:
            case KIND_BOX:
                return true;

            case KIND_PLAIN:
            default:
                return false;
        }
    }

    void setColors(int backColor, int textColor) {
        this.backColor = backColor;
        this.textColor = textColor;
    }

    static String stripControlChars(String s) {
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Drops every character below space, tabs and newlines included: "a\nb" becomes "ab".
            if (c < ' ') continue;
            s1 += c;
        }

        return s1;
    }

    void setText(String s, int i) {
        this.text = stripControlChars(s);
        layout(i);
        this.laidOut = true;
    }

    private void alignToWidth() {
        switch (this.align) {
            case ALIGN_CENTER:
                this.left += GameCanvas.SCREEN_WIDTH - this.right >> 1;
                this.right += GameCanvas.SCREEN_WIDTH - this.right >> 1;
                break;

            case ALIGN_RIGHT:
                // Right alignment moves the item so its right edge meets the screen edge.
                this.left += GameCanvas.SCREEN_WIDTH - this.right;
                this.right = GameCanvas.SCREEN_WIDTH;
                break;

            case ALIGN_LEFT:
            default:
                break;
        }
    }

    void setImage(Image image) {
        this.image = image;
        this.right = this.left + image.getWidth() + 2;
        int i = image.getHeight() + 2;
        // Image items are never shorter than one text line.
        if (i < this.font.getHeight() + 2)
            i = this.font.getHeight() + 2;
        this.bottom = this.top + i;
        alignToWidth();
        this.laidOut = true;
    }


    /**
     * Wraps per character at SCREEN_WIDTH; right becomes the widest line, bottom the last line's
     * top plus lineHeight.
     */
    public void layout(int lineHeight) {
        // Attribute items get zero width and one item height.
        if (this.kind == KIND_ATTRIBUTE) {
            this.right = this.left;
            this.bottom = this.top + getItemHeight();
            return;
        }

        int x = this.left;
        int y = this.top;
        int lines = 1;
        int widest = this.left;

        // A button or box whose text plus 16 px of chrome won't fit from left moves whole to the
        // next line: left 120 with 50 px of text needs 186 > 176, so left becomes 0 and top grows
        // by lineHeight.
        if (this.kind == KIND_BUTTON || this.kind == KIND_BOX) {
            int textWidth = text.length() > 0 ? this.font.stringWidth(this.text) : 0;
            if (this.left + textWidth + 16 > GameCanvas.SCREEN_WIDTH) {
                this.left = 0;
                this.top += lineHeight;
                widest = this.left;
                x = this.left;
                y = this.top;
            }
        }

        for (int index = 0; index < text.length(); index++) {
            char c = this.text.charAt(index);
            int charWidth = this.font.charWidth(c);

            // A character that overflows opens a new line at x 0, so wrapped lines start at the
            // screen edge, not at left.
            if (x + charWidth > GameCanvas.SCREEN_WIDTH) {
                if (widest < x)
                    widest = x;
                x = charWidth;
                y += lineHeight;
                lines++;
                continue;
            }

            x += charWidth;
            if (widest < x) {
                widest = x;
            }
        }

        this.right = widest;
        // Two lines at top 10 with lineHeight 14 give bottom 38.
        this.bottom = y + lineHeight;

        // Buttons add 16 px width, boxes 8, both 2 px height, matching the chrome drawn in draw.
        if (this.kind == KIND_BUTTON) {
            this.right += 16;
            this.bottom += 2;
        } else if (this.kind == KIND_BOX) {
            this.right += 8;
            this.bottom += 2;
        }
        // Only single-line items are aligned; wrapped text already spans the screen width.
        if (lines <= 1)
            alignToWidth();
    }

    void setLocation(int i, int j) {
        this.left = i;
        this.top = j;
    }

    void draw(int yOffset, Graphics g, boolean isSelected) {
        if (!laidOut)
            return;
        // Skipped when the top falls below the screen or the bottom lies within the top band of
        // font height + 4.
        if (top + yOffset > GameCanvas.SCREEN_HEIGHT
                || bottom + yOffset < font.getHeight() + 4)
            return;
        if (kind == KIND_ATTRIBUTE)
            return ;

        if (image != null) {
            g.drawImage(image, left, top + yOffset, Graphics.LEFT | Graphics.TOP);
        } else {
            if (text == null)
                return ;

            g.setFont(font);
            int i = left;
            int k = top + yOffset;
            int l = font.getHeight() + 2;

            int i1 = backColor;
            int j1 = textColor;
            // Plain items keep their colours when selected; only highlight items use i1 as each
            // character's background.
            if (isSelected && kind != KIND_PLAIN) {
                i1 = 0x6f6f7f;
                j1 = 0xefefff;
            }
            switch (kind) {
                case KIND_BUTTON:
                    // Unselected buttons get a grey shadow 2 px right and 1 px down; the white
                    // face and black text follow, inset 4 px.
                    if (!isSelected) {
                        g.setColor(0x5f5f5f);
                        g.fillRect(left + 2, top + 1 + yOffset, right - left - 1,
                                bottom - top - 1);
                    }
                    g.setColor(16777215);
                    g.fillRect(left, top + yOffset, right - left - 1, bottom
                            - top - 1);
                    g.setColor(0);
                    i += 4;
                    k++;
                    break;

                case KIND_BOX:
                    int j2 = left + 1;
                    int i3 = top + yOffset;
                    int k3 = right;
                    int l3 = bottom - 1 + yOffset;
                    // Boxes draw light top and left edges and dark bottom and right edges; text is
                    // inset 5 px and turns blue when selected.
                    if (!isSelected) {
                        g.setColor(0x5f5f5f);
                        g.fillRect(j2 + 1, i3 + 1, k3 - j2, l3 - i3);
                    }
                    g.setColor(0xafafaf);
                    g.fillRect(j2, i3, k3 - j2 - 1, l3 - i3 - 1);
                    g.setColor(0xefefef);
                    g.drawLine(j2, i3 + 1, j2, l3 - 3);
                    g.drawLine(j2 + 1, i3, k3 - 3, i3);
                    g.setColor(0x6f6f6f);
                    g.drawLine(j2 + 1, l3 - 2, k3 - 3, l3 - 2);
                    g.drawLine(k3 - 2, i3 + 1, k3 - 2, l3 - 3);
                    i += 5;
                    k++;
                    g.setColor(isSelected ? 0xaf : textColor);
                    break;

                case KIND_PLAIN:
                case KIND_HIGHLIGHT:
                default:
                    g.setColor(j1);
                    break;
            }

            for (int k1 = 0; k1 < text.length(); k1++) {
                char l1 = this.text.charAt(k1);
                int i2 = font.charWidth(l1);

                // Draw wraps like layout but steps lines by font height + 2.
                if (i + i2 > GameCanvas.SCREEN_WIDTH) {
                    int j2 = 0;
                    k += l;
                    if (kind == KIND_HIGHLIGHT) {
                        g.setColor(i1);
                        g.fillRect(j2, k, i2, l - 2);
                        g.setColor(j1);
                    }
                    g.drawChar(l1, j2, k, Graphics.LEFT|Graphics.TOP);
                    i = j2 + i2;
                    continue;
                }

                if (kind == KIND_HIGHLIGHT) {
                    g.setColor(i1);
                    g.fillRect(i, k, i2, l - 2);
                    g.setColor(j1);
                }
                g.drawChar(l1, i, k, Graphics.LEFT|Graphics.TOP);
                i += i2;
            }

            if (kind == KIND_BUTTON || kind == KIND_BOX) {
                // The outline is red when selected, black otherwise.
                g.setColor(isSelected ? 0xff0000 : 0);
                g.drawRect(left, top - 1 + yOffset, right - left - 1, bottom
                        - top - 1);
            }
        }
    }


}
