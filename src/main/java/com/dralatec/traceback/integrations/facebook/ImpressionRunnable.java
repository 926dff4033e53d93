/*
 * Sends at most one impression per ad object for a ForwardingAdListener. If the forwarder says the
 * ad isn't trackable it reports an integration error; otherwise it tracks the ad unless it is the
 * same object the forwarder saw last, recording it as lastAd first.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;

final class ImpressionRunnable extends CallbackSafeRunnable {

    private FacebookNativeAdTracker.ForwardingAdListener forwarder;
    private Ad ad;

    ImpressionRunnable(FacebookNativeAdTracker.ForwardingAdListener forwarder, Ad ad) {
        this.forwarder = forwarder;
        this.ad = ad;
    }

    @Override
    public void safeRun() {
        if (!forwarder.isTrackable(ad)) {
            forwarder.tracker().getAgent().sendErrorForIntegration(
                decodeChunks(new int[]{}, 33).intern(),
                decodeChunks(new int[]{}, 58).intern(),
                decodeChunks(new int[]{}, 8).intern(), null);
        } else if (forwarder.lastAd == null || forwarder.lastAd.get() != ad) {
            // lastAd is set before tracking, so a repeated callback for the same object, compared
            // by identity, sends nothing more; a different ad, or one already collected, is
            // tracked again.
            forwarder.lastAd = new WeakReference<>(ad);
            FacebookNativeAdTracker.trackImpression(forwarder.tracker(), ad);
        }
    }
        private static int[] table = new int[] {
    };

    // Deciphers pairs of ints, four chars at a time, and keeps the first length chars
    private static String decodeChunks(int[] blocks, int length) {
        char[] cipherOutput = new char[4];
        char[] plaintext = new char[blocks.length << 1];
        // Each call deciphers with its own copy of table, so the shared array is never handed to
        // crypt.
        int[] subkeys = table.clone();

        for (int i = 0; i < blocks.length; i += 2) {
            // Each int splits into its high and low 16 bits as two chars; the pair at i and i+1
            // fills plaintext from index 2i, e.g. i=2 writes plaintext[4] to plaintext[7].
            cipherOutput[0] = (char)(blocks[i] >> 16);
            cipherOutput[1] = (char)(blocks[i]);
            cipherOutput[2] = (char)(blocks[i + 1] >> 16);
            cipherOutput[3] = (char)(blocks[i + 1]);

            BlowfishCipher.crypt(cipherOutput, subkeys, false);

            plaintext[(i << 1) + 0] = cipherOutput[0];
            plaintext[(i << 1) + 1] = cipherOutput[1];
            plaintext[(i << 1) + 2] = cipherOutput[2];
            plaintext[(i << 1) + 3] = cipherOutput[3];
        }

        // Only the first length chars are kept, so length can't exceed twice the number of ints.
        return new String(plaintext, 0, length);
    }

}
