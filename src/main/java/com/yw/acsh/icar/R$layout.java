/*
 * Gives each layout resource a fixed int ID as a static final constant, so other code can name a
 * layout by field instead of by number. All values share the upper half 0x7f09, and the lower half
 * counts up by one per line from 0x0000 to 0x0065. That gives 102 distinct IDs with no gaps or
 * repeats. The class holds no state and is read only through its static fields.
 */
package com.yw.acsh.icar;

/**
 * Final, with only static constants and a private constructor, so it is never subclassed or
 * instantiated and serves purely as a namespace for the layout IDs.
 */
public final class R$layout {
    /**
     * These are compile-time constants, so their values are copied into the bytecode of every
     * class that reads them. A changed value here reaches those callers only once they are
     * recompiled too. The abc_ entries open the range at index 0x0000.
     */
    public static final int abc_action_bar_title_item = 0x7f090000;
    public static final int abc_action_bar_up_container = 0x7f090001;
    public static final int abc_action_menu_item_layout = 0x7f090002;
    public static final int abc_action_menu_layout = 0x7f090003;
    public static final int abc_action_mode_bar = 0x7f090004;
    public static final int abc_action_mode_close_item_material = 0x7f090005;
    public static final int abc_activity_chooser_view = 0x7f090006;
    public static final int abc_activity_chooser_view_list_item = 0x7f090007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f090008;
    public static final int abc_alert_dialog_material = 0x7f090009;
    public static final int abc_alert_dialog_title_material = 0x7f09000a;
    public static final int abc_cascading_menu_item_layout = 0x7f09000b;
    public static final int abc_dialog_title_material = 0x7f09000c;
    public static final int abc_expanded_menu_layout = 0x7f09000d;
    public static final int abc_list_menu_item_checkbox = 0x7f09000e;
    public static final int abc_list_menu_item_icon = 0x7f09000f;
    public static final int abc_list_menu_item_layout = 0x7f090010;
    public static final int abc_list_menu_item_radio = 0x7f090011;
    public static final int abc_popup_menu_header_item_layout = 0x7f090012;
    public static final int abc_popup_menu_item_layout = 0x7f090013;
    public static final int abc_screen_content_include = 0x7f090014;
    public static final int abc_screen_simple = 0x7f090015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f090016;
    public static final int abc_screen_toolbar = 0x7f090017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f090018;
    public static final int abc_search_view = 0x7f090019;
    public static final int abc_select_dialog_material = 0x7f09001a;
    public static final int abc_tooltip = 0x7f09001b;
    /**
     * The first name without the abc_ prefix continues the same count at 0x001c, so prefixed and
     * unprefixed layouts share one ID sequence and cannot collide.
     */
    public static final int alarmset = 0x7f09001c;
    public static final int audio = 0x7f09001d;
    public static final int audio_item_left = 0x7f09001e;
    public static final int audio_item_right = 0x7f09001f;
    public static final int calendar = 0x7f090020;
    public static final int devicehistory = 0x7f090021;
    public static final int devicehistoryview = 0x7f090022;
    public static final int deviceinfo = 0x7f090023;
    public static final int devicelist = 0x7f090024;
    public static final int devicelist_item = 0x7f090025;
    public static final int devicemessage = 0x7f090026;
    public static final int devicetracking = 0x7f090027;
    public static final int devicezone = 0x7f090028;
    public static final int devicezone_list_item = 0x7f090029;
    public static final int devicezonepoint = 0x7f09002a;
    /**
     * fmapview and the six variants below it take the consecutive IDs 0x002b through 0x0031. Each
     * is a separate layout, so a variant must be chosen by its own constant, never by adding an
     * offset to this one.
     */
    public static final int fmapview = 0x7f09002b;
    public static final int fmapview_baidu = 0x7f09002c;
    public static final int fmapview_baidu_marker = 0x7f09002d;
    public static final int fmapview_gaode = 0x7f09002e;
    public static final int fmapview_google = 0x7f09002f;
    public static final int fmapview_google_marker = 0x7f090030;
    public static final int fmapview_pop_view = 0x7f090031;
    public static final int head_cus_listview = 0x7f090032;
    public static final int home = 0x7f090033;
    public static final int home_item = 0x7f090034;
    public static final int home_left = 0x7f090035;
    public static final int home_right = 0x7f090036;
    public static final int loading = 0x7f090037;
    public static final int login = 0x7f090038;
    public static final int login_tab_item_view = 0x7f090039;
    public static final int main = 0x7f09003a;
    public static final int main_tab_item_view = 0x7f09003b;
    public static final int message = 0x7f09003c;
    public static final int message_list_item = 0x7f09003d;
    public static final int mileage_count_item = 0x7f09003e;
    public static final int monitoring = 0x7f09003f;
    public static final int navigation = 0x7f090040;
    public static final int navigationview = 0x7f090041;
    public static final int notification_action = 0x7f090042;
    public static final int notification_action_tombstone = 0x7f090043;
    public static final int notification_template_custom_big = 0x7f090044;
    public static final int notification_template_icon_group = 0x7f090045;
    public static final int notification_template_part_chronometer = 0x7f090046;
    public static final int notification_template_part_time = 0x7f090047;
    public static final int offlinemap = 0x7f090048;
    public static final int offlinemap_all_item = 0x7f090049;
    public static final int offlinemap_loc_item = 0x7f09004a;
    public static final int pano_sdk_helper_view = 0x7f09004b;
    public static final int pano_viewb = 0x7f09004c;
    public static final int pano_viewg = 0x7f09004d;
    public static final int parking_item = 0x7f09004e;
    public static final int password = 0x7f09004f;
    public static final int pay = 0x7f090050;
    public static final int payresult = 0x7f090051;
    public static final int progressdialog = 0x7f090052;
    public static final int report = 0x7f090053;
    public static final int report_view = 0x7f090054;
    public static final int search_device = 0x7f090055;
    public static final int search_device_item = 0x7f090056;
    public static final int select_dialog_item_material = 0x7f090057;
    public static final int select_dialog_multichoice_material = 0x7f090058;
    public static final int select_dialog_singlechoice_material = 0x7f090059;
    public static final int setting = 0x7f09005a;
    public static final int setting_item = 0x7f09005b;
    /**
     * setting_item1 is a distinct layout from setting_item, with its own ID 0x005c; the trailing
     * digit is part of the name, not an index.
     */
    public static final int setting_item1 = 0x7f09005c;
    public static final int settingrecord = 0x7f09005d;
    public static final int settingrecord_list_item = 0x7f09005e;
    public static final int sim_query = 0x7f09005f;
    public static final int spinner_item = 0x7f090060;
    public static final int support_simple_spinner_dropdown_item = 0x7f090061;
    public static final int user_list = 0x7f090062;
    public static final int user_list_item = 0x7f090063;
    public static final int userinfo = 0x7f090064;
    /**
     * webview holds the last and highest ID, 0x7f090065, which is index 101. A new layout needs a
     * value no other field uses, or two names would resolve to the same resource.
     */
    public static final int webview = 0x7f090065;

    /**
     * The private constructor stops instantiation, since the class carries only static data.
     */
    private R$layout() {
    }
}
