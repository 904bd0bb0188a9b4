/*
 * Stand-in for Google Mobile Ads' AdView, not the real library: a plain grey placeholder where the
 * banner would be. It loads nothing and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
        // no ad service here: the placeholder stays as it is
    }
}
