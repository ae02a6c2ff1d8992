package co.belrotro.nlengine;

public final class R {
    public static final class drawable {
        public static final int b01 = 0x7f020059;
        public static final int b02 = 0x7f02005a;
        public static final int b03 = 0x7f02005b;
        public static final int b04 = 0x7f02005c;
        public static final int b05 = 0x7f02005d;
        public static final int b06 = 0x7f02005e;
        public static final int b07 = 0x7f02005f;
        public static final int b08 = 0x7f020060;
        public static final int b09 = 0x7f020061;
        public static final int b10 = 0x7f020062;
        public static final int b11 = 0x7f020063;
        public static final int b12 = 0x7f020064;
        public static final int b13 = 0x7f020065;
        public static final int b14 = 0x7f020066;
        public static final int b15 = 0x7f020067;
        public static final int b16 = 0x7f020068;
        public static final int b17 = 0x7f020069;
        public static final int b18 = 0x7f02006a;
        public static final int b19 = 0x7f02006b;
        public static final int b20 = 0x7f02006c;
        public static final int b21 = 0x7f02006d;
        public static final int b22 = 0x7f02006e;
        public static final int b23 = 0x7f02006f;
        public static final int b24 = 0x7f020070;
        public static final int b25 = 0x7f020071;
        public static final int b26 = 0x7f020072;
        public static final int b27 = 0x7f020073;
        public static final int b28 = 0x7f020074;
        public static final int b29 = 0x7f020075;
        public static final int b30 = 0x7f020076;
        public static final int b31 = 0x7f020077;
        public static final int b32 = 0x7f020078;
        public static final int b33 = 0x7f020079;
        public static final int b34 = 0x7f02007a;
        public static final int b35 = 0x7f02007b;
        public static final int b37 = 0x7f02007c;
        public static final int cash_icon = 0x7f020087;

        public drawable()
        {
        };
    }

    public static final class array {
        public static final int day_of_week = 0x7f100000;
        public static final int fa_numbers = 0x7f100001;

        public array()
        {
        };
    }

    public static final class string {
        public static final int actionsheet = 0x7f0a00cd;
        public static final int app_name = 0x7f0a00d1;
        public static final int info = 0x7f0a012b;
        public static final int patterns = 0x7f0a015e;

        public string()
        {
        };
    }
}
