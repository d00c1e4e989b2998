package android.support.multidex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the support MultiDex library. Android 5 and later (ART) load every dex file of the app
 * themselves, so there is nothing to install; older systems are not served by this stand-in.
 */
public class MultiDex {

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            Log.w("MultiDex", "secondary dex files are not installed below Android 5");
        }
    }
}
