package com.quanevel.JebKhata.Utils;

public class Constants {

    /**
     * Set when the language is changed in the settings, so that Back restarts the main screen.
     */
    public static boolean isLanguageSelected;
}
