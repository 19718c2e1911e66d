package com.melrolia.lockscreen;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Lays the device paths that the app reads and Robolectric lacks: the app's data directory, the
 * clock font (a copy of a font this machine has) and the primary external storage.
 */
public class Devices {
    static final File DATA = new File("/data/data/com.melrolia.lockscreen");
    static final File CLOCK_FONT = new File("/system/fonts/AndroidClock.ttf");

    public static void lay() throws IOException {
        DATA.mkdirs();
        ShadowEnvironment.addExternalDir("storage");
        if (!CLOCK_FONT.exists()) {
            CLOCK_FONT.getParentFile().mkdirs();
            Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                    CLOCK_FONT.toPath());
        }
    }
}
