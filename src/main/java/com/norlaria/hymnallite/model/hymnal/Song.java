/*
 * Song is a plain data holder for one row of the hymnal list. The row is either a song, with
 * Spanish and English names and texts, a favorite flag, MP3 and PDF file states and a display
 * number, or a separator that shows only separatorName. The result and songDay flags decide how
 * the list adapter titles the row, and the getters getName and getVerse return only the Spanish
 * fields.
 */
package com.norlaria.hymnallite.model.hymnal;

public class Song {

    /**
     * The three file states are stored in mp3 and pdf, and the adapter picks an icon for each one.
     */
    public static final int FILE_NOT_AVAILABLE = 0;
    public static final int FILE_AVAILABLE = 1;
    public static final int FILE_DOWNLOADED = 2;

    private String id;
    /**
     * Names and texts start as empty strings, so their getters return "" rather than null until
     * they are set; id and separatorName start as null.
     */
    private String nameEs = "";
    private String nameEn = "";
    private String en = "";
    private String es = "";
    private boolean favorite = false;
    /**
     * Holds one of the FILE_ constants; the default 0 equals FILE_NOT_AVAILABLE.
     */
    private int mp3;
    private int pdf;
    private boolean result;
    private int number;
    private boolean separator;
    private String separatorName;
    private boolean songDay;

    public Song() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getNameEn() {
        return nameEn;
    }

    /**
     * Always returns the Spanish name, whatever nameEn holds; the adapter shows this value as the
     * row text.
     */
    public String getName() {
        return nameEs;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    /**
     * Returns the Spanish text es; en is reached only through getEn.
     */
    public String getVerse() {
        return getEs();
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getMp3() {
        return mp3;
    }

    public void setMp3(int mp3) {
        this.mp3 = mp3;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public String getSeparatorName() {
        return separatorName;
    }

    public void setSeparatorName(String separatorName) {
        this.separatorName = separatorName;
    }

    public int getPdf() {
        return pdf;
    }

    public void setPdf(int pdf) {
        this.pdf = pdf;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isSongDay() {
        return songDay;
    }

    public void setSongDay(boolean songDay) {
        this.songDay = songDay;
    }
}
