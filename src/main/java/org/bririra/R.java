package org.bririra;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R 
{
    public static final class attr {}
    public static final class drawable 
    {
        public static final int about=0x7f020000;
        public static final int buttondown=0x7f020001;
        public static final int buttonup=0x7f020002;
        public static final int deletepic=0x7f020003;
        public static final int dust=0x7f020004;
        public static final int flashlight_0=0x7f020005;
        public static final int flashlight_1=0x7f020006;
        public static final int gallery_0=0x7f020007;
        public static final int gallery_1=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int load=0x7f02000a;
        public static final int load_image=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int reset=0x7f02000d;
        public static final int sentto=0x7f02000e;
        public static final int size=0x7f02000f;
    }
    public static final class layout 
    {
        public static final int main=0x7f030000;
    }
    public static final class string 
    {
        public static final int app_name=0x7f040000;
    }
}
