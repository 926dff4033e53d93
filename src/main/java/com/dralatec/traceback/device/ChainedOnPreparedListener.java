package com.dralatec.traceback.device;

/**
 * This is a chained version of the
 * {@link android.media.MediaPlayer.OnPreparedListener}.
 *
 */
public final class ChainedOnPreparedListener implements android.media.MediaPlayer.OnPreparedListener
{
    /**
     * Constructor of ChainedOnPreparedListener
     *
     * @param first is the first {@link android.media.MediaPlayer.OnPreparedListener}
     * @param second is the second {@link android.media.MediaPlayer.OnPreparedListener}
     */
    public ChainedOnPreparedListener(android.media.MediaPlayer.OnPreparedListener first,
            android.media.MediaPlayer.OnPreparedListener second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Called when the {@link android.media.MediaPlayer} is ready for
     * playback.  First, we call the first
     * {@link android.media.MediaPlayer.OnPreparedListener} if it is set,
     * then we call the second
     * {@link android.media.MediaPlayer.OnPreparedListener}; an exception
     * thrown by the second one is logged.
     *
     * @param player the {@link android.media.MediaPlayer} that
     * is now prepared.
     */
    @Override
    public final void onPrepared(android.media.MediaPlayer player) {
        if (first != null) {
            first.onPrepared(player);
        }

        try {
            second.onPrepared(player);
        } catch (Exception exception) {
            LogDispatcher.logError(decodeString('\uf506', 27, 0).intern(), decodeString('\u888b', 31, 27).intern(), exception, false);
        }
    }

    private android.media.MediaPlayer.OnPreparedListener first;
    private android.media.MediaPlayer.OnPreparedListener second;

      private static long seed = 4467597734994698565L;
   private static char[] encodedTable = {};
   private static String decodeString(char seedChar, int size, int index)
   {
      char[] result = new char[size];

      for (int i = 0; i < size; i++)
         result[i] = (char)(encodedTable[index+i] ^ seedChar ^ (i * seed));

      return new String(result);
   }

}
