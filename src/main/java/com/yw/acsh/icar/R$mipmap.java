/*
 * Maps each mipmap image resource to a fixed int ID held in a static final constant. The values
 * share the upper half 0x7f0a and count up by one per line from 0x0000 to 0x002f, giving 48
 * distinct IDs. The class has no state and is used only through its fields.
 */
package com.yw.acsh.icar;

public final class R$mipmap {
    public static final int audio_long_icon = 0x7f0a0000;
    public static final int bg_nav = 0x7f0a0001;
    public static final int btn_alarm = 0x7f0a0002;
    public static final int btn_command = 0x7f0a0003;
    /**
     * Several images come as normal and pressed pairs on adjacent IDs, here 0x0004 and 0x0005.
     * They are separate resources, so code that shows both states must reference both constants.
     */
    public static final int btn_device_normal = 0x7f0a0004;
    public static final int btn_device_pressed = 0x7f0a0005;
    public static final int btn_deviceinfo = 0x7f0a0006;
    public static final int btn_devicemess = 0x7f0a0007;
    public static final int btn_edit_box = 0x7f0a0008;
    public static final int btn_fence = 0x7f0a0009;
    public static final int btn_history = 0x7f0a000a;
    public static final int btn_instructions = 0x7f0a000b;
    public static final int btn_issuetrack = 0x7f0a000c;
    public static final int btn_issuetrack_pre = 0x7f0a000d;
    public static final int btn_login = 0x7f0a000e;
    public static final int btn_logout = 0x7f0a000f;
    public static final int btn_mileage = 0x7f0a0010;
    public static final int btn_modifypass = 0x7f0a0011;
    public static final int btn_monitor = 0x7f0a0012;
    public static final int btn_offlinemap = 0x7f0a0013;
    public static final int btn_periphery = 0x7f0a0014;
    public static final int btn_phone_normal = 0x7f0a0015;
    public static final int btn_phone_pressed = 0x7f0a0016;
    public static final int btn_plane_map = 0x7f0a0017;
    public static final int btn_recharge = 0x7f0a0018;
    public static final int btn_recording = 0x7f0a0019;
    public static final int btn_refresh = 0x7f0a001a;
    public static final int btn_remember_normal = 0x7f0a001b;
    public static final int btn_remember_pressed = 0x7f0a001c;
    public static final int btn_satellite_map = 0x7f0a001d;
    public static final int btn_service = 0x7f0a001e;
    public static final int btn_streetview = 0x7f0a001f;
    public static final int btn_track = 0x7f0a0020;
    public static final int btn_user = 0x7f0a0021;
    public static final int ic_list_normal = 0x7f0a0022;
    public static final int ic_list_pressed = 0x7f0a0023;
    public static final int ic_map_normal = 0x7f0a0024;
    public static final int ic_map_pressed = 0x7f0a0025;
    public static final int ic_message_normal = 0x7f0a0026;
    public static final int ic_message_pressed = 0x7f0a0027;
    public static final int ic_nav_more = 0x7f0a0028;
    public static final int ic_nav_setting = 0x7f0a0029;
    public static final int ic_user_normal = 0x7f0a002a;
    public static final int ic_user_pressed = 0x7f0a002b;
    public static final int location_normal = 0x7f0a002c;
    public static final int location_pressed = 0x7f0a002d;
    public static final int map_compass = 0x7f0a002e;
    /**
     * pic_logo holds the highest ID in this class, 0x7f0a002f, the 48th entry counting from
     * 0x0000.
     */
    public static final int pic_logo = 0x7f0a002f;

    /**
     * Private, so this constant holder is never instantiated.
     */
    private R$mipmap() {
    }
}
