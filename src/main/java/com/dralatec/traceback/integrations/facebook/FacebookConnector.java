/*
 * Connects the Facebook Audience Network ad SDK to the agent by supplying the name, version and
 * SDK-range strings that DralatecConnector asks for, and by registering ad listeners. Every string
 * constant comes from decode, which rebuilds a char array pair by pair using the static alphabet
 * table and keyChar. The two static counters flipIndex0 and flipIndex1 are shared by all methods
 * and by decode, and each call moves them on modulo 128. Some results, such as the display name,
 * therefore depend on which calls ran before.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.facebook.ads.internal.settings.AdSdkVersion;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * Package-private, so only code in this package creates it, passing the Android context and agent
 * on to DralatecConnector.
 */
class FacebookConnector extends DralatecConnector {
    /**
     * Shared parity counters: each method writes step % 128 into one of them, so they stay in
     * 0..127 and their parity picks branches in later calls.
     */
    private static int flipIndex0 = 0;
    private static int flipIndex1 = 1;
    /**
     * Lookup table that decode indexes with the positions it computes for unequal pairs.
     */
    private static char[] alphabet = {};
    /**
     * Passed as the divisor and width to every IntMath call in decode.
     */
    private static char keyChar = '\t';

    FacebookConnector(Context context,
                      IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Three decoded constants are handed to loadWebViewJs before any listener is registered.
        loadWebViewJs(decode((byte) 76, 736, "")
                .intern(), decode((byte) 0, 19, "").intern(),
                decode((byte) 65, 3, "").intern());

        // These three listeners are added on every call, so calling initialize twice registers
        // each of them again.
        addAdListener(new FacebookAdIntegration(this));
        addAdListener(new FacebookBannerIntegration(this));
        addAdListener(new NativeListener(this));
        // BannerListener is added only when the ListenerConfig chosen by the agent's isProde flag
        // reports itself enabled.
        if (ListenerConfig.forEnvironment(getAgent().isProde()).isEnabled()) {
            addAdListener(new BannerListener(this));
        }
        int step = flipIndex1 + 103;
        flipIndex0 = step % 128;
        if (step % 2 != 0) {}
    }

    @Override
    public String getConnectorName() {
        int step = flipIndex1 + 13;
        flipIndex0 = step % 128;
        if (step % 2 != 0) {}
        // The name is decoded again on each call, and intern makes repeated calls share one String
        // instance.
        String name = decode((byte) 107, 8, "").intern();
        int nextStep = flipIndex0 + 121;
        flipIndex1 = nextStep % 128;
        switch (nextStep % 2 == 0 ? 50 : 52) {
            case 50:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return name;
    }

    @Override
    public String getConnectorDisplayName() {
        int step = flipIndex1 + 99;
        flipIndex0 = step % 128;
        String displayName;
        // The returned constant depends on the parity of flipIndex1 + 99, so the result follows
        // the shared counter state. With flipIndex1 at 0 the step is 99, which is odd, and case 0
        // is taken.
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                displayName = decode((byte) 111, 77, "").intern();
                break;
            default:
                displayName = decode((byte) 14, 8, "").intern();
                break;
        }
        return displayName;
    }

    @Override
    public String getConnectorVersion() {
        int step = flipIndex0 + 33;
        flipIndex1 = step % 128;
        if (step % 2 == 0) {}
        // Reads flipIndex0 and writes flipIndex1, which is the reverse of getConnectorName, so
        // calling them in a different order changes later parities.
        String connectorVersion = decode((byte) 59, 5, "").intern();
        int nextStep = flipIndex1 + 115;
        flipIndex0 = nextStep % 128;
        if (nextStep % 2 != 0) {}
        return connectorVersion;
    }

    @Override
    public String getSdkVersion() {
        int step = flipIndex0 + 119;
        flipIndex1 = step % 128;
        int branch = step % 2 == 0 ? 43 : 16;
        String sdkVersion;
        try {
            switch (branch) {
                case 16:
                    // getFirstFieldOfType finds a String field on AdSdkVersion, and get(null)
                    // reads it as a static field, so the SDK's own version string is returned
                    // without being hard-coded.
                    sdkVersion = (String) getAgent().getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
                    break;
                default:
                    {
                        sdkVersion = (String) getAgent().getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
                        ((FacebookConnector) null).superHashCode();
                        break;
                    }
            }
        } catch (Throwable ignore) {
            // Older SDKs keep AdSdkVersion in a different package
            try {
                // Any Throwable from the first lookup lands here, including a missing class or
                // field. When this second lookup also fails, null is returned and the counter
                // update below is skipped.
                return (String) getAgent().getFirstFieldOfType(com.facebook.ads.internal.AdSdkVersion.class, String.class).get(null);
            } catch (Throwable ignored) {
                return null;
            }
        }
        int nextStep = flipIndex0 + 3;
        flipIndex1 = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return sdkVersion;
    }

    @Override
    public String getMinAgentVersion() {
        int step = flipIndex1 + 71;
        flipIndex0 = step % 128;
        if (step % 2 != 0) {}
        // Lowest agent version this connector accepts, kept as a decoded constant like the other
        // version bounds.
        String agentVersion = decode((byte) 64, 5, "").intern();
        int nextStep = flipIndex0 + 71;
        flipIndex1 = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return agentVersion;
    }

