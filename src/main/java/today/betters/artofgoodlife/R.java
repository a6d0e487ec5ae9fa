package today.betters.artofgoodlife;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f030000;
        public static int background_dark = 0x7f030003;
        public static int card_dark = 0x7f030006;
        public static int ic_launcher_background = 0x7f03000e;
        public static int primary = 0x7f030012;
        public static int primary_dark = 0x7f030013;
        public static int surface_dark = 0x7f030016;
        public static int text_primary = 0x7f030017;
        public static int text_secondary = 0x7f030018;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f050059;
        public static int ic_stat_media_play = 0x7f05005a;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class string {
        private string() {}

        public static int all_chapters = 0x7f0c0000;
        public static int app_name = 0x7f0c0002;
        public static int author_name = 0x7f0c0003;
        public static int book_subtitle = 0x7f0c0004;
        public static int continue_listening = 0x7f0c000e;
        public static int filter_all = 0x7f0c0058;
        public static int filter_audio_debate = 0x7f0c0059;
        public static int filter_audio_deep_dive = 0x7f0c005a;
        public static int filter_slides = 0x7f0c005b;
        public static int filter_video = 0x7f0c005c;
        public static int forward_10s = 0x7f0c005d;
        public static int offline_ready = 0x7f0c00a1;
        public static int rewind_10s = 0x7f0c00a5;
        public static int search_placeholder = 0x7f0c00a6;
        public static int volume_boost = 0x7f0c00ae;
    }

    public static final class style {
        private style() {}

        public static int Theme_ArtOfGoodLife = 0x7f0d0034;
        public static int Theme_ArtOfGoodLife_Fullscreen = 0x7f0d0035;
    }

    public static final class xml {
        private xml() {}

        public static int automotive_app_desc = 0x7f0f0000;
        public static int file_paths = 0x7f0f0001;
    }
}
