/*
 * Holds integer resource identifiers for notification colors, view ids, integers and layouts as
 * public constants in nested classes, with no behaviour. Names shared with CompatResourceIds carry
 * the same values there, for example notification_action_color_filter is 2131100139 in both, while
 * entries such as action0, media_actions and cancel_button_image_alpha exist only here.
 */
package android.support.notificationres;

public final class NotificationResourceIds {
    /**
     * The four names also found in CompatResourceIds.ColorIds match it value for value; the dark
     * and media background entries are additions.
     */
    public static final class NotificationColorIds {
        public static final int notification_action_color_filter = 2131100139;
        public static final int notification_icon_bg_color = 2131100140;
        public static final int notification_material_background_media_default_color = 2131100141;
        public static final int primary_text_default_material_dark = 2131100153;
        public static final int ripple_material_light = 2131100158;
        public static final int secondary_text_default_material_dark = 2131100159;
        public static final int secondary_text_default_material_light = 2131100160;
    }

    /**
     * A superset of CompatResourceIds.IdIds: its twenty-five names appear here with the same
     * values, plus five more, namely action0, cancel_action, end_padder, media_actions and
     * status_bar_latest_event_content.
     */
    public static final class NotificationIdIds {
        public static final int action0 = 2131361798;
        public static final int action_container = 2131361806;
        public static final int action_divider = 2131361808;
        public static final int action_image = 2131361809;
        public static final int action_text = 2131361815;
        public static final int actions = 2131361816;
        public static final int async = 2131361834;
        public static final int blocking = 2131361841;
        public static final int cancel_action = 2131361872;
        public static final int chronometer = 2131361891;
        public static final int end_padder = 2131361931;
        public static final int forever = 2131361948;
        public static final int icon = 2131361962;
        public static final int icon_group = 2131361963;
        public static final int info = 2131361985;
        public static final int italic = 2131361993;
        public static final int line1 = 2131361999;
        public static final int line3 = 2131362000;
        public static final int media_actions = 2131362022;
        public static final int normal = 2131362079;
        public static final int notification_background = 2131362080;
        public static final int notification_main_column = 2131362081;
        public static final int notification_main_column_container = 2131362082;
        public static final int right_icon = 2131362114;
        public static final int right_side = 2131362115;
        public static final int status_bar_latest_event_content = 2131362161;
        public static final int text = 2131362172;
        public static final int text2 = 2131362174;
        public static final int time = 2131362184;
        public static final int title = 2131362186;
    }

    /**
     * status_bar_notification_info_maxnum matches CompatResourceIds.IntegerIds;
     * cancel_button_image_alpha appears only here.
     */
    public static final class NotificationIntegerIds {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427347;
    }

    /**
     * The fifteen values run consecutively from 2131558489 to 2131558503; six of them are shared
     * with CompatResourceIds.LayoutIds and the nine media layouts fill the gaps between them.
     */
    public static final class NotificationLayoutIds {
        public static final int notification_action = 2131558489;
        public static final int notification_action_tombstone = 2131558490;
        public static final int notification_media_action = 2131558491;
        public static final int notification_media_cancel_action = 2131558492;
        public static final int notification_template_big_media = 2131558493;
        public static final int notification_template_big_media_custom = 2131558494;
        public static final int notification_template_big_media_narrow = 2131558495;
        public static final int notification_template_big_media_narrow_custom = 2131558496;
        public static final int notification_template_custom_big = 2131558497;
        public static final int notification_template_icon_group = 2131558498;
        public static final int notification_template_lines_media = 2131558499;
        public static final int notification_template_media = 2131558500;
        public static final int notification_template_media_custom = 2131558501;
        public static final int notification_template_part_chronometer = 2131558502;
        public static final int notification_template_part_time = 2131558503;
    }
}
