/*
 * Holds fixed integer identifiers under drawable names so code can refer to them by name. As
 * static final int literals they are compile-time constants, and referencing code inlines their
 * values.
 */
package unnamed;

public final class DrawableIds2 {
	public static final int abc_vector_test = 2131230811;

	/**
	 * The notification entries take consecutive values, one apart, in the order listed here.
	 */
	public static final int notification_action_background =
			2131231263;
	public static final int notification_bg = 2131231264;
	public static final int notification_bg_low = 2131231265;
	public static final int notification_bg_low_normal = 2131231266;
	public static final int notification_bg_low_pressed = 2131231267;
	public static final int notification_bg_normal = 2131231268;
	public static final int notification_bg_normal_pressed = 2131231269;
	public static final int notification_icon_background = 2131231270;
	public static final int notification_template_icon_bg = 2131231271;
	public static final int notification_template_icon_low_bg = 2131231272;
	public static final int notification_tile_bg = 2131231273;
	public static final int notify_panel_notification_icon_bg = 2131231274;
}
