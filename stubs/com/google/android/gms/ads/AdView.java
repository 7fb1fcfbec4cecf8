// Stand-in for Google Mobile Ads (an ad service that can't be had here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The banner. With no ad server to ask, a loaded banner is a plain visible placeholder that holds
 * the place of the ad.
 */
public class AdView extends FrameLayout
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest)
    {
        removeAllViews();
        TextView marcador = new TextView(getContext());
        marcador.setText("Anuncio");
        marcador.setGravity(Gravity.CENTER);
        marcador.setTextColor(Color.BLACK);
        marcador.setBackgroundColor(Color.LTGRAY);
        marcador.setMinimumWidth(320);
        marcador.setMinimumHeight(50);
        addView(marcador);
    }
}
