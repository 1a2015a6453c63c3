// Stand-in for the Play Games SDK's start-up; the stand-in clients need no set-up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
