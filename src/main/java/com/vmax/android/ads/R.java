package com.vmax.android.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772030;
        public static final int adSizes = 2130772031;
        public static final int adUnitId = 2130772032;
        public static final int imageAspectRatio = 2130772234;
        public static final int imageAspectRatioAdjust = 2130772233;
        public static final int circleCrop = 2130772235;
        public static final int scopeUris = 2130772293;
        public static final int colorScheme = 2130772292;
        public static final int buttonSize = 2130772291;
        public static final int vmax_adspot_id = 2130772371;
        public static final int vmax_UX_type = 2130772372;
        public static final int is_context_wrapper = 2130772373;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624160;
        public static final int common_google_signin_btn_text_light = 2131624161;
        public static final int common_google_signin_btn_text_dark_default = 2131624001;
        public static final int common_google_signin_btn_text_dark_disabled = 2131624002;
        public static final int common_google_signin_btn_text_dark_focused = 2131624003;
        public static final int common_google_signin_btn_text_dark_pressed = 2131624004;
        public static final int common_google_signin_btn_text_light_default = 2131624005;
        public static final int common_google_signin_btn_text_light_disabled = 2131624006;
        public static final int common_google_signin_btn_text_light_focused = 2131624007;
        public static final int common_google_signin_btn_text_light_pressed = 2131624008;
        public static final int vmax_black = 2131624131;
        public static final int vmax_cta_not_selected = 2131624132;
        public static final int vmax_cta_selected = 2131624133;
        public static final int vmax_dark_gray = 2131624134;
        public static final int vmax_white = 2131624135;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837618;
        public static final int common_google_signin_btn_icon_dark = 2130837619;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837620;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837621;
        public static final int common_google_signin_btn_icon_light = 2130837624;
        public static final int common_google_signin_btn_icon_light_focused = 2130837625;
        public static final int common_google_signin_btn_icon_light_normal = 2130837626;
        public static final int common_google_signin_btn_text_dark = 2130837628;
        public static final int common_google_signin_btn_text_dark_focused = 2130837629;
        public static final int common_google_signin_btn_text_dark_normal = 2130837630;
        public static final int common_google_signin_btn_text_light = 2130837633;
        public static final int common_google_signin_btn_text_light_focused = 2130837634;
        public static final int common_google_signin_btn_text_light_normal = 2130837635;
        public static final int vmax_adchoices = 2130837700;
        public static final int vmax_browser_bkgrnd = 2130837701;
        public static final int vmax_browser_leftarrow = 2130837702;
        public static final int vmax_browser_leftarrow_disabled = 2130837703;
        public static final int vmax_browser_refresh = 2130837704;
        public static final int vmax_browser_rightarrow = 2130837705;
        public static final int vmax_browser_rightarrow_disabled = 2130837706;
        public static final int vmax_browser_unrightarrow = 2130837707;
        public static final int vmax_btn_enabled = 2130837708;
        public static final int vmax_button = 2130837709;
        public static final int vmax_cancel_button = 2130837710;
        public static final int vmax_close_advertisement = 2130837711;
        public static final int vmax_close_advertisement_video = 2130837712;
        public static final int vmax_fullscreen_icon = 2130837713;
        public static final int vmax_inline_bg = 2130837714;
        public static final int vmax_inline_skip = 2130837715;
        public static final int vmax_minimize_icon = 2130837716;
        public static final int vmax_mute = 2130837717;
        public static final int vmax_progress = 2130837718;
        public static final int vmax_replay = 2130837719;
        public static final int vmax_rotate_to_landscape = 2130837720;
        public static final int vmax_rotate_to_portrait = 2130837721;
        public static final int vmax_skip = 2130837722;
        public static final int vmax_skipbg = 2130837723;
        public static final int vmax_unmute = 2130837724;
        public static final int vmax_video_progress_drawable = 2130837725;
        public static final int vmax_wv_btn_selector = 2130837726;
        public static final int vmax_wv_left_arrow_selector = 2130837727;
        public static final int vmax_wv_right_arrow_selector = 2130837728;
    }
    public static final class id {
        public static final int none = 2131689496;
        public static final int auto = 2131689513;
        public static final int dark = 2131689546;
        public static final int icon_only = 2131689543;
        public static final int light = 2131689547;
        public static final int standard = 2131689544;
        public static final int wide = 2131689545;
        public static final int adjust_height = 2131689531;
        public static final int adjust_width = 2131689532;
        public static final int fullscreen_content = 2131689798;
        public static final int pb_loading = 2131689797;
        public static final int wv_secondary_view = 2131689799;
        public static final int iv_web_close_button = 2131689800;
        public static final int iv_backward = 2131689801;
        public static final int iv_forward = 2131689802;
        public static final int iv_reload = 2131689803;
        public static final int iv_orientation = 2131689804;
        public static final int iv_cancel_button = 2131689805;
        public static final int pb_billBoard_progress = 2131689806;
        public static final int iv_close_button = 2131689807;
        public static final int mVideoContainer = 2131689808;
        public static final int incontentDialogFragmentVideo = 2131689809;
        public static final int iv_vmax_smallscreen = 2131689810;
        public static final int progressCount = 2131689811;
        public static final int vv_vast_video = 2131689812;
        public static final int skipLayout = 2131689813;
        public static final int iv_close_button_bg1 = 2131689814;
        public static final int skipdelayLayout = 2131689815;
        public static final int iv_close_button_bg = 2131689816;
        public static final int mediacontroller_progress = 2131689817;
        public static final int tv_skip_text = 2131689818;
        public static final int fl_video_container = 2131689819;
        public static final int pb_video_loading = 2131689820;
        public static final int video_errortext = 2131689821;
        public static final int progressLayout = 2131689822;
        public static final int replayLayout = 2131689823;
        public static final int iv_replay_video = 2131689824;
        public static final int smallscreenLayout = 2131689825;
        public static final int fullscreenLayout = 2131689826;
        public static final int iv_vmax_fullscreen = 2131689827;
        public static final int iv_skipcircle_button = 2131689828;
        public static final int iv_sound_button = 2131689829;
        public static final int vmaxAdPlayer = 2131689830;
    }
    public static final class layout {
        public static final int vmax_activity_web_view_fullscreen = 2130968705;
        public static final int vmax_billboard_layout = 2130968706;
        public static final int vmax_incontent_dialog_fragment = 2130968707;
        public static final int vmax_native_mediaview_layout = 2130968708;
        public static final int vmax_vast_bilboard_layout = 2130968709;
        public static final int vmax_vast_inline_layout = 2130968710;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131230762;
        public static final int common_google_play_services_enable_text = 2131230763;
        public static final int common_google_play_services_enable_title = 2131230764;
        public static final int common_google_play_services_install_button = 2131230765;
        public static final int common_google_play_services_install_title = 2131230767;
        public static final int common_google_play_services_notification_ticker = 2131230768;
        public static final int common_google_play_services_unknown_issue = 2131230769;
        public static final int common_google_play_services_unsupported_text = 2131230770;
        public static final int common_google_play_services_update_button = 2131230771;
        public static final int common_google_play_services_update_text = 2131230772;
        public static final int common_google_play_services_update_title = 2131230773;
        public static final int common_google_play_services_updating_text = 2131230774;
        public static final int common_google_play_services_wear_update_text = 2131230775;
        public static final int common_open_on_phone = 2131230776;
        public static final int common_signin_button_text = 2131230777;
        public static final int common_signin_button_text_long = 2131230778;
        public static final int vmax_advertisment_text = 2131231028;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131362184;
        public static final int style_vmax_button = 2131362295;
        public static final int style_vmax_button_480 = 2131362296;
        public static final int style_vmax_button_infeed = 2131362297;
        public static final int vmax_iconPopup = 2131362299;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f01003e, 0x7f01003f, 0x7f010040 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f010109, 0x7f01010a, 0x7f01010b };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] SignInButton = { 0x7f010143, 0x7f010144, 0x7f010145 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] VmaxAdView = { 0x7f010193, 0x7f010194, 0x7f010195 };
        public static final int VmaxAdView_vmax_adspot_id = 0;
        public static final int VmaxAdView_vmax_UX_type = 1;
        public static final int VmaxAdView_is_context_wrapper = 2;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131558413;
    }
}
