// Stand-in for the ad service, which is not rebuilt here: no ad is ever served, so the ad
// area is left empty and hidden.
package com.garvevik.houndstooth;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void load(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
