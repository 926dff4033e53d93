/*
 * Decodes a fixed table of XOR-encoded strings once, during class initialisation, and exposes them
 * as public static fields. The first static block fills encodedChars from a byte string. Each
 * field initialiser then runs in textual order, calls decodeString with a key, a length and an
 * offset into that table, and interns the result. The segments are laid end to end, each offset
 * being the previous offset plus the previous length, so the last one (1499 + 19) ends exactly at
 * the table size of 1518. Any failure while filling the table is rethrown unchecked, which aborts
 * class loading.
 */
package com.dralatec.traceback.device;

import java.nio.ByteBuffer;

/**
 * <p>The following class contains the constant strings that are being used
 * inside the SDK. They are stored XOR-encoded and decoded when the class is loaded.</p>
 */
public final class StringConstants {
	/**
	 * Each character's index is multiplied by this key; after the cast to char, only the low 16
	 * bits of that product affect the result.
	 */
	private final static long xorKey = -3705273970946190406L;
    /**
     * Sized to 1518, the sum of every segment length used below; it must be filled before any
     * decodeString call reads it.
     */
    private final static char[] encodedChars = new char[1518];

    /**
     * These three literals are compile-time constants, so callers inline their values; unlike the
     * decoded fields they need no table.
     */
    public static final String ACTION_NETWORK_CONNECTED = "ACTION_NETWORK_CONNECTED";
    public static final String ACTION_NETWORK_DISCONNECTED = "ACTION_NETWORK_DISCONNECTED";
    public static final String strippedKey = "strippedKey";

    static {
        try {
            // Static initialisers run in textual order, so this fill must stay above every field
            // that calls decodeString. asCharBuffer reads big-endian byte pairs, and ISO-8859-1
            // yields one byte per character, so 1518 chars need 3036 source bytes; with fewer, get
            // throws BufferUnderflowException.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars, 0, 1518);
        } catch (Throwable thrown) {
            // Going through rethrow means the checked UnsupportedEncodingException needs no throws
            // clause; the error surfaces as an ExceptionInInitializerError and the class cannot
            // then be used.
            throw rethrow(thrown);
        }
    }

    // Each char is XORed with its index times xorKey and with the given key.
    private static  String decodeString(char key, int length, int offset) {
    int di = 6;

int ei = 0;
        char[] sb = new char[length];
        // ei advances in steps of di, so ei/di counts from 0 to length-1; for length 3, ei takes
        // 0, 6 and 12 and stops at 18. At index 0 the xorKey term is zero, so the first char is
        // encodedChars[offset] ^ key, and a key of '\0' leaves only the index term.
        while (ei < length*di) {
            // The encoded char and the key are widened to long for the XOR, and the cast back to
            // char keeps only the low 16 bits of the combined value.
            sb[ei/di] = (char) (encodedChars[offset + ei/di] ^ (ei/di)*xorKey ^ key);
            ei += di;
        }
        return new String(sb);
    }

