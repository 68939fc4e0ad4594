package com.norlaria.hymnallite.model.settings;

/**
 * The reading settings as stored: the font index and the positions of the size, width and line
 * height bars.
 */
public class HymnalSetting {

    private int font;
    private int fontSize;
    private int width;
    private int lineHeight;

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * The font size in pixels: bar position 0 is 12 px, each step adds 2.
     */
    public int getFixFontSize() {
        return 12 + fontSize * 2;
    }

    /**
     * The lyrics width in pixels: bar position 0 is 200 px, each step adds 20.
     */
    public int getFixWidth() {
        return 200 + width * 20;
    }
}
