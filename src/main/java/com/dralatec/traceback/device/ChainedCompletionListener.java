/*
 * Combines two media completion listeners into one, so a single MediaPlayer completion callback
 * runs both in turn: first the second-given listener, with any exception it throws logged rather
 * than passed on, and then the first-given listener if there is one.
 */
package com.dralatec.traceback.device;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public final class ChainedCompletionListener implements OnCompletionListener {

	private OnCompletionListener firstListener;
    private OnCompletionListener secondListener;

	public ChainedCompletionListener(OnCompletionListener firstListener, OnCompletionListener secondListener){
		this.firstListener = firstListener;
		this.secondListener = secondListener;
	}

    @Override
    public final void onCompletion(MediaPlayer player) {
        // Catching here means a failing second listener cannot stop the first listener from
        // running.
        try {
            this.secondListener.onCompletion(player);
        } catch (Exception e) {
            LogDispatcher.logError(decrypt('\u0420', 29, 0).intern(), decrypt('\u2928', 33, 29).intern(), e, false);
        }
        // The first listener may be null, and then it is skipped.
        if (this.firstListener != null) {
            this.firstListener.onCompletion(player);
        }
    }

	private static long xorKey = -3600663364953009209L;
	private static char[] charTable = {};

/** Decodes an obfuscated string from the character table. */
private static String decrypt(char key, int length, int offset){
    char[] resultArr = new char[length];
    int index = 0;

    while(index < length) {
		resultArr[index] = (char)(charTable[offset + index] ^ (index * xorKey) ^ key);
		index++;
    }
    return new String(resultArr);
}
}
