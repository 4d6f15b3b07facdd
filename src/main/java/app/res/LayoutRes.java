/*
 * Maps each layout name to a fixed int identifier. The values are built like those in DrawableRes
 * but use the upper 16 bits 0x7f0b instead of 0x7f07, so no value here equals one there. Low
 * halves rise in the alphabetical order of the names, and as compile-time constants the numbers
 * are copied into reading classes when they compile.
 */
package app.res;

public final class LayoutRes {
    /**
     * Low halves run one apart from 0x0000 here to 0x001b at abc_tooltip, so
     * abc_action_menu_layout, the fourth name, is 0x0003.
     */
    public static final int abc_action_bar_title_item = 0x7f0b0000;
    public static final int abc_action_bar_up_container = 0x7f0b0001;
    public static final int abc_action_menu_item_layout = 0x7f0b0002;
    public static final int abc_action_menu_layout = 0x7f0b0003;
    public static final int abc_action_mode_bar = 0x7f0b0004;
    public static final int abc_action_mode_close_item_material = 0x7f0b0005;
    public static final int abc_activity_chooser_view = 0x7f0b0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0b0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0b0008;
    public static final int abc_alert_dialog_material = 0x7f0b0009;
    public static final int abc_alert_dialog_title_material = 0x7f0b000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0b000b;
    public static final int abc_dialog_title_material = 0x7f0b000c;
    public static final int abc_expanded_menu_layout = 0x7f0b000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0b000e;
    public static final int abc_list_menu_item_icon = 0x7f0b000f;
    public static final int abc_list_menu_item_layout = 0x7f0b0010;
    public static final int abc_list_menu_item_radio = 0x7f0b0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0b0012;
    public static final int abc_popup_menu_item_layout = 0x7f0b0013;
    public static final int abc_screen_content_include = 0x7f0b0014;
    public static final int abc_screen_simple = 0x7f0b0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
    public static final int abc_screen_toolbar = 0x7f0b0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
    public static final int abc_search_view = 0x7f0b0019;
    public static final int abc_select_dialog_material = 0x7f0b001a;
    public static final int abc_tooltip = 0x7f0b001b;
    /**
     * The run breaks here at 0x0023, and the next entry jumps further to 0x005e, so neighbouring
     * constants are not related by a fixed step.
     */
    public static final int custom_dialog = 0x7f0b0023;
    public static final int notification_action = 0x7f0b005e;
    public static final int notification_action_tombstone = 0x7f0b005f;
    /**
     * The values jump from 0x005f to 0x0066, then from 0x0067 to 0x006b. After that they run
     * consecutively to 0x0070.
     */
    public static final int notification_template_custom_big = 0x7f0b0066;
    public static final int notification_template_icon_group = 0x7f0b0067;
    public static final int notification_template_part_chronometer = 0x7f0b006b;
    public static final int notification_template_part_time = 0x7f0b006c;
    public static final int select_dialog_item_material = 0x7f0b006d;
    public static final int select_dialog_multichoice_material = 0x7f0b006e;
    public static final int select_dialog_singlechoice_material = 0x7f0b006f;
    /**
     * Highest value in the class, at 0x0070.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0b0070;
}
