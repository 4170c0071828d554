// Stand-in for ShareSDK (a third-party sharing service, not served): one Platform object per name.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** The stand-in opens no platform screen, so it needs no activity. */
    public static void setActivity(Activity activity) {
    }
}
