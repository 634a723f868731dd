package me.grantland.widget;

public final class R {

    public static final class styleable {
        // Attribute resource ids for minTextSize, precision and sizeToFit
        public static final int[] AutofitTextView = { 2130968824, 2130968851, 2130968883 };
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
    }
}
