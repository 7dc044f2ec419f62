package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 2130968819;
        public static final int cardCornerRadius = 2130968820;
        public static final int cardElevation = 2130968821;
        public static final int cardMaxElevation = 2130968823;
        public static final int cardPreventCornerOverlap = 2130968824;
        public static final int cardUseCompatPadding = 2130968825;
        public static final int cardViewStyle = 2130968826;
        public static final int contentPadding = 2130968971;
        public static final int contentPaddingBottom = 2130968972;
        public static final int contentPaddingLeft = 2130968974;
        public static final int contentPaddingRight = 2130968975;
        public static final int contentPaddingTop = 2130968977;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099780;
        public static final int cardview_light_background = 2131099781;
        public static final int cardview_shadow_end_color = 2131099782;
        public static final int cardview_shadow_start_color = 2131099783;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165322;
        public static final int cardview_default_elevation = 2131165323;
        public static final int cardview_default_radius = 2131165324;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131951665;
        public static final int CardView = 2131951922;
        public static final int CardView_Dark = 2131951923;
        public static final int CardView_Light = 2131951924;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView = {
                16843071, 16843072, 2130968819, 2130968820, 2130968821, 2130968823,
                2130968824, 2130968825, 2130968971, 2130968972, 2130968974, 2130968975,
                2130968977
        };
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {}
    }
}
