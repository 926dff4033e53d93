package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

/**
 * Wraps the AdListener of the AdView that contains a WebView
 */
final class ListenerInjector extends SafeRunnable {

    private FacebookBannerIntegration outer;
    private WebView webView;

    ListenerInjector(FacebookBannerIntegration outer, WebView webView) {
        this.outer = outer;
        this.webView = webView;
    }

    @Override
    public final void safeRun() throws Exception {

        //Recover the AdView from the WebView and find any previous listener
        final AdView adView = FacebookBannerIntegration.findAdView(webView);
        if (adView != null) {

            //Place a wrapping listener to detect clicks.
            //Store any previous listener to pass events on to it
            Field field = outer.getAgent().getFirstFieldOfType(adView, AdListener.class);
            field.setAccessible(true);

            AdListener prevListener = (AdListener)field.get(adView);
            if(!(prevListener  instanceof FacebookBannerIntegration.AdClickListener)) {
                adView.setAdListener(outer.new AdClickListener(prevListener, webView));
            }
        }
    }
}
