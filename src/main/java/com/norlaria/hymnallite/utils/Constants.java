package com.norlaria.hymnallite.utils;

public class Constants {

    /**
     * Font names for the reading settings. The font at position i is the asset html/fonts/i.ttf.
     */
    public static final String[] FONT_ARRAY_FILES = {"DejaVu Serif", "DejaVu Sans Mono", "DejaVu Serif Italic"};

    /**
     * The app's server, for the comment API and the static MP3 and PDF files. The system property
     * hymnallite.server points it elsewhere, such as a server on this machine.
     */
    public static String URL_SERVER = System.getProperty("hymnallite.server", "http://203.0.113.10:3001/");
}
