/*
 * Holds integer resource identifiers for the dimension values used by compat buttons and
 * notification layouts, for lookup through Android resources. The fields are static but not final,
 * so callers read each value at run time rather than having it folded in as a compile-time
 * constant.
 */
package androidx.asynclayoutinflater;

public final class R$dimen {
    /**
     * Every value matches the same-named field in the other R$dimen classes shown, so a name
     * resolves to one resource whichever package it is read from.
     */
    public static int compat_button_inset_horizontal_material = 2131166034;
    public static int compat_button_inset_vertical_material = 2131166035;
    public static int compat_button_padding_horizontal_material = 2131166036;
    public static int compat_button_padding_vertical_material = 2131166037;
    public static int compat_control_corner_material = 2131166038;
    public static int compat_notification_large_icon_max_height = 2131166039;
    public static int compat_notification_large_icon_max_width = 2131166040;
    public static int notification_action_icon_size = 2131166951;
    public static int notification_action_text_size = 2131166952;
    public static int notification_big_circle_margin = 2131166953;
    public static int notification_content_margin_start = 2131166954;
    public static int notification_large_icon_height = 2131166955;
    public static int notification_large_icon_width = 2131166956;
    public static int notification_main_column_padding_top = 2131166957;
    public static int notification_media_narrow_margin = 2131166958;
    public static int notification_right_icon_size = 2131166959;
    public static int notification_right_side_padding_top = 2131166960;
    public static int notification_small_icon_background_padding = 2131166961;
    public static int notification_small_icon_size_as_large = 2131166962;
    public static int notification_subtext_size = 2131166963;
    public static int notification_top_pad = 2131166964;
    public static int notification_top_pad_large_text = 2131166965;

    /**
     * Private, so the class only holds static fields and is never instantiated.
     */
    private R$dimen() {
    }
}
