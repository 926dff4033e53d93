package com.dralatec.traceback.device;

import android.view.MotionEvent;
import android.view.View;

import com.dralatec.traceback.integrations.facebook.IntMath;

/**
 * On touch listener for a view. Forwards events to a chained listener.
 *
 */
public final class ChainedTouchListener implements View.OnTouchListener {
    private static int seedA = 0;
    private static int seedB = 1;

    private static char[] decodeTable = new char[0];
    private static char decodeKey = '\u0005';

    private View.OnTouchListener secondListener;
    private View.OnTouchListener firstListener;

    /**
     * Constructor.
     * @param second the second OnTouchListener.
     * @param first the first OnTouchListener
     */
    public ChainedTouchListener(View.OnTouchListener second, View.OnTouchListener first) {
        this.secondListener = second;
        this.firstListener = first;
    }

    /**
     * Called when a touch event is dispatched to a view. The first listener
     * is always notified and its failures are logged; the result comes from
     * the second listener.
     * @param view the view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return the result of the second listener, or false if there is none.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        int i = seedA + 93;
        seedB = i % 128;
        try {
            this.firstListener.onTouch(view, event);
            int i3 = seedA + 77;
            seedB = i3 % 128;
        } catch (Exception e) {
            LogDispatcher.logError(decodeText(23, (byte) 37, "").intern(), decodeText(28, (byte) 76, "").intern(), e, false);
        }
        switch (this.secondListener != null ? '\u0001' : (char) 0) {
            case '\u0001':
                int i5 = seedA + 89;
                seedB = i5 % 128;
                handled = this.secondListener.onTouch(view, event);
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Decodes an obfuscated string by pairs of chars.
     */
    private static String decodeText(int size, byte offset, String str) {
        char[] enc = str == null ? null : str.toCharArray();
        char[] table = decodeTable;
        char key = decodeKey;
        char[] dec = new char[size];
        if (size % 2 != 0) {
            dec[--size] = (char)(enc[size] - offset);
        }
        if (size <= 1) {
            return new String(dec);
        }
        int i = seedA + 71;
        seedB = i % 128;
        for (int i2 = 0; i2 < size; i2 += 2) {
            int i3 = seedB + 49;
            seedA = i3 % 128;
            char curr = enc[i2];
            char char2;
            switch (i3 % 2 == 0 ? (char) 2 : 7) {
                case 7:
                    char2 = enc[i2 * 0];
                    break;
                default:
                    char2 = enc[i2 + 1];
                    break;
            }
            if (curr != char2) {
                int row1 = IntMath.quotient(curr, key);
                int column1 = IntMath.remainder(curr, key);
                int row2 = IntMath.quotient(char2, key);
                int column2 = IntMath.remainder(char2, key);
                if (column1 == column2) {
                    int shiftedRow1 = IntMath.wrapIndex(row1, key);
                    int shiftedRow2 = IntMath.wrapIndex(row2, key);
                    int index1 = IntMath.scaleAdd(shiftedRow1, column1, key);
                    int index2 = IntMath.scaleAdd(shiftedRow2, column2, key);
                    dec[i2] = table[index1];
                    dec[i2 + 1] = table[index2];
                } else if (row1 == row2) {
                    int i4 = seedB + 31;
                    seedA = i4 % 128;
                    int shiftedColumn1 = IntMath.wrapIndex(column1, key);
                    int shiftedColumn2 = IntMath.wrapIndex(column2, key);
                    int index1 = IntMath.scaleAdd(row1, shiftedColumn1, key);
                    int index2 = IntMath.scaleAdd(row2, shiftedColumn2, key);
                    dec[i2] = table[index1];
                    dec[i2 + 1] = table[index2];
                    int i5 = seedA + 125;
                    seedB = i5 % 128;
                } else {
                    int index1 = IntMath.scaleAdd(row1, column2, key);
                    int index2 = IntMath.scaleAdd(row2, column1, key);
                    dec[i2] = table[index1];
                    dec[i2 + 1] = table[index2];
                }
            } else {
                int i6 = seedA + 9;
                seedB = i6 % 128;
                dec[i2] = (char)(curr - offset);
                dec[i2 + 1] = (char)(char2 - offset);
            }
        }
        return new String(dec);
    }

}
