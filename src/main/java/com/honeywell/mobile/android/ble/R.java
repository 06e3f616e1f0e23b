package com.honeywell.mobile.android.ble;

public final class R {
    public static final class string {
        public static final int app_name = 2131623965;
    }
}
