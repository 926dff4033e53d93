/*
 * Ignores every broadcast whose action differs from one decoded action string, and turns the rest
 * into local broadcasts of StringConstants.ACTION_NETWORK_CONNECTED or
 * ACTION_NETWORK_DISCONNECTED. It also records the outcome in a connected flag that isConnected
 * reads. When a boolean extra in the intent is true, the disconnect is reported at once on the
 * receiving thread. Otherwise a new thread asks ConnectivityManager through isNetworkAvailable and
 * reports whichever state it finds. The log tag, action, extra name, service name and log texts
 * all come from decodeString.
 */
package com.dralatec.traceback.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LogUtils;

/**
 * This {@link android.content.BroadcastReceiver} handles network
 * changes and sends a local broadcast with the new connection state.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * This stays false until a broadcast has been handled, and both the receiving thread and
     * worker threads write it, hence the synchronized accessors.
     */
    private boolean connected = false;
    private Context context;
    private static String logTag = decodeString("",
                "", "", -567459092, '\u219a').intern();

    /**
     * Constructor of NetworkChangeReceiver
     *
     * @param context is an {@link android.content.Context} of the
     * application
     */
    public NetworkChangeReceiver(Context context) {
        // isNetworkAvailable looks up ConnectivityManager through this application context.
        this.context = context.getApplicationContext();
    }

    /**
     * Handles network broadcasts
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getAction()
                .equals(decodeString("",
                "", "", 0, '\0').intern())) {
            return;
        }

        LogUtils.LogDebug(logTag,
                decodeString("",
                "", "", 254214019, '\ua026').intern());
        // A missing extra counts as false, so it leads to the threaded availability check rather
        // than an immediate disconnect.
        boolean disconnect = intent.getBooleanExtra(decodeString("",
                "", "", 0, '\u6160').intern(), false);
        if (disconnect) {
            LogUtils.LogDebug(logTag, decodeString("",
                "", "", 931838764, '\u6277').intern());
            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .sendBroadcast(new Intent(StringConstants.ACTION_NETWORK_DISCONNECTED));
            setConnected(false);
        } else {
            // Each broadcast starts its own thread, so two quick broadcasts can set the flag and
            // send their results in either order.
            new Thread() {
                @Override
                public final void run() {
                    if (isNetworkAvailable()) {
                        setConnected(true);
                        // Inside the thread, context is the parameter of onReceive, which shadows
                        // the field, so the broadcast goes through that parameter's application
                        // context.
                        LocalBroadcastManager.getInstance(context.getApplicationContext())
                                .sendBroadcast(new Intent(StringConstants.ACTION_NETWORK_CONNECTED));
                    } else {
                        setConnected(false);
                        LocalBroadcastManager.getInstance(context.getApplicationContext())
                                .sendBroadcast(new Intent(StringConstants.ACTION_NETWORK_DISCONNECTED));
                    }
                }
            }.start();
        }
    }

    /**
     * Returns whether or not we're currently connected to a network
     *
     * @return true if connected, otherwise false
     */
    public final synchronized boolean isConnected() {
        return this.connected;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Checks whether the active network is connected and logs its
     * type name if so.
     *
     * @return true if the network is connected, otherwise false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(
                    decodeString("",
                "", "", 0, '\0').intern());
        // A null active network is handled like a disconnected one, and both return false before
        // any logging.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }

        // This log line is written only on the connected path, with the network type name between
        // two decoded texts.
        LogUtils.LogDebug(logTag,
            decodeString("",
                "", "", 0, '\0').intern() 
                    + activeNetwork.getTypeName() 
                    + decodeString("",
                "", "", 132094940, '\0').intern());
        return true;
    }

    private final static long seed = 1020548807240481399L;
    /**
     * Works on copies of the seed and map chars: it XORs the first seed char with seedMask and
     * adds mapShift to the third map char. Then, for each position i, KeyScrambler.scramble
     * updates the copies and the data char is XORed with seed char (i + 3) % 4 and the low 16 bits
     * of seed. For example, i = 0 uses seed index 3 and i = 1 uses index 0.
     */
    private static String decodeString(String data, String map, String seedKey, int mapShift, char seedMask)
    {
         char[] baseString = (data != null) ? data.toCharArray() : null;
         char[] mapArray = (map != null) ? map.toCharArray() : null;
         char[] seedArray = (seedKey != null) ? seedKey.toCharArray() : null;

         char[] newSeedArray = seedArray.clone();
         char[] newMapArray = mapArray.clone();

         newSeedArray[0] = (char)(newSeedArray[0] ^ seedMask);
         newMapArray[2] = (char)(newMapArray[2] + mapShift);
         char[] resultArray = new char[baseString.length];

         for (int i = 0; i < resultArray.length; i++)
         {
             KeyScrambler.scramble(newSeedArray, newMapArray, i);
             // The cast to char keeps only the low 16 bits of the long XOR result.
             resultArray[i] = (char)(baseString[i] ^ newSeedArray[(i + 3) % 4] ^ seed);
         }

         return new String(resultArray);
     }

}
