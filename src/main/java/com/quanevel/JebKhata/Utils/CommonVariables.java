package com.quanevel.JebKhata.Utils;

/**
 * Values shared by the screens: the last network check and the prefix of the uploaded images.
 */
public class CommonVariables {

    public static boolean connected;

    public static String baseImageUrl = "";
}
