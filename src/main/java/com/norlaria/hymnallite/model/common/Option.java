package com.norlaria.hymnallite.model.common;

/**
 * One entry of the viewer's options dialogs. The type says what a tap does; the comment types are
 * also sent to the server as the comment's type.
 */
public class Option {

    public static final String TYPE_HYMNAL = "HYMNAL";
    public static final String TYPE_HYMNAL_DAY = "HYMNAL_DAY";
    public static final String TYPE_GENNERAL = "GENERAL";
    public static final String DOWNLOAD_MP3 = "DOWNLOAD_MP3";
    public static final String DOWNLOAD_PDF = "DOWNLOAD_PDF";

    private String name;
    private int icon;
    private String type;

    public Option(String name, int icon, String type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
