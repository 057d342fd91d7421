package com.meltator.autoformatedittext;

public final class R {
    public static final class attr {
        public static final int isDecimal = 0x7f0100e5;
    }

    public static final class string {
        public static final int app_name = 0x7f0a0052;
    }

    public static final class styleable {
        public static final int[] AutoFormatEditText = { 0x7f0100e5 };
        public static final int AutoFormatEditText_isDecimal = 0;
    }
}
