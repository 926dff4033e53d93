/*
 * Checks the call order and the result of the three chained listener wrappers by giving them fakes
 * that record their names in calls, then comparing the whole list. Completion runs the second
 * listener before the first, prepared runs the first and then the second, and touch calls its
 * second argument before its first and answers with the first's result. A null first argument
 * leaves only the second listener called.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChainedListenersTest {

    /**
     * JUnit builds a fresh instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private MediaPlayer.OnCompletionListener completion(final String name) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                calls.add(name);
            }
        };
    }

    private MediaPlayer.OnPreparedListener prepared(final String name) {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                calls.add(name);
            }
        };
    }

    /**
     * Records its name and answers the fixed result, so a test can tell whose answer comes back.
     */
    private View.OnTouchListener touch(final String name, final boolean result) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                calls.add(name);
                return result;
            }
        };
    }

    @Test
    public void completionListenerNotifiesTheSecondThenTheFirst() {
        MediaPlayer player = new MediaPlayer();
        new ChainedCompletionListener(completion("first"), completion("second")).onCompletion(player);
        new ChainedCompletionListener(null, completion("alone")).onCompletion(player);

        assertEquals(List.of("second", "first", "alone"), calls);
    }

    @Test
    public void preparedListenerNotifiesTheFirstThenTheSecond() {
        MediaPlayer player = new MediaPlayer();
        new ChainedOnPreparedListener(prepared("first"), prepared("second")).onPrepared(player);
        new ChainedOnPreparedListener(null, prepared("alone")).onPrepared(player);

        assertEquals(List.of("first", "second", "alone"), calls);
    }

    @Test
    public void touchListenerNotifiesTheFirstAndAnswersWithTheSecond() {
        View view = new View(RuntimeEnvironment.getApplication());
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);

        // Here second answers true and first false, and the chain answers true; the next line
        // flips both and gets false, so the answer follows the constructor's first argument.
        assertTrue(new ChainedTouchListener(touch("second", true), touch("first", false)).onTouch(view, event));
        assertFalse(new ChainedTouchListener(touch("second", false), touch("first", true)).onTouch(view, event));
        // With no first argument, the only listener answers true, yet the chain is expected to
        // answer false.
        assertFalse(new ChainedTouchListener(null, touch("only", true)).onTouch(view, event));

        // Each full chain records first and then second; the null chain records only its single
        // listener.
        assertEquals(List.of("first", "second", "first", "second", "only"), calls);
    }
}
