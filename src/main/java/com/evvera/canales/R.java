package com.evvera.canales;

public final class R {
    private R() {}
    public static final class drawable {
        public static int banner = 0x7f050001;
        public static int cat_basket = 0x7f050002;
        public static int cat_deportes = 0x7f050003;
        public static int cat_f1 = 0x7f050004;
        public static int cat_futbol = 0x7f050005;
        public static int cat_lucha = 0x7f050006;
        public static int cat_motogp = 0x7f050007;
        public static int cat_todos = 0x7f050008;
        public static int logo_v = 0x7f050060;
        public static int logo_valcatv = 0x7f050061;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 0x7f0c0001;
        private string() {}
    }
    public static final class style {
        public static int Tema = 0x7f0d0025;
        private style() {}
    }
    public static final class xml {
        public static int ficheros = 0x7f0f0000;
        private xml() {}
    }
}
