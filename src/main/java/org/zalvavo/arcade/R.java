package org.zalvavo.arcade;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int abc=0x7f020001;
        public static final int arcade=0x7f020002;
        public static final int b=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int btn_bg=0x7f020005;
        public static final int c=0x7f020006;
        public static final int folder=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int packed=0x7f020009;
        public static final int uponelevel=0x7f02000a;
    }
    public static final class id {
        public static final int Btn_Keymap=0x7f060026;
        public static final int Btn_ShowVK=0x7f060028;
        public static final int Btn_Sound=0x7f060029;
        public static final int Btn_Virtual=0x7f060027;
        public static final int Button01=0x7f060023;
        public static final int Button02=0x7f060024;
        public static final int Button03=0x7f060025;
        public static final int ImageView01=0x7f060000;
        public static final int Keypad_A=0x7f060003;
        public static final int Keypad_ABC=0x7f060006;
        public static final int Keypad_B=0x7f060004;
        public static final int Keypad_C=0x7f060005;
        public static final int LinearLayout01=0x7f060001;
        public static final int ScrollView01=0x7f060007;
        public static final int TableLayout01=0x7f060008;
        public static final int TableRow01=0x7f060009;
        public static final int TableRow02=0x7f06000d;
        public static final int TableRow03=0x7f060011;
        public static final int TableRow04=0x7f060016;
        public static final int TableRow05=0x7f06001a;
        public static final int TableRow06=0x7f06001e;
        public static final int TextView01=0x7f060002;
        public static final int TextView02=0x7f060014;
        public static final int textA=0x7f06000e;
        public static final int textAB=0x7f060010;
        public static final int textABC=0x7f06000c;
        public static final int textB=0x7f06000f;
        public static final int textC=0x7f060012;
        public static final int textCD=0x7f060015;
        public static final int textCoin=0x7f06000b;
        public static final int textD=0x7f060013;
        public static final int textDL=0x7f060021;
        public static final int textDR=0x7f060022;
        public static final int textDown=0x7f06001c;
        public static final int textE=0x7f060017;
        public static final int textF=0x7f060018;
        public static final int textLeft=0x7f060019;
        public static final int textRight=0x7f06001d;
        public static final int textStart=0x7f06000a;
        public static final int textUL=0x7f06001f;
        public static final int textUR=0x7f060020;
        public static final int textUp=0x7f06001b;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int keypad=0x7f030001;
        public static final int keysetting=0x7f030002;
        public static final int main=0x7f030003;
        public static final int setting=0x7f030004;
    }
    public static final class raw {
        public static final int libcore1=0x7f040000;
        public static final int libcore2=0x7f040001;
        public static final int libcore3=0x7f040002;
        public static final int libsound=0x7f040003;
    }
    public static final class string {
        public static final int alert_cancel=0x7f05001c;
        public static final int alert_message=0x7f05001a;
        public static final int alert_ok=0x7f05001b;
        public static final int alert_title=0x7f050019;
        public static final int app_name=0x7f050000;
        public static final int btn_about=0x7f050003;
        public static final int btn_keymap=0x7f050015;
        public static final int btn_load=0x7f050001;
        public static final int btn_setting=0x7f050002;
        public static final int btn_virtualctrl=0x7f050016;
        public static final int current_dir=0x7f050005;
        public static final int load_game=0x7f050007;
        public static final int save_game=0x7f050008;
        public static final int text_about=0x7f050004;
        public static final int text_sound_off=0x7f05000a;
        public static final int text_sound_on=0x7f050009;
        public static final int text_vk_off=0x7f050018;
        public static final int text_vk_on=0x7f050017;
        public static final int txt_coin=0x7f05000c;
        public static final int txt_down=0x7f050010;
        public static final int txt_downleft=0x7f050013;
        public static final int txt_downright=0x7f050014;
        public static final int txt_left=0x7f05000d;
        public static final int txt_loading=0x7f05001d;
        public static final int txt_right=0x7f05000e;
        public static final int txt_start=0x7f05000b;
        public static final int txt_up=0x7f05000f;
        public static final int txt_upleft=0x7f050011;
        public static final int txt_upright=0x7f050012;
        public static final int up_one_level=0x7f050006;
    }
}
