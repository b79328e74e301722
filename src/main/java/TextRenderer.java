import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. Four font slots are kept in fonts: 0 titles and the selected menu row, 1
 * body text, 2 the alternate look of menu rows, 3 numbers. No font image ships with the game, so
 * each slot is a BitmapFont whose font field holds the MIDP system font it draws with. The slot's
 * effects apply while drawing: getOffset() is added after every letter and nextBounceOffset()
 * moves each letter up or down.
 */
public final class TextRenderer {

    public static BitmapFont[] fonts = new BitmapFont[4];
    public static int fontIndex = 0;

    private static final int[] slotStyles = {Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_ITALIC, Font.STYLE_BOLD};
    private static final int[] slotSizes = {Font.SIZE_MEDIUM, Font.SIZE_MEDIUM, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    // Slot 0 starts one pixel letter-spaced, so its grow effect has room to breathe.
    private static final int[] slotOffsets = {1, 0, 0, 0};

    private static final int textColor = 16777215;
    private static final int highlightColor = 16766720;

    /**
     * Text between two ^ marks is drawn in the highlight colour; a highlight left open at the end
     * of a wrapped line goes on in the next one.
     */
    private boolean highlighted;
    private int left;
    private int right;

    /**
     * left and right bound the area the text is laid out in; no wrap width goes past it.
     */
    public TextRenderer(int left, int right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Makes the slot current, creating it on first use.
     */
    static void loadFont(int slot) {
        if(fonts[slot] == null) {
            fonts[slot] = new BitmapFont(null, "", 0, 1, 0, 0, new int[0][0], slotOffsets[slot], 0, 0);
            fonts[slot].font = Font.getFont(Font.FACE_SYSTEM, slotStyles[slot], slotSizes[slot]);
        }
        fontIndex = slot;
    }

    static BitmapFont currentFont() {
        loadFont(fontIndex);
        return fonts[fontIndex];
    }

    static int currentFontHeight() {
        return currentFont().font.getHeight();
    }

    /**
     * Ends the effects of every loaded slot.
     */
    static void resetFonts() {
        for(int i = 0; i < fonts.length; i++) {
            if(fonts[i] != null) {
                fonts[i].reset();
            }
        }
    }

    /**
     * Drops the slot; the next loadFont makes it again.
     */
    static void unloadFont(int slot) {
        if(fonts[slot] != null) {
            fonts[slot].dispose();
            fonts[slot] = null;
        }
    }

    /**
     * align 0 starts the text at x, 1 centres it on x and 2 ends it at x; y is the top of the
     * line. Each backslash-n starts a new line one font height lower, aligned the same. A null
     * text draws nothing.
     */
    public void drawLine(Graphics g, String text, int x, int y, int align) {
        highlighted = false;
        if(text == null) {
            return;
        }

        int start = 0;
        for(int end = text.indexOf("\\n"); end != -1; end = text.indexOf("\\n", start)) {
            drawSegment(g, text.substring(start, end), x, y, align);
            y += currentFontHeight();
            start = end + 2;
        }
        drawSegment(g, text.substring(start), x, y, align);
    }

    private void drawSegment(Graphics g, String text, int x, int y, int align) {
        if(text == null) {
            return;
        }

        BitmapFont slot = currentFont();
        if(align == 1) {
            x -= measureWidth(text) >> 1;
        } else if(align == 2) {
            x -= measureWidth(text);
        }

        // The caller's colour comes back afterwards, as with a font drawn from an image.
        int callerColor = g.getColor();
        g.setFont(slot.font);
        for(int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            if(letter == '^') {
                highlighted = !highlighted;
                continue;
            }

            g.setColor(highlighted ? highlightColor : textColor);
            g.drawChar(letter, x, y + slot.nextBounceOffset(), Graphics.TOP | Graphics.LEFT);
            x += slot.font.charWidth(letter) + slot.getOffset();
        }
        g.setColor(callerColor);
    }

    /**
     * Wraps at spaces to width and breaks at each backslash-n; spacing is added between lines.
     * Returns the y of the last line drawn.
     */
    public int drawWrappedText(Graphics g, String text, int x, int y, int align, int width, int spacing) {
        if(text == null) {
            return y;
        }

        Vector lines = wrap(text, width);
        highlighted = false;
        for(int i = 0; i < lines.size(); i++) {
            if(i > 0) {
                y += currentFontHeight() + spacing;
            }
            drawSegment(g, (String)lines.elementAt(i), x, y, align);
        }

        return y;
    }

    public int measureWrappedHeight(String text, int width, int spacing) {
        if(text == null) {
            return 0;
        }

        int lines = wrap(text, width).size();
        return lines * currentFontHeight() + (lines - 1) * spacing;
    }

    /**
     * Width in pixels with the current slot; the ^ marks take no room.
     */
    public int measureWidth(String text) {
        if(text == null) {
            return 0;
        }

        BitmapFont slot = currentFont();
        int width = 0;
        for(int i = 0; i < text.length(); i++) {
            if(text.charAt(i) != '^') {
                width += slot.font.charWidth(text.charAt(i)) + slot.getOffset();
            }
        }
        return width;
    }

    /**
     * Drawn only in the first half of each second, so the text blinks.
     */
    public void drawTimedLine(Graphics g, String text, int x, int y, int align) {
        if(isBlinkOn()) {
            drawLine(g, text, x, y, align);
        }
    }

    public void drawTimedWrapped(Graphics g, String text, int x, int y, int align, int width, int spacing) {
        if(isBlinkOn()) {
            drawWrappedText(g, text, x, y, align, width, spacing);
        }
    }

    private static boolean isBlinkOn() {
        return System.currentTimeMillis() % 1000L < 500L;
    }

    /**
     * Splits the text into lines no wider than width (a single longer word keeps a line of its
     * own). The two characters backslash and n end a line.
     */
    private Vector wrap(String text, int width) {
        if(width > right - left) {
            width = right - left;
        }

        Vector lines = new Vector();
        int start = 0;
        while(start <= text.length()) {
            int end = text.indexOf("\\n", start);
            if(end == -1) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width, lines);
            start = end + 2;
        }
        return lines;
    }

    private void wrapParagraph(String paragraph, int width, Vector lines) {
        String line = "";
        int start = 0;
        while(start < paragraph.length()) {
            int end = paragraph.indexOf(' ', start);
            if(end == -1) {
                end = paragraph.length();
            }

            String word = paragraph.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && measureWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        lines.addElement(line);
    }
}