    /**
     * Each call reads encodedChars[offset] through encodedChars[offset+length-1]. intern returns
     * the canonical instance, so equal decoded strings compare equal with ==. These fields are not
     * final and any class can reassign them.
     */
    public static String constant01 = decodeString('\u26be', 47, 0).intern();
	public static String constant02 = decodeString('\u78ab', 48, 47).intern();
	public static String constant03 = decodeString('\0', 48, 95).intern();
	public static String constant04 = decodeString('\0', 48, 143).intern();
	public static String constant05 = decodeString('\u20e1', 48, 191).intern();
	public static String constant06 = decodeString('\0', 50, 239).intern();
	public static String constant07 = decodeString('\u8676', 58, 289).intern();
	public static String constant08 = decodeString('\0', 44, 347).intern();
	public static String constant09 = decodeString('\0', 49, 391).intern();
	public static String constant10 = decodeString('\0', 43, 440).intern();
	public static String constant11 = decodeString('\0', 42, 483).intern();
	public static String constant12 = decodeString('\uc768', 41, 525).intern();
	public static String constant13 = decodeString('\u4b78', 48, 566).intern();
	public static String constant14 = decodeString('\uefa9', 48, 614).intern();
	public static String constant15 = decodeString('\0', 49, 662).intern();
	public static String constant16 = decodeString('\u8ea7', 52, 711).intern();
	public static String constant17 = decodeString('\0', 48, 763).intern();
	public static String constant18 = decodeString('\u31be', 13, 811).intern();
	public static String constant19 = decodeString('\ud4d4', 8, 824).intern();
	public static String constant20 = decodeString('\u8a9f', 10, 832).intern();
	public static String constant21 = decodeString('\0', 8, 842).intern();
	public static String constant22 = decodeString('\0', 11, 850).intern();
	public static String constant23 = decodeString('\0', 4, 861).intern();
	public static String constant24 = decodeString('\u6c5a', 4, 865).intern();
	public static String constant25 = decodeString('\u8039', 4, 869).intern();
	public static String constant26 = decodeString('\u1895', 2, 873).intern();
	public static String constant27 = decodeString('\0', 3, 875).intern();
	public static String constant28 = decodeString('\0', 13, 878).intern();
	public static String constant29 = decodeString('\0', 13, 891).intern();
	public static String constant30 = decodeString('\u9704', 9, 904).intern();
	public static String constant31 = decodeString('\u9200', 8, 913).intern();
	public static String constant32 = decodeString('\u1cd3', 7, 921).intern();
	public static String constant33 = decodeString('\ucd78', 8, 928).intern();
	public static String constant34 = decodeString('\u6624', 6, 936).intern();
	public static String constant35 = decodeString('\0', 6, 942).intern();
	public static String constant36 = decodeString('\uabf3', 6, 948).intern();
	public static String constant37 = decodeString('\udfb0', 6, 954).intern();
	public static String constant38 = decodeString('\0', 6, 960).intern();
	public static String constant39 = decodeString('\0', 6, 966).intern();
	public static String constant40 = decodeString('\0', 6, 972).intern();
	public static String constant41 = decodeString('\u6546', 14, 978).intern();
	public static String constant42 = decodeString('\0', 14, 992).intern();
	public static String constant43 = decodeString('\ua615', 11, 1006).intern();
	public static String constant44 = decodeString('\ud005', 2, 1017).intern();
	public static String constant45 = decodeString('\0', 6, 1019).intern();
	public static String constant46 = decodeString('\0', 6, 1025).intern();
	public static String constant47 = decodeString('\0', 8, 1031).intern();
	public static String constant48 = decodeString('\ub525', 6, 1039).intern();
	public static String constant49 = decodeString('\0', 6, 1045).intern();
	public static String constant50 = decodeString('\0', 5, 1051).intern();
	public static String constant51 = decodeString('\u6209', 5, 1056).intern();
	public static String constant52 = decodeString('\0', 5, 1061).intern();
	public static String constant53 = decodeString('\u38f4', 5, 1066).intern();
	public static String constant54 = decodeString('\u8f9d', 9, 1071).intern();
	public static String constant55 = decodeString('\0', 7, 1080).intern();
	public static String constant56 = decodeString('\u1868', 6, 1087).intern();
	public static String constant57 = decodeString('\u73aa', 4, 1093).intern();
	public static String constant58 = decodeString('\0', 4, 1097).intern();
	public static String constant59 = decodeString('\0', 10, 1101).intern();
	public static String constant60 = decodeString('\0', 5, 1111).intern();
	public static String constant61 = decodeString('\u0dc8', 7, 1116).intern();
	public static String constant62 = decodeString('\0', 7, 1123).intern();
	public static String constant63 = decodeString('\0', 3, 1130).intern();
	public static String constant64 = decodeString('\u0fa7', 23, 1133).intern();
	public static String constant65 = decodeString('\udd33', 17, 1156).intern();
	public static String constant66 = decodeString('\0', 23, 1173).intern();
	public static String constant67 = decodeString('\0', 14, 1196).intern();
	public static String constant68 = decodeString('\uc161', 15, 1210).intern();
	public static String constant69 = decodeString('\u9c13', 18, 1225).intern();
	public static String constant70 = decodeString('\0', 17, 1243).intern();
	public static String constant71 = decodeString('\u9169', 16, 1260).intern();
	public static String constant72 = decodeString('\uab1c', 14, 1276).intern();

	static {
		decodeString('\0', 13, 1290).intern();
	}

	public static String constant73 = decodeString('\u21d2', 16, 1303).intern();
	public static String constant74 = decodeString('\ube84', 14, 1319).intern();
	public static String constant75 = decodeString('\0', 16, 1333).intern();
	public static String constant76 = decodeString('\ue5fd', 16, 1349).intern();

	static {
		decodeString('\0', 18, 1365).intern();
		decodeString('\0', 18, 1383).intern();
	}

	public static String constant77 = decodeString('\0', 18, 1401).intern();
	public static String constant78 = decodeString('\0', 18, 1419).intern();
	public static String constant79 = decodeString('\udd31', 20, 1437).intern();
	/**
	 * Same key, length and offset as constant79, so both fields hold the same interned instance.
	 */
	public static String constant80 = decodeString('\udd31', 20, 1437).intern();
	public static String constant81 = decodeString('\uac4e', 22, 1457).intern();
	public static String constant82 = decodeString('\u54fa', 20, 1479).intern();
	/**
	 * This segment, 1499 to 1517, is the last one and ends exactly at the table's end.
	 */
	public static String constant83 = decodeString('\u25da', 19, 1499).intern();

	// Rethrows the given throwable unchanged, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so any
		// Throwable, checked or not, propagates unchanged. The RuntimeException return type only
		// lets callers write throw rethrow(...); this method never returns normally.
		throw (T) thrown;
	}
}
