/*
 * Shared constants for the default font and the save folder, plus helpers that give a view's
 * position in its window, which the tests add to view-local coordinates to build activity touch
 * events.
 */
package com.IxdaZa.photoeditor.threedphoto.util;

import android.view.View;

public class LayoutUtils {
    /** The default font's asset path. */
    public static final String fontFile = "fonts/Roboto-Light.ttf";
    /** The folder under Pictures that saved photos go to. */
    public static final String saveFolder = "PhotoEditor";

    /** The view's left edge in its window, the frame of the MotionEvents an activity gets. */
    public static int getOffsetX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in its window. */
    public static int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
