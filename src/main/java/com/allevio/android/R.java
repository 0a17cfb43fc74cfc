package com.allevio.android;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f080036;
    }
    public static final class string {
        public static final int app_name=0x7f050048;
        public static final int hello_world=0x7f050075;
        public static final int menu_settings=0x7f050099;
        public static final int title_activity_main=0x7f0500ce;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001d;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f0200a3;
        public static final int ic_launcher=0x7f0200b3;
    }
}
