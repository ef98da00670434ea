/*
 * Holds integer resource identifiers as public constants, grouped by resource kind into nested
 * classes for attributes, colors, dimensions, drawables, view ids, integers, layouts and strings.
 * The classes carry no behaviour. The int fields are compile-time constants, so Java copies their
 * values into any class that reads them, and a changed value reaches those classes only after they
 * are recompiled. In the attribute group, int arrays list attribute ids and separate int constants
 * give positions within those arrays.
 */
package android.support.compatres;

public final class CompatResourceIds {

    /**
     * Each array here pairs with the index constants that share its name as a prefix, so an index
     * constant is only meaningful against its own array.
     */
    public static final class FontFamilyAttrIds {
        /**
         * Six ids, matched by the FontFamily_ indexes 0 to 5 below; for example
         * FontFamily[FontFamily_fontProviderQuery] reads index 5, the last entry, 2130968794.
         */
        public static final int[] FontFamily = new int[]{2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794};
        /**
         * Indexes into FontFamilyFont, which is declared after them; FontFamilyFont_fontWeight is
         * 2 and so picks 2130968796.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * Reordering or inserting an entry here shifts which id each FontFamilyFont_ index picks,
         * so the array and its three indexes have to change together.
         */
        public static final int[] FontFamilyFont = new int[]{2130968787, 2130968795, 2130968796};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    /**
     * Each value equals the one under the same name in
     * NotificationResourceIds.NotificationColorIds.
     */
    public static final class ColorIds {
        public static final int notification_action_color_filter = 2131100139;
        public static final int notification_icon_bg_color = 2131100140;
        public static final int ripple_material_light = 2131100158;
        public static final int secondary_text_default_material_light = 2131100160;
    }

    /**
     * The twenty values form two consecutive runs: the five compat_ entries from 2131165291 to
     * 2131165295 and the fifteen notification_ entries from 2131165394 to 2131165408.
     */
    public static final class DimenIds {
        public static final int compat_button_inset_horizontal_material = 2131165291;
        public static final int compat_button_inset_vertical_material = 2131165292;
        public static final int compat_button_padding_horizontal_material = 2131165293;
        public static final int compat_button_padding_vertical_material = 2131165294;
        public static final int compat_control_corner_material = 2131165295;
        public static final int notification_action_icon_size = 2131165394;
        public static final int notification_action_text_size = 2131165395;
        public static final int notification_big_circle_margin = 2131165396;
        public static final int notification_content_margin_start = 2131165397;
        public static final int notification_large_icon_height = 2131165398;
        public static final int notification_large_icon_width = 2131165399;
        public static final int notification_main_column_padding_top = 2131165400;
        public static final int notification_media_narrow_margin = 2131165401;
        public static final int notification_right_icon_size = 2131165402;
        public static final int notification_right_side_padding_top = 2131165403;
        public static final int notification_small_icon_background_padding = 2131165404;
        public static final int notification_small_icon_size_as_large = 2131165405;
        public static final int notification_subtext_size = 2131165406;
        public static final int notification_top_pad = 2131165407;
        public static final int notification_top_pad_large_text = 2131165408;
    }

    /**
     * Twelve consecutive values, 2131231262 through 2131231273, in declaration order.
     */
    public static final class DrawableIds {
        public static final int notification_action_background = 2131231262;
        public static final int notification_bg = 2131231263;
        public static final int notification_bg_low = 2131231264;
        public static final int notification_bg_low_normal = 2131231265;
        public static final int notification_bg_low_pressed = 2131231266;
        public static final int notification_bg_normal = 2131231267;
        public static final int notification_bg_normal_pressed = 2131231268;
        public static final int notification_icon_background = 2131231269;
        public static final int notification_template_icon_bg = 2131231270;
        public static final int notification_template_icon_low_bg = 2131231271;
        public static final int notification_tile_bg = 2131231272;
        public static final int notify_panel_notification_icon_bg = 2131231273;
    }

    /**
     * All twenty-five names here appear in NotificationResourceIds.NotificationIdIds with
     * identical values.
     */
    public static final class IdIds {
        public static final int action_container = 2131361806;
        public static final int action_divider = 2131361808;
        public static final int action_image = 2131361809;
        public static final int action_text = 2131361815;
        public static final int actions = 2131361816;
        public static final int async = 2131361834;
        public static final int blocking = 2131361841;
        public static final int chronometer = 2131361891;
        public static final int forever = 2131361948;
        public static final int icon = 2131361962;
        public static final int icon_group = 2131361963;
        public static final int info = 2131361985;
        public static final int italic = 2131361993;
        public static final int line1 = 2131361999;
        public static final int line3 = 2131362000;
        public static final int normal = 2131362079;
        public static final int notification_background = 2131362080;
        public static final int notification_main_column = 2131362081;
        public static final int notification_main_column_container = 2131362082;
        public static final int right_icon = 2131362114;
        public static final int right_side = 2131362115;
        public static final int text = 2131362172;
        public static final int text2 = 2131362174;
        public static final int time = 2131362184;
        public static final int title = 2131362186;
    }

    /**
     * Same value as the entry of the same name in NotificationResourceIds.NotificationIntegerIds.
     */
    public static final class IntegerIds {
        public static final int status_bar_notification_info_maxnum = 2131427347;
    }

    /**
     * All six layout values recur under the same names in
     * NotificationResourceIds.NotificationLayoutIds.
     */
    public static final class LayoutIds {
        public static final int notification_action = 2131558489;
        public static final int notification_action_tombstone = 2131558490;
        public static final int notification_template_custom_big = 2131558497;
        public static final int notification_template_icon_group = 2131558498;
        public static final int notification_template_part_chronometer = 2131558502;
        public static final int notification_template_part_time = 2131558503;
    }

    /**
     * The only string entry; NotificationResourceIds has no string group.
     */
    public static final class StringIds {
        public static final int status_bar_notification_info_overflow = 2131755200;
    }
}