    @Override
    public String getMinSdkVersion() {
        int step = flipIndex0 + 105;
        flipIndex1 = step % 128;
        if (step % 2 == 0) {}
        // This bound and the one in getMaxSdkVersion come from different delta values with the
        // same length of 6.
        String sdkVersion = decode((byte) 99, 6, "").intern();
        int nextStep = flipIndex1 + 45;
        flipIndex0 = nextStep % 128;
        if (nextStep % 2 != 0) {}
        return sdkVersion;
    }

    @Override
    public String getMaxSdkVersion() {
        int step = flipIndex0 + 67;
        flipIndex1 = step % 128;
        if (step % 2 == 0) {}
        String sdkVersion = decode((byte) 97, 6, "").intern();
        int nextStep = flipIndex0 + 29;
        flipIndex1 = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return sdkVersion;
    }

    // Decodes an encoded string constant pair by pair over the alphabet table
    private static String decode(byte delta, int length, String source) {
        int step = flipIndex0 + 39;
        flipIndex1 = step % 128;
        Object source1;
        toChars: {
            switch (step % 2 == 0 ? 85 : 73) {
                case 85:
                    {
                        ((FacebookConnector) null).superHashCode();
                        // When source is null the null is kept as the input, so source.toCharArray
                        // is never called on it.
                        if (source != null) {
                            break;
                        }
                        source1 = source;
                        break toChars;
                    }
                default:
                    switch (source != null ? 38 : 11) {
                        case 38:
                            break;
                        default:
                            source1 = source;
                            break toChars;
                    }
                    break;
            }
            source1 = source.toCharArray();
        }
        char[] input = (char[]) source1;
        char[] abc = alphabet;
        char key = keyChar;
        char[] chars = new char[length];
        // An odd length leaves one char without a partner, so it is handled on its own before the
        // pair loop. In the else branch a length of 5 becomes 4, chars[4] is input[4] minus delta,
        // and the loop then covers indices 0 to 3.
        if (length % 2 != 0) {
            int oddStep = flipIndex1 + 19;
            flipIndex0 = oddStep % 128;
            if (oddStep % 2 != 0) {
                length += 59;
                chars[length] = (char) (input[length] >> delta);
            } else {
                length--;
                chars[length] = (char) (input[length] - delta);
            }
        }
        switch (length > 1 ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    int startStep = flipIndex0 + 29;
                    flipIndex1 = startStep % 128;
                    int i;
                    if (startStep % 2 == 0) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    // Characters are handled two at a time, and the result for one pair never
                    // depends on another pair.
                    for (; i < length; i += 2) {
                        int loopStep = flipIndex1 + 73;
                        flipIndex0 = loopStep % 128;
                        char a;
                        char b;
                        samePair: {
                            if (loopStep % 2 != 0) {
                                a = input[i];
                                b = input[i + 0];
                                switch (a == b ? 1 : 0) {
                                    case 1:
                                        break;
                                    default:
                                        break samePair;
                                }
                            } else {
                                a = input[i];
                                b = input[i + 1];
                                // A pair of equal chars skips the table lookup and is only
                                // shifted. For example, with delta 1 the pair "bb" becomes "aa".
                                if (a != b) {
                                    break samePair;
                                }
                            }
                            int sameStep = flipIndex1 + 19;
                            flipIndex0 = sameStep % 128;
                            if (sameStep % 2 != 0) {}
                            chars[i] = (char) (a - delta);
                            chars[i + 1] = (char) (b - delta);
                            continue;
                        }
                        // Each char in an unequal pair gets a row from IntMath.quotient and a
                        // column from IntMath.remainder, both computed with key.
                        int rowA = IntMath.quotient(a, key);
                        int columnA = IntMath.remainder(a, key);
                        int rowB = IntMath.quotient(b, key);
                        int columnB = IntMath.remainder(b, key);
                        // Three cases are decided in order: same column, then same row, then
                        // neither. Each case maps both positions back into abc with scaleAdd.
                        switch (columnA == columnB ? 94 : 4) {
                            case 94:
                                {
                                    // When the columns match, only the rows go through wrapIndex
                                    // and the columns are kept.
                                    int wrappedA = IntMath.wrapIndex(rowA, key);
                                    int wrappedB = IntMath.wrapIndex(rowB, key);
                                    int indexA = IntMath.scaleAdd(wrappedA, columnA, key);
                                    int indexB = IntMath.scaleAdd(wrappedB, columnB, key);
                                    chars[i] = abc[indexA];
                                    chars[i + 1] = abc[indexB];
                                    break;
                                }
                            default:
                                switch (rowA == rowB ? 58 : 36) {
                                    case 36:
                                        {
                                            // When rows and columns both differ, the two chars
                                            // swap columns and keep their own rows.
                                            int indexA = IntMath.scaleAdd(rowA, columnB, key);
                                            int indexB = IntMath.scaleAdd(rowB, columnA, key);
                                            chars[i] = abc[indexA];
                                            chars[i + 1] = abc[indexB];
                                            continue;
                                        }
                                    default:
                                        {
                                            // When the rows match, only the columns go through
                                            // wrapIndex and the rows are kept.
                                            int wrappedA = IntMath.wrapIndex(columnA, key);
                                            int wrappedB = IntMath.wrapIndex(columnB, key);
                                            int indexA = IntMath.scaleAdd(rowA, wrappedA, key);
                                            int indexB = IntMath.scaleAdd(rowB, wrappedB, key);
                                            chars[i] = abc[indexA];
                                            chars[i + 1] = abc[indexB];
                                            continue;
                                        }
                                }
                        }
                    }
                    break;
                }
        }
        return new String(chars);
    }

    /**
     * Calls the inherited hashCode directly, so any override added to FacebookConnector later
     * would not change what this returns.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
