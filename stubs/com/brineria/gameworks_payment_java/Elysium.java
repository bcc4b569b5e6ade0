// Stand-in for the game payment framework (not the maker's code): holds the game's current activity.
package com.brineria.gameworks_payment_java;

import android.app.Activity;

public class Elysium {
    static Activity sCurrentActivity;

    public static void FinishActivity() {
        if (sCurrentActivity != null) {
            sCurrentActivity.finish();
        }
    }
}
