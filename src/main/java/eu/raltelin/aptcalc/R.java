package eu.raltelin.aptcalc;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034207;
        public static int my_accent = 2131035033;
        public static int my_blue = 2131035034;
        public static int my_dark_blue = 2131035035;
        public static int my_new_moon = 2131035036;
        public static int my_orange = 2131035037;
        public static int my_yelow = 2131035038;

        private color() {}
    }

    public static final class dimen {
        public static int fab_margin = 2131099794;

        private dimen() {}
    }

    public static final class drawable {
        public static int apt_logo = 2131165304;
        public static int background_effects = 2131165307;
        public static int corona = 2131165316;
        public static int ic_apt = 2131165322;
        public static int ic_apt1 = 2131165323;
        public static int ic_calc = 2131165326;
        public static int ic_launcher_background = 2131165338;
        public static int ic_launcher_foreground = 2131165339;
        public static int ic_location = 2131165340;
        public static int ic_stat_notif_apt = 2131165350;

        private drawable() {}
    }

    public static final class id {
        public static int btnCurrent = 2131230826;
        public static int btnGetCurr1 = 2131230827;
        public static int btnGetCurr2 = 2131230828;
        public static int btnGetCurr3 = 2131230829;
        public static int btnMore = 2131230830;
        public static int btnNext = 2131230831;
        public static int btnOK = 2131230832;
        public static int btnPrev = 2131230833;
        public static int btnRefresh = 2131230834;
        public static int btnReward = 2131230835;
        public static int btnSave = 2131230836;
        public static int chFormatCoord = 2131230847;
        public static int chNBTime = 2131230848;
        public static int etLatitudeGeoL1 = 2131230922;
        public static int etLatitudeGeoL2 = 2131230923;
        public static int etLatitudeGeoL3 = 2131230924;
        public static int etLatitudeL1 = 2131230925;
        public static int etLatitudeL2 = 2131230926;
        public static int etLatitudeL3 = 2131230927;
        public static int etLocation1 = 2131230928;
        public static int etLocation2 = 2131230929;
        public static int etLocation3 = 2131230930;
        public static int etLongitudeGeoL1 = 2131230931;
        public static int etLongitudeGeoL2 = 2131230932;
        public static int etLongitudeGeoL3 = 2131230933;
        public static int etLongitudeL1 = 2131230934;
        public static int etLongitudeL2 = 2131230935;
        public static int etLongitudeL3 = 2131230936;
        public static int etTimeZoneL1 = 2131230937;
        public static int etTimeZoneL2 = 2131230938;
        public static int etTimeZoneL3 = 2131230939;
        public static int imageView = 2131230984;
        public static int lbAgeRange = 2131230997;
        public static int lbAstroTwEnd = 2131230998;
        public static int lbAstroTwStart = 2131230999;
        public static int lbCurrentAge = 2131231000;
        public static int lbCurrentIllu = 2131231001;
        public static int lbDSDEnd = 2131231002;
        public static int lbDSDStart = 2131231003;
        public static int lbDSDTime = 2131231004;
        public static int lbDate = 2131231005;
        public static int lbIlluRange = 2131231006;
        public static int lbLatitude = 2131231007;
        public static int lbLatitudeL1 = 2131231008;
        public static int lbLatitudeL2 = 2131231009;
        public static int lbLatitudeL3 = 2131231010;
        public static int lbLongitude = 2131231011;
        public static int lbLongitudeL1 = 2131231012;
        public static int lbLongitudeL2 = 2131231013;
        public static int lbLongitudeL3 = 2131231014;
        public static int lbMoomRize = 2131231015;
        public static int lbMoonSet = 2131231016;
        public static int lbNautTwEnd = 2131231017;
        public static int lbNautTwStart = 2131231018;
        public static int lbSunRize = 2131231019;
        public static int lbSunSet = 2131231020;
        public static int lbTimeZone = 2131231021;
        public static int lbTimeZoneL1 = 2131231022;
        public static int lbTimeZoneL2 = 2131231023;
        public static int lbTimeZoneL3 = 2131231024;
        public static int legend = 2131231028;
        public static int link_forum = 2131231032;
        public static int pager = 2131231141;
        public static int rbCurrent = 2131231163;
        public static int rbLocation1 = 2131231164;
        public static int rbLocation2 = 2131231165;
        public static int rbLocation3 = 2131231166;
        public static int tablayout = 2131231246;
        public static int text_about = 2131231267;
        public static int text_apt = 2131231268;
        public static int text_forum = 2131231269;
        public static int text_legend = 2131231273;
        public static int text_rewards = 2131231274;
        public static int tvAddress = 2131231301;
        public static int tvAdmArea = 2131231302;
        public static int tvAgeRange = 2131231303;
        public static int tvAltitude = 2131231304;
        public static int tvAstroTwEnd = 2131231305;
        public static int tvAstroTwStart = 2131231306;
        public static int tvCity = 2131231307;
        public static int tvCountry = 2131231308;
        public static int tvCountryCode = 2131231309;
        public static int tvCurrentAge = 2131231310;
        public static int tvCurrentIllu = 2131231311;
        public static int tvDSDEnd = 2131231312;
        public static int tvDSDStart = 2131231313;
        public static int tvDSDTime = 2131231314;
        public static int tvDate = 2131231315;
        public static int tvIlluRange = 2131231316;
        public static int tvIsDST = 2131231317;
        public static int tvLatitude = 2131231318;
        public static int tvLongitude = 2131231319;
        public static int tvMoomRize = 2131231320;
        public static int tvMoonSet = 2131231321;
        public static int tvMoonSize = 2131231322;
        public static int tvNautTwEnd = 2131231323;
        public static int tvNautTwStart = 2131231324;
        public static int tvPostCode = 2131231325;
        public static int tvSelectedDate = 2131231326;
        public static int tvSunRize = 2131231327;
        public static int tvSunSet = 2131231328;
        public static int tvTimeZone = 2131231329;

        private id() {}
    }

    public static final class integer {
        public static int current = 2131296262;
        public static int location1 = 2131296266;
        public static int location2 = 2131296267;
        public static int location3 = 2131296268;

        private integer() {}
    }

    public static final class layout {
        public static int activity_location_more = 2131427356;
        public static int activity_main = 2131427357;
        public static int fragment_tab1 = 2131427375;
        public static int fragment_tab2 = 2131427376;
        public static int fragment_tab3 = 2131427377;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_apt_dc = 2131558400;
        public static int ic_apt_dc_round = 2131558401;
        public static int ic_launcher = 2131558402;
        public static int ic_launcher_foreground = 2131558403;
        public static int ic_launcher_round = 2131558404;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int title_activity_location_more = 2131689650;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int AppTheme_NoActionBar = 2131755020;

        private style() {}
    }

    public static final class xml {
        public static int backup_descriptor = 2131886080;

        private xml() {}
    }
}
