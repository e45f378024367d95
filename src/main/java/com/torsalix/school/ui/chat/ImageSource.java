/*
 * Turns a path into an image URI by prefixing the scheme that matches the type constant; an
 * unknown type returns an empty string.
 */
package com.torsalix.school.ui.chat;

public class ImageSource {
    public final static int FILE = 1;
    public final static int CONTENT = 2;
    public final static int ASSETS = 3;
    public final static int DRAWABLE = 4;

    public static String toUri(int type,String filePath) {

        switch (type) {
            case FILE:
                return "file://" + filePath;
            case CONTENT:
                return "content://" + filePath;
            case ASSETS:
                return "assets://" + filePath;
            case DRAWABLE:
                return "drawable://" + filePath;
        }
        return "";
    }
}
