package com.example.tgsdkadyoulan;

public final class R {
    public static final class drawable {
        public static final int ylsdk_ad = 2130837649;
        public static final int ylsdk_browser_back = 2130837650;
        public static final int ylsdk_browser_refresh = 2130837651;
        public static final int ylsdk_close_button = 2130837652;
        public static final int ylsdk_logo = 2130837653;
        public static final int ylsdk_reward_close = 2130837654;
        public static final int ylsdk_reward_replay = 2130837655;
        public static final int ylsdk_sound_off = 2130837656;
        public static final int ylsdk_sound_on = 2130837657;
        public static final int ylsdk_wifi = 2130837658;
    }
}
