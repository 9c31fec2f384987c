/*
 * Holds integer IDs for dimension resources as public static final int fields of the nested Dimen
 * class, which other code reads to name a resource by number. Every field but one is set in its
 * declaration, while dialog_corners is set in Dimen's static initializer instead. Neither class
 * has methods or state that changes after class initialization.
 */
package com.jrummyapps.android.resources;

/**
 * Grouping of resource types
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ResourceIds {

  /**
   * IDs for dimension resources
   */
  public static final class Dimen {

    /**
     * Fields set in their declaration to a literal are compile-time constants, so Java copies
     * their values into the classes that use them. Changing a value here reaches those classes
     * only after they are recompiled too.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f0b0024;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f0b0025;
    public static final int abc_action_bar_default_height_material = 0x7f0b0001;
    public static final int abc_action_bar_default_padding_end_material = 0x7f0b0026;
    public static final int abc_action_bar_default_padding_start_material = 0x7f0b0027;
    public static final int abc_action_bar_elevation_material = 0x7f0b003e;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f0b003f;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f0b0040;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f0b0041;
    public static final int abc_action_bar_progress_bar_size = 0x7f0b0002;
    public static final int abc_action_bar_stacked_max_height = 0x7f0b0042;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f0b0043;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f0b0044;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0b0045;
    public static final int abc_action_button_min_height_material = 0x7f0b0046;
    public static final int abc_action_button_min_width_material = 0x7f0b0047;
    public static final int abc_action_button_min_width_overflow_material = 0x7f0b0048;
    public static final int abc_alert_dialog_button_bar_height = 0x7f0b0000;
    public static final int abc_button_inset_horizontal_material = 0x7f0b0049;
    public static final int abc_button_inset_vertical_material = 0x7f0b004a;
    public static final int abc_button_padding_horizontal_material = 0x7f0b004b;
    public static final int abc_button_padding_vertical_material = 0x7f0b004c;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f0b004d;
    public static final int abc_config_prefDialogWidth = 0x7f0b000c;
    public static final int abc_control_corner_material = 0x7f0b004e;
    public static final int abc_control_inset_material = 0x7f0b004f;
    public static final int abc_control_padding_material = 0x7f0b0050;
    public static final int abc_dialog_fixed_height_major = 0x7f0b000d;
    public static final int abc_dialog_fixed_height_minor = 0x7f0b000e;
    public static final int abc_dialog_fixed_width_major = 0x7f0b000f;
    public static final int abc_dialog_fixed_width_minor = 0x7f0b0010;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f0b0051;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f0b0052;
    public static final int abc_dialog_min_width_major = 0x7f0b0011;
    public static final int abc_dialog_min_width_minor = 0x7f0b0012;
    public static final int abc_dialog_padding_material = 0x7f0b0053;
    public static final int abc_dialog_padding_top_material = 0x7f0b0054;
    public static final int abc_dialog_title_divider_material = 0x7f0b0055;
    public static final int abc_disabled_alpha_material_dark = 0x7f0b0056;
    public static final int abc_disabled_alpha_material_light = 0x7f0b0057;
    public static final int abc_dropdownitem_icon_width = 0x7f0b0058;
    public static final int abc_dropdownitem_text_padding_left = 0x7f0b0059;
    public static final int abc_dropdownitem_text_padding_right = 0x7f0b005a;
    public static final int abc_edit_text_inset_bottom_material = 0x7f0b005b;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f0b005c;
    public static final int abc_edit_text_inset_top_material = 0x7f0b005d;
    public static final int abc_floating_window_z = 0x7f0b005e;
    public static final int abc_list_item_padding_horizontal_material = 0x7f0b005f;
    public static final int abc_panel_menu_list_width = 0x7f0b0060;
    public static final int abc_progress_bar_height_material = 0x7f0b0061;
    public static final int abc_search_view_preferred_height = 0x7f0b0062;
    public static final int abc_search_view_preferred_width = 0x7f0b0063;
    public static final int abc_seekbar_track_background_height_material = 0x7f0b0064;
    public static final int abc_seekbar_track_progress_height_material = 0x7f0b0065;
    public static final int abc_select_dialog_padding_start_material = 0x7f0b0066;
    public static final int abc_switch_padding = 0x7f0b0039;
    public static final int abc_text_size_body_1_material = 0x7f0b0067;
    public static final int abc_text_size_body_2_material = 0x7f0b0068;
    public static final int abc_text_size_button_material = 0x7f0b0069;
    public static final int abc_text_size_caption_material = 0x7f0b006a;
    public static final int abc_text_size_display_1_material = 0x7f0b006b;
    public static final int abc_text_size_display_2_material = 0x7f0b006c;
    public static final int abc_text_size_display_3_material = 0x7f0b006d;
    public static final int abc_text_size_display_4_material = 0x7f0b006e;
    public static final int abc_text_size_headline_material = 0x7f0b006f;
    public static final int abc_text_size_large_material = 0x7f0b0070;
    public static final int abc_text_size_medium_material = 0x7f0b0071;
    public static final int abc_text_size_menu_header_material = 0x7f0b0072;
    public static final int abc_text_size_menu_material = 0x7f0b0073;
    public static final int abc_text_size_small_material = 0x7f0b0074;
    public static final int abc_text_size_subhead_material = 0x7f0b0075;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f0b0003;
    public static final int abc_text_size_title_material = 0x7f0b0076;
    public static final int abc_text_size_title_material_toolbar = 0x7f0b0004;
    /**
     * Declared without a value, this blank final is not a compile-time constant, unlike its
     * neighbours. Its value is read from Dimen when the code runs rather than copied into callers,
     * and it cannot serve as a case label in a switch statement.
     */
    public static final int dialog_corners;
    public static final int disabled_alpha_material_dark = 0x7f0b00df;
    public static final int disabled_alpha_material_light = 0x7f0b00e0;
    public static final int highlight_alpha_material_colored = 0x7f0b00f0;
    public static final int highlight_alpha_material_dark = 0x7f0b00f1;
    public static final int highlight_alpha_material_light = 0x7f0b00f2;
    public static final int hint_alpha_material_dark = 0x7f0b00f3;
    public static final int hint_alpha_material_light = 0x7f0b00f4;
    public static final int hint_pressed_alpha_material_dark = 0x7f0b00f5;
    public static final int hint_pressed_alpha_material_light = 0x7f0b00f6;
    public static final int notification_action_icon_size = 0x7f0b00ff;
    public static final int notification_action_text_size = 0x7f0b0100;
    public static final int notification_big_circle_margin = 0x7f0b0101;
    public static final int notification_content_margin_start = 0x7f0b003a;
    public static final int notification_large_icon_height = 0x7f0b0102;
    public static final int notification_large_icon_width = 0x7f0b0103;
    public static final int notification_main_column_padding_top = 0x7f0b003b;
    public static final int notification_media_narrow_margin = 0x7f0b003c;
    public static final int notification_right_icon_size = 0x7f0b0104;
    public static final int notification_right_side_padding_top = 0x7f0b0038;
    public static final int notification_small_icon_background_padding = 0x7f0b0105;
    public static final int notification_small_icon_size_as_large = 0x7f0b0106;
    public static final int notification_subtext_size = 0x7f0b0107;
    public static final int notification_top_pad = 0x7f0b0108;
    public static final int notification_top_pad_large_text = 0x7f0b0109;

    static {
      // A blank static final must be assigned exactly once in a static initializer, or the class
      // does not compile. The assignment runs when Dimen is initialized, so every read of
      // dialog_corners sees this value.
      dialog_corners = 0x7f0b00de;
    }
  }
}
