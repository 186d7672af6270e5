package com.torronix.appvalidator;

public final class R {

    public static final class drawable {
        public static final int buttonshadow = 2130837589;
        public static final int firmatrasp = 2130837644;
    }

    public static final class id {
        public static final int a = 2131689667;
        public static final int btn_dialog = 2131689670;
        public static final int l = 2131689668;
        public static final int text_dialog = 2131689669;
    }

    public static final class layout {
        public static final int dialog = 2130968629;
    }

    public static final class string {
        public static final int app_name = 2131230823;
    }
}
