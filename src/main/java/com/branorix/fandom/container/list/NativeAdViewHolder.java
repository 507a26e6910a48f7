/*
 * Prepares a list row for a Google native ad. The constructor finds the UnifiedNativeAdView,
 * registers each asset view with it and then sets the app's fonts on the text views. Filling the
 * assets with an actual ad is left to whoever calls getAdView.
 */
package com.branorix.fandom.container.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    private UnifiedNativeAdView adView;

    /**
     * Package-private, so only code in this package creates it; the inflated layout must contain
     * ad_view with all the asset ids inside it.
     */
    NativeAdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.ad_view);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Registering the asset views tells the ads SDK where to draw each asset when an ad is
        // later set on adView.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        // These casts need the headline, body, call-to-action, advertiser and attribution ids to
        // be TextViews; attribution only gets a font and is not registered as an asset.
        MApp.getMAppContext().setBoldFontToView((TextView) adView.findViewById(R.id.ad_headline));
        MApp.getMAppContext().setNormalFontToView(
                (TextView) adView.findViewById(R.id.ad_body),
                (TextView) adView.findViewById(R.id.ad_call_to_action),
                (TextView) adView.findViewById(R.id.ad_advertiser),
                (TextView) adView.findViewById(R.id.ad_attribution)
        );

    }
}
