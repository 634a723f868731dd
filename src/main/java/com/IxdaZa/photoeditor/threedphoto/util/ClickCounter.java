/*
 * Two shared mutable statics that callers read and reset: the tap count, which starts at 1, and
 * the threshold of 5.
 */
package com.IxdaZa.photoeditor.threedphoto.util;

/**
 * Counts the editor's tool taps: every maxClick-th one shows an ad and starts the count again.
 */
public class ClickCounter {
    public static int maxClick = 5;
    public static int counter = 1;
}
