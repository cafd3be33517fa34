package jp.gr.java_conf.hatalab.blblib;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int aliceblue_tranc = 2130968603;
        public static final int holo_white = 2130968643;
        public static final int lightgrey = 2130968644;
        public static final int lightgrey_tranc = 2130968645;
        public static final int lightskyblue = 2130968646;
        public static final int lightskyblue_tranc = 2130968647;
        public static final int mediumblue = 2130968660;
        public static final int mediumblue_tranc = 2130968661;
        public static final int midnightblue = 2130968662;
        public static final int midnightblue_tranc = 2130968663;
        public static final int press_image = 2130968672;
        public static final int transparent = 2130968695;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_hint_text_size = 2131034190;
        public static final int activity_horizontal_margin = 2131034191;
        public static final int activity_vertical_margin = 2131034192;
        public static final int bookmark_row_subtext_size = 2131034193;
        public static final int bookmark_row_text_size = 2131034194;
        public static final int list_row_50ontext_size = 2131034219;
        public static final int list_row_padding_bottom = 2131034220;
        public static final int list_row_subtext_size = 2131034221;
        public static final int list_row_text_size = 2131034222;
    }

    public static final class drawable {
        private drawable() {}

        public static final int android = 2131099736;
        public static final int background_row_order = 2131099737;
        public static final int bg_bookmark_row_delete_pressed = 2131099738;
        public static final int bg_toolbar_pressed = 2131099739;
        public static final int bus36_1 = 2131099748;
        public static final int bus48_1 = 2131099749;
        public static final int bus72_1 = 2131099750;
        public static final int buslocasb = 2131099751;
        public static final int color_stateful = 2131099752;
        public static final int ic_launcher_android = 2131099775;
        public static final int ic_menu_add = 2131099776;
        public static final int ic_menu_arrow_down = 2131099777;
        public static final int ic_menu_arrow_up = 2131099778;
        public static final int ic_menu_arrow_updown = 2131099779;
        public static final int ic_menu_bottombar = 2131099780;
        public static final int ic_menu_home = 2131099781;
        public static final int ic_menu_refresh = 2131099782;
        public static final int ic_menu_revert = 2131099783;
        public static final int ic_menu_search = 2131099784;
        public static final int ic_menu_view = 2131099785;
        public static final int ic_menu_zoom = 2131099786;
        public static final int ic_web_mark = 2131099787;
        public static final int icon = 2131099788;
        public static final int ri_mark_left = 2131099820;
        public static final int ri_mark_right = 2131099821;
        public static final int rollsign_bg4 = 2131099822;
        public static final int shape_corner = 2131099823;
        public static final int shape_ikisaki = 2131099824;
        public static final int shape_keitou = 2131099825;
        public static final int shape_rollsign = 2131099826;
    }

    public static final class id {
        private id() {}

        public static final int TextIkisaki = 2131165196;
        public static final int TextJikoku = 2131165197;
        public static final int TextJoukyou = 2131165198;
        public static final int TextKeitou = 2131165199;
        public static final int TextNoriba = 2131165200;
        public static final int TextSyaryou = 2131165201;
        public static final int TextYosoku = 2131165202;
        public static final int addBookMark = 2131165261;
        public static final int arrow_down = 2131165273;
        public static final int arrow_up = 2131165274;
        public static final int autoUpdateStatusIcon = 2131165281;
        public static final int backHome = 2131165282;
        public static final int bookmark = 2131165289;
        public static final int btnCancel = 2131165300;
        public static final int btnUpdate = 2131165302;
        public static final int deleteImage = 2131165333;
        public static final int delete_row = 2131165334;
        public static final int dialog_edittext = 2131165340;
        public static final int dialog_textview = 2131165341;
        public static final int finishDeleteMode = 2131165369;
        public static final int finishDeleteModeText = 2131165370;
        public static final int finishEditMode = 2131165371;
        public static final int finishEditModeText = 2131165372;
        public static final int ikisaki = 2131165412;
        public static final int ikisaki_main = 2131165413;
        public static final int ikisaki_sub_upper = 2131165414;
        public static final int imageViewLeft = 2131165416;
        public static final int imageViewRight = 2131165417;
        public static final int item = 2131165423;
        public static final int item_a = 2131165424;
        public static final int item_checkbox = 2131165425;
        public static final int item_container = 2131165426;
        public static final int item_container1 = 2131165427;
        public static final int item_container2 = 2131165428;
        public static final int item_dest = 2131165429;
        public static final int item_dest_dummy = 2131165430;
        public static final int item_dummy = 2131165431;
        public static final int item_e = 2131165432;
        public static final int item_i = 2131165433;
        public static final int item_name = 2131165434;
        public static final int item_name_dummy = 2131165435;
        public static final int item_o = 2131165436;
        public static final int item_text = 2131165437;
        public static final int item_title = 2131165438;
        public static final int item_u = 2131165440;
        public static final int keitou = 2131165443;
        public static final int line01 = 2131165448;
        public static final int line02 = 2131165449;
        public static final int line03 = 2131165450;
        public static final int line04 = 2131165451;
        public static final int main_webview = 2131165457;
        public static final int searchBusstop = 2131165546;
        public static final int searchBusstopBar = 2131165547;
        public static final int seekbar = 2131165559;
        public static final int selectBusStop = 2131165561;
        public static final int showStatusBtnBar = 2131165568;
        public static final int show_bus_status = 2131165570;
        public static final int show_status = 2131165571;
        public static final int showlistlayout = 2131165572;
        public static final int showlistlowersidelayout = 2131165573;
        public static final int table_a = 2131165601;
        public static final int table_e = 2131165602;
        public static final int table_ha = 2131165603;
        public static final int table_he = 2131165604;
        public static final int table_hi = 2131165605;
        public static final int table_ho = 2131165606;
        public static final int table_hu = 2131165607;
        public static final int table_i = 2131165608;
        public static final int table_ka = 2131165609;
        public static final int table_ke = 2131165610;
        public static final int table_ki = 2131165611;
        public static final int table_ko = 2131165612;
        public static final int table_ku = 2131165613;
        public static final int table_ma = 2131165614;
        public static final int table_me = 2131165615;
        public static final int table_mi = 2131165616;
        public static final int table_mo = 2131165617;
        public static final int table_mu = 2131165618;
        public static final int table_n = 2131165619;
        public static final int table_na = 2131165620;
        public static final int table_ne = 2131165621;
        public static final int table_ni = 2131165622;
        public static final int table_no = 2131165623;
        public static final int table_nu = 2131165624;
        public static final int table_o = 2131165625;
        public static final int table_ra = 2131165626;
        public static final int table_re = 2131165627;
        public static final int table_ri = 2131165628;
        public static final int table_ro = 2131165629;
        public static final int table_ru = 2131165630;
        public static final int table_sa = 2131165631;
        public static final int table_se = 2131165632;
        public static final int table_si = 2131165633;
        public static final int table_so = 2131165634;
        public static final int table_su = 2131165635;
        public static final int table_ta = 2131165636;
        public static final int table_te = 2131165637;
        public static final int table_ti = 2131165638;
        public static final int table_to = 2131165639;
        public static final int table_tu = 2131165640;
        public static final int table_u = 2131165641;
        public static final int table_wa = 2131165642;
        public static final int table_wo = 2131165643;
        public static final int table_ya = 2131165644;
        public static final int table_yo = 2131165645;
        public static final int table_yu = 2131165646;
        public static final int text101 = 2131165661;
        public static final int text102 = 2131165662;
        public static final int text201 = 2131165664;
        public static final int text202 = 2131165665;
        public static final int text301 = 2131165666;
        public static final int text302 = 2131165667;
        public static final int text401 = 2131165668;
        public static final int text402 = 2131165669;
        public static final int txtBusStopName = 2131165682;
        public static final int txtTime = 2131165683;
        public static final int txtTitle = 2131165684;
        public static final int web_mark = 2131165696;
    }

    public static final class layout {
        private layout() {}

        public static final int base_webview_activity = 2131361827;
        public static final int bookmark_row = 2131361828;
        public static final int bookmark_row_delete = 2131361829;
        public static final int bookmark_row_order = 2131361830;
        public static final int bus_company_list = 2131361833;
        public static final int bus_company_list_row = 2131361834;
        public static final int input_name = 2131361838;
        public static final int linklist_adapter_row = 2131361839;
        public static final int list_row = 2131361840;
        public static final int main = 2131361841;
        public static final int main_list = 2131361842;
        public static final int main_list_delete = 2131361843;
        public static final int main_list_order = 2131361844;
        public static final int name_list_row = 2131361848;
        public static final int name_list_row_selectable = 2131361849;
        public static final int s50on_list_row = 2131361872;
        public static final int set_fontsize = 2131361876;
        public static final int show_bus_status = 2131361877;
        public static final int show_list = 2131361878;
        public static final int show_list_row = 2131361879;
        public static final int show_name_list = 2131361880;
        public static final int status_row = 2131361881;
        public static final int status_row_text = 2131361882;
        public static final int table50on = 2131361884;
        public static final int widget_2items = 2131361887;
        public static final int widget_4items = 2131361888;
        public static final int widget_rollsign = 2131361889;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131558428;
        public static final int list_empty = 2131558454;
        public static final int select_bus_company = 2131558477;
        public static final int select_rosen = 2131558478;
    }

    public static final class xml {
        private xml() {}

        public static final int widget_2items = 2131755010;
        public static final int widget_4items = 2131755011;
        public static final int widget_rollsign = 2131755012;
    }
}
