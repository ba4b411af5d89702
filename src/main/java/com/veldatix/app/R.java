package com.veldatix.app;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f080001;
        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040009;
        public static int muja_icon = 0x7f04000b;
        public static int muja_logo = 0x7f04000c;
        public static int muja_splash_icon = 0x7f04000d;
        private drawable() {}
    }

    public static final class color {
        public static int brand_dark = 0x7f020002;
        public static int gold = 0x7f020006;
        public static int ember = 0x7f020005;
        private color() {}
    }

    public static final class style {
        public static int Theme_VeldaTix = 0x7f090011;
        public static int Theme_VeldaTix_Starting = 0x7f090012;
        private style() {}
    }
}
