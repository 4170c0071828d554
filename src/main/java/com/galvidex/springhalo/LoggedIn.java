package com.galvidex.springhalo;

/**
 * The signed-in device's context: its push device id and the last reported location and city.
 */
public final class LoggedIn {
    public static double lat_login;
    public static double lon_login;
    public static String cityCode = "";

    private LoggedIn() {
    }

    /** The push channel's device id ("" until push registration has answered). */
    public static String getDeviceId() {
        return MyMessageReceiverKt.getAppPushDeviceId();
    }
}
