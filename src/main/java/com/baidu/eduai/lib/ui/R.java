package com.baidu.eduai.lib.ui;

public final class R {
    public static final class dimen {
        public static final int ea_error_image_normal_margin_height = 0x7f09008b;
    }
    public static final class drawable {
        public static final int ea_common_loading_00001 = 0x7f020058;
        public static final int ea_common_loading_00002 = 0x7f020059;
        public static final int ea_common_loading_00003 = 0x7f02005a;
        public static final int ea_common_loading_00004 = 0x7f02005b;
        public static final int ea_common_loading_00005 = 0x7f02005c;
        public static final int ea_common_loading_00006 = 0x7f02005d;
        public static final int ea_common_loading_00007 = 0x7f02005e;
        public static final int ea_common_loading_00008 = 0x7f02005f;
        public static final int ea_common_loading_00009 = 0x7f020060;
        public static final int ea_common_loading_00010 = 0x7f020061;
        public static final int ea_common_loading_00011 = 0x7f020062;
        public static final int ea_common_loading_00012 = 0x7f020063;
        public static final int ea_common_loading_00013 = 0x7f020064;
        public static final int ea_common_loading_00014 = 0x7f020065;
        public static final int ea_common_loading_00015 = 0x7f020066;
        public static final int ea_common_loading_00016 = 0x7f020067;
        public static final int ea_common_loading_00017 = 0x7f020068;
        public static final int ea_common_loading_00018 = 0x7f020069;
        public static final int ea_common_loading_00019 = 0x7f02006a;
        public static final int ea_common_loading_00020 = 0x7f02006b;
        public static final int ea_common_loading_00021 = 0x7f02006c;
        public static final int ea_common_loading_00022 = 0x7f02006d;
        public static final int ea_common_loading_00023 = 0x7f02006e;
        public static final int ea_common_loading_00024 = 0x7f02006f;
        public static final int ea_common_loading_00025 = 0x7f020070;
        public static final int ea_common_loading_00026 = 0x7f020071;
        public static final int ea_common_loading_00027 = 0x7f020072;
        public static final int ea_common_loading_00028 = 0x7f020073;
        public static final int ea_common_loading_00029 = 0x7f020074;
        public static final int ea_common_loading_00030 = 0x7f020075;
        public static final int ea_common_loading_00031 = 0x7f020076;
        public static final int ea_common_loading_00032 = 0x7f020077;
        public static final int ea_common_loading_00033 = 0x7f020078;
        public static final int ea_common_loading_00034 = 0x7f020079;
        public static final int ea_common_loading_00035 = 0x7f02007a;
        public static final int ea_common_loading_00036 = 0x7f02007b;
        public static final int ea_common_loading_00037 = 0x7f02007c;
        public static final int ea_common_loading_00038 = 0x7f02007d;
        public static final int ea_common_loading_00039 = 0x7f02007e;
        public static final int ea_common_loading_00040 = 0x7f02007f;
        public static final int ea_common_loading_00041 = 0x7f020080;
        public static final int ea_common_loading_00042 = 0x7f020081;
        public static final int ea_common_loading_00043 = 0x7f020082;
        public static final int ea_common_loading_00044 = 0x7f020083;
        public static final int ea_common_loading_00045 = 0x7f020084;
        public static final int ea_common_loading_00046 = 0x7f020085;
        public static final int ea_common_loading_00047 = 0x7f020086;
        public static final int ea_common_loading_00048 = 0x7f020087;
        public static final int ea_common_loading_00049 = 0x7f020088;
        public static final int ea_common_loading_animation = 0x7f020089;

        public static final int ea_doc_favorite_error_img = 0x7f02008b;
        public static final int ea_doc_offline_error_img = 0x7f02008c;
        public static final int ea_doc_res_error_img = 0x7f02008d;

        public static final int ea_net_error_img = 0x7f02019f;
        public static final int ea_net_error_referesh_bg_shape = 0x7f0201a0;
    }
    public static final class id {
        public static final int ea_custom_loading = 0x7f0f00d7;
        public static final int ea_error_img = 0x7f0f00d3;
        public static final int ea_error_submit = 0x7f0f00d5;
        public static final int ea_error_tips = 0x7f0f00d4;
        public static final int ea_progressbar = 0x7f0f00d6;
    }
    public static final class layout {
        public static final int ea_common_error_layout = 0x7f040030;
    }
    public static final class string {
        public static final int app_name = 0x7f080022;
    }
}
