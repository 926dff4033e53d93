package com.dralatec.traceback.device;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Time and checksums.
 */
final class Clock {

    /** @return the time in milliseconds. */
    static long currentTime() {
        return System.currentTimeMillis();
    }

    /** @return the time in seconds. */
    static long now() {
        return currentTime() / 1000;
    }

    /** @return the CRC32 of the text, in hex. */
    static String checksum(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }
}
