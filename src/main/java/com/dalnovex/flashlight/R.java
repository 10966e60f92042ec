package com.dalnovex.flashlight;

public final class R {

    public static final class attr {
        public static final int alignTop = 2130771969;
        public static final int angle = 2130771971;
        public static final int resId = 2130771968;
        public static final int showRatio = 2130771970;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int appwidget_bg = 2130837504;
        public static final int appwidget_dark_bg = 2130837505;
        public static final int appwidget_dark_bg_focused = 2130837506;
        public static final int bg = 2130837507;
        public static final int btn_power = 2130837508;
        public static final int btn_power_actived = 2130837509;
        public static final int btn_power_pressed = 2130837510;
        public static final int btn_selected_led = 2130837511;
        public static final int btn_selected_power = 2130837512;
        public static final int btn_selected_power_actived = 2130837513;
        public static final int compass_bg = 2130837514;
        public static final int compass_details = 2130837515;
        public static final int compass_mask = 2130837516;
        public static final int ic_launcher = 2130837517;
        public static final int icon = 2130837518;
        public static final int led = 2130837519;
        public static final int led_actived = 2130837520;
        public static final int led_sos = 2130837521;
        public static final int off_widget = 2130837522;
        public static final int on_widget = 2130837523;
        public static final int rotate_switch = 2130837524;
        public static final int rotate_switch_mask = 2130837525;
        public static final int rotate_value = 2130837526;
        public static final int shadow = 2130837527;
        public static final int sos_off_widget = 2130837528;
        public static final int sos_on_widget = 2130837529;
    }

    public static final class id {
        public static final int btnLed = 2131296259;
        public static final int btnPower = 2131296263;
        public static final int btnPowerWidget = 2131296268;
        public static final int btnSOSWidget = 2131296269;
        public static final int ivCompass = 2131296258;
        public static final int ivCompassBg = 2131296257;
        public static final int ivRotateSwitch = 2131296261;
        public static final int ivRotate_value = 2131296260;
        public static final int ivShadow = 2131296262;
        public static final int rlRoot = 2131296256;
        public static final int tvResult = 2131296267;
        public static final int tvX = 2131296264;
        public static final int tvY = 2131296265;
        public static final int tvZ = 2131296266;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int flashlight_widget = 2130903041;
    }

    public static final class raw {
        public static final int click_off = 2131034112;
        public static final int click_on = 2131034113;
        public static final int release_off = 2131034114;
        public static final int release_on = 2131034115;
        public static final int tick = 2131034116;
        public static final int tock = 2131034117;
    }

    public static final class string {
        public static final int action_settings = 2131165185;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165186;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class styleable {
        public static final int[] GLImageView = {R.attr.resId, R.attr.alignTop, R.attr.showRatio, R.attr.angle};
        public static final int GLImageView_alignTop = 1;
        public static final int GLImageView_angle = 3;
        public static final int GLImageView_resId = 0;
        public static final int GLImageView_showRatio = 2;
    }

    public static final class xml {
        public static final int flashlight_widget = 2130968576;
    }
}
