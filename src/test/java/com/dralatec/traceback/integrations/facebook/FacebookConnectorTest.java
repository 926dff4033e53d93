/*
 * Exercises FacebookConnector and its banner and native listeners against a StandInAgent that
 * records view specs and event listeners. Tests fire the agent's ad-displayed event by hand, read
 * the ad's listener field back by reflection to see whether a forwarder replaced it, and check
 * that forwarders pass calls on to the replaced listener. The rest cover the connector's
 * reflective field searches and the callback helpers' timing and parameter lookup.
 */
package com.dralatec.traceback.integrations.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dralatec.agent.StandInAgent;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.internal.settings.AdSdkVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectorTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh agent built with false, a
     * fresh connector and an empty call list.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInAgent agent = new StandInAgent(false);
    private final FacebookConnector connector = new FacebookConnector(context, agent);
    private final List<String> calls = new ArrayList<>();

    /**
     * Returns a NativeAdListener so the same recorder can sit on an AdView or be cast for a native
     * ad; each callback appends its name to calls.
     */
    private AdListener recording() {
        return new NativeAdListener() {
            public void onError(Ad ad, AdError adError) { calls.add("error"); }
            public void onAdLoaded(Ad ad) { calls.add("loaded"); }
            public void onAdClicked(Ad ad) { calls.add("clicked"); }
            public void onLoggingImpression(Ad ad) { calls.add("impression"); }
        };
    }

    /** An ad of the native kind: it keeps a NativeAdListener. */
    static final class NativeAdHolder {
        /**
         * Not an AdView: NativeListener must find this field by its listener type and swap its
         * forwarder into it.
         */
        NativeAdListener listener;
    }

    /** A tree of objects for the reflective searches. */
    static class Leaf {
        String code = "AB-12";
        int count = 3;
    }

    static final class Branch extends Leaf {
        /**
         * Branch declares leaf and name and inherits code and count from Leaf; the getFields and
         * depth-search tests depend on this split.
         */
        Leaf leaf = new Leaf();
        String name = "branch";
    }

    static final class Root {
        Branch branch = new Branch();
        Object other = new Object();
    }

    @Test
    public void theAgentLoadsTheConnectorByNameAndReadsTheSdkVersion() throws Exception {
        Class<?> type = Class.forName("com.dralatec.traceback.integrations.facebook.FacebookConnector");
        Constructor<?> constructor = type.getDeclaredConstructor(Context.class, IAgent.class);
        // The constructor is looked up by its exact parameter types, Context and IAgent, and made
        // accessible in case it is not public.
        constructor.setAccessible(true);
        DralatecConnector loaded = (DralatecConnector) constructor.newInstance(context, agent);

        assertSame(agent, loaded.getAgent());
        // The version comes from AdSdkVersion in internal.settings, not the like-named class in
        // internal.
        assertEquals(AdSdkVersion.BUILD, loaded.getSdkVersion());
    }

    @Test
    public void theBannerListenerRunsOutsideProductionOnly() {
        assertTrue(ListenerConfig.forEnvironment(false).isEnabled());
        assertFalse(ListenerConfig.forEnvironment(true).isEnabled());
    }

    @Test
    public void bannerListenerPutsItsForwarderAroundTheAdViewsListenerOnce() throws Exception {
        BannerListener banner = new BannerListener(connector);
        banner.register();
        // register and setupListeners together leave the agent exactly one view spec.
        banner.setupListeners();
        assertEquals(1, agent.viewSpecs.size());

        AdView adView = new AdView(context, "placement");
        adView.setAdListener(recording());
        // Listener 0 under the ad-displayed event is the one BannerListener registered; calling it
        // with the AdView acts as the ad being shown.
        agent.eventListeners.get(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED).get(0).onEvent(new JSONObject(), adView);
        // The AdView's private adListener is its first field of type AdListener, so reading it
        // shows what the banner listener left there.
        Field field = connector.getFirstFieldOfType(adView, AdListener.class);
        AdListener forwarder = (AdListener) field.get(adView);
        assertTrue(forwarder instanceof FacebookNativeAdTracker.ForwardingAdListener);
        assertTrue(((FacebookNativeAdTracker.ForwardingAdListener) forwarder).isTrackable(adView));

        // A second display event must not wrap again: the field still holds the same forwarder.
        agent.eventListeners.get(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED).get(0).onEvent(new JSONObject(), adView);
        assertSame(forwarder, field.get(adView));

        forwarder.onAdLoaded(adView);
        forwarder.onAdClicked(adView);
        forwarder.onError(adView, new AdError());
        assertEquals(Arrays.asList("loaded", "clicked", "error"), calls);

        // destroy takes back the view spec, leaving the agent with none.
        banner.destroy();
        assertTrue(agent.viewSpecs.isEmpty());
    }

    @Test
    public void bannerInjectorWrapsTheAdViewsListenerAndPassesOverAWebViewWithNoAdView() throws Exception {
        FacebookBannerIntegration banner = new FacebookBannerIntegration(connector);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity, "placement");
        WebView inAd = new WebView(activity);
        WebView alone = new WebView(activity);
        adView.addView(inAd);
        LinearLayout content = new LinearLayout(activity);
        content.addView(adView);
        content.addView(alone);
        activity.setContentView(content);

        // The run for the WebView outside any AdView must pass without failing; the run for inAd
        // must leave an AdClickListener on its enclosing AdView.
        new ListenerInjector(banner, alone).safeRun();
        new ListenerInjector(banner, inAd).safeRun();
        assertTrue(connector.getFirstFieldOfType(adView, AdListener.class).get(adView)
                instanceof FacebookBannerIntegration.AdClickListener);
    }

    @Test
    public void nativeListenerWrapsNativeAdsAndLeavesOtherAdsAlone() throws Exception {
        NativeListener tracker = new NativeListener(connector);
        tracker.register();
        NativeAdHolder ad = new NativeAdHolder();
        ad.listener = (NativeAdListener) recording();
        AdView banner = new AdView(context, "placement");

        // The same event goes to both objects: the holder's listener is replaced, while the
        // AdView, whose listener was never set, still holds null.
        agent.eventListeners.get(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED).get(0).onEvent(new JSONObject(), ad);
        agent.eventListeners.get(ConnectorAdListener.EVENT_INTG_AD_DISPLAYED).get(0).onEvent(new JSONObject(), banner);

        assertTrue(ad.listener instanceof NativeListener.NativeForwardingListener);
        assertNull(connector.getFirstFieldOfType(banner, AdListener.class).get(banner));
        ad.listener.onLoggingImpression(null);
        assertEquals(Arrays.asList("impression"), calls);
    }

    @Test
    public void getFirstFieldOfTypeSearchesAClassItselfAndSuperclassesOfAnObject() {
        // Given a Class, the search reads that class's own fields, static BUILD included; given a
        // Branch, which declares no int, it climbs to Leaf's count; no List field anywhere gives
        // null.
        assertEquals("BUILD", connector.getFirstFieldOfType(AdSdkVersion.class, String.class).getName());
        assertEquals("count", connector.getFirstFieldOfType(new Branch(), int.class).getName());
        assertNull(connector.getFirstFieldOfType(new Leaf(), List.class));
    }

    @Test
    public void getObjectFieldDescendsIntoPrefixedClassesWithinTheDepth() {
        // The checker matches any field named code and the getter returns declared fields only, so
        // Branch's inherited code is never seen and the match must be root.branch.leaf.code.
        ObjectFieldChecker isLeafCode = new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return field.getField().getName().equals("code");
            }
        };
        FieldGetter declaredFields = new FieldGetter() {
            @Override
            public Field[] get(Object obj) {
                return obj.getClass().getDeclaredFields();
            }
        };
        List<String> prefixes = Arrays.asList(Root.class.getPackage().getName());
        Root root = new Root();
        root.branch.leaf.code = "deep";

        // code sits three objects down, Root then Branch then Leaf: depth 3 reaches it, depth 2
        // stops short, and a java. prefix admits none of these classes, so both give null.
        ObjectField found = connector.getObjectField(root, isLeafCode, declaredFields, prefixes, 3);
        assertEquals("deep", found.getValue());

        assertNull(connector.getObjectField(root, isLeafCode, declaredFields, prefixes, 2));
        assertNull(connector.getObjectField(root, isLeafCode, declaredFields, Arrays.asList("java."), 3));
    }

    @Test
    public void getFirstStringAndTypedFieldsFollowTheirRules() {
        Branch branch = new Branch();
        // AB-12 fits the code-like pattern and branch fits b.*; zzz fits no string field, which
        // gives null.
        assertEquals("AB-12", connector.getFirstString(branch, "[A-Z]+-\\d+"));
        assertEquals("branch", connector.getFirstString(branch, "b.*"));
        assertNull(connector.getFirstString(branch, "zzz"));

        // Only Branch's own fields count: the exact Leaf search finds leaf alone, and the Object
        // search gives 2, leaf and name, not the 3 that inherited code would make.
        assertEquals(1, connector.getFields(Branch.class,
                connector.createFieldDefBuilder().setTypeToFind(Leaf.class).searchForExactType(true).build()).length);
        assertEquals(2, connector.getFields(Branch.class,
                connector.createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).build()).length);
    }

    @Test
    public void callbacksRunAtOnceOrOnTheMainThreadLater() {
        BannerListener listener = new BannerListener(connector);
        // Without the flag the runnable runs at once, inside the call.
        listener.onCallbackReceived(new Runnable() {
            public void run() { calls.add("now"); }
        });
        // With true it is posted to the main looper and runs only when the looper is idled, so
        // after between.
        listener.onCallbackReceived(new Runnable() {
            public void run() { calls.add("later"); }
        }, true);
        calls.add("between");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("now", "between", "later"), calls);
        // getParam reads by index and gives null, not an exception, for an index past the end.
        assertEquals("b", listener.getParam(1, new Object[]{"a", "b"}));
        assertNull(listener.getParam(2, new Object[]{"a", "b"}));
    }
}
