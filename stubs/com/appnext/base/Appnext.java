// Stand-in for Appnext's SDK (not served here): nothing to set up without its servers.
package com.appnext.base;

import android.content.Context;

public final class Appnext {

    public static void init(Context context) {
    }
}
