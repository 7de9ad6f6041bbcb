package com.minotro;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
        private mipmap() {}
    }

    public static final class drawable {
        public static int icon_zeus = 2130968587;
        public static int icon_hu = 2130968586;
        public static int banner_hero = 2130968576;
        public static int ic_tab_home = 2130968585;
        public static int ic_tab_history = 2130968584;
        public static int ic_launcher_foreground = 2130968583;
        private drawable() {}
    }

    public static final class color {
        public static int brand_gold = 2130837506;
        public static int ic_launcher_background = 2130837509;
        private color() {}
    }

    public static final class string {
        public static int app_name = 2131296257;
        private string() {}
    }

    public static final class style {
        public static int Theme_ChipStore = 2131361802;
        private style() {}
    }
}
