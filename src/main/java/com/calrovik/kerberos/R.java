package com.calrovik.kerberos;

public final class R {
    private R() {
    }

    public static final class array {
        public static int android_wear_capabilities = 0x7f030000;

        private array() {
        }
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f0600d0;
        public static int purple_500 = 0x7f0600d1;
        public static int purple_700 = 0x7f0600d2;
        public static int teal_200 = 0x7f0600e0;
        public static int teal_700 = 0x7f0600e1;
        public static int white = 0x7f0600e6;

        private color() {
        }
    }

    public static final class dimen {
        public static int box_inset_layout_padding = 0x7f070053;
        public static int inner_frame_layout_padding = 0x7f0700a2;
        public static int splash_screen_icon_size = 0x7f070189;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_ok_button = 0x7f080093;
        public static int circular_shape = 0x7f08009c;
        public static int ic_background = 0x7f0800bc;
        public static int ic_cancel = 0x7f0800c3;
        public static int ic_foreground = 0x7f0800c5;
        public static int ic_launcher = 0x7f0800c7;
        public static int ic_launcher_background = 0x7f0800c8;
        public static int ic_launcher_foreground = 0x7f0800c9;
        public static int ic_logo_calrovik = 0x7f0800ca;
        public static int ic_ok = 0x7f0800cf;
        public static int ic_settings = 0x7f0800d0;
        public static int ic_shortcut_action = 0x7f0800d1;
        public static int ic_shortcut_dimmer = 0x7f0800d2;
        public static int ic_shortcut_moods = 0x7f0800d3;
        public static int ic_shortcut_plus = 0x7f0800d4;
        public static int ic_sync = 0x7f0800d5;
        public static int icon = 0x7f0800d6;
        public static int icoun_round_layerlist = 0x7f0800d8;
        public static int inset_okay = 0x7f0800d9;
        public static int splash_screen = 0x7f0800fc;

        private drawable() {
        }
    }

    public static final class id {
        public static int addShortcutsButton = 0x7f0a0045;
        public static int circular_progress = 0x7f0a006c;
        public static int errorTextView = 0x7f0a00a1;
        public static int fragment_container_view = 0x7f0a00af;
        public static int imageView = 0x7f0a00c7;
        public static int initialLayout = 0x7f0a00c9;
        public static int itemIcon = 0x7f0a00ce;
        public static int list_header = 0x7f0a00dd;
        public static int calrovikLogo = 0x7f0a00df;
        public static int okayButton = 0x7f0a0120;
        public static int recycler_launcher_view = 0x7f0a0138;
        public static int subtitleTextView = 0x7f0a017c;
        public static int titleTextView = 0x7f0a01a2;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;
        public static int error_fragment = 0x7f0d002d;
        public static int no_shortcuts_fragment = 0x7f0d005a;
        public static int recycler_item = 0x7f0d0061;
        public static int shortcuts_fragment = 0x7f0d0065;
        public static int static_recycler_item = 0x7f0d0067;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int authenticate_failed = 0x7f10001e;
        public static int command_failed_invalid_response = 0x7f10002d;
        public static int command_sending = 0x7f10002e;
        public static int off = 0x7f10007d;
        public static int ok_short = 0x7f10007e;
        public static int quick_action_static_title_shortcuts = 0x7f100084;
        public static int settings = 0x7f100086;
        public static int timeout = 0x7f100088;
        public static int wear_os_error_message_authenticate_failed = 0x7f1000a0;
        public static int wear_os_error_message_certifcate_error = 0x7f1000a1;
        public static int wear_os_error_message_check_connectivity = 0x7f1000a2;
        public static int wear_os_error_message_check_connectivity_reachability = 0x7f1000a3;
        public static int wear_os_error_message_code = 0x7f1000a4;
        public static int wear_os_error_message_command_not_executed = 0x7f10008e;
        public static int wear_os_error_message_function_not_available = 0x7f10008f;
        public static int wear_os_error_message_insufficient_information = 0x7f100090;
        public static int wear_os_error_message_invalid_response = 0x7f1000a5;
        public static int wear_os_error_message_mac_not_available = 0x7f100092;
        public static int wear_os_error_message_miniserver_outdated = 0x7f100093;
        public static int wear_os_error_message_no_network_connectivity = 0x7f100094;
        public static int wear_os_error_message_no_smartphone_connection = 0x7f100095;
        public static int wear_os_error_message_not_specific = 0x7f100096;
        public static int wear_os_error_message_open_app_to_authenticate = 0x7f1000a6;
        public static int wear_os_error_message_open_to_synchronize = 0x7f100098;
        public static int wear_os_error_message_phone_no_response = 0x7f100099;
        public static int wear_os_error_message_sync_not_successful = 0x7f10009a;
        public static int wear_os_error_message_synchronize_message = 0x7f10009b;
        public static int wear_os_no_shortcuts_proceed_on_phone = 0x7f10009c;
        public static int wear_os_static_button_synchronize = 0x7f10009d;
        public static int wear_os_welcome_message_initial = 0x7f10009e;
        public static int wear_os_welcome_message_no_actions = 0x7f10009f;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Calrovik = 0x7f1101a7;
        public static int Theme_Calrovik_Starting = 0x7f1101a8;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f130000;
        public static int hce_service = 0x7f130001;

        private xml() {
        }
    }
}
