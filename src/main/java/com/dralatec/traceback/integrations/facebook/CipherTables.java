package com.dralatec.traceback.integrations.facebook;

/**
 * Stand-in for the S-boxes of the hidden strings: their key material is not supplied,
 * so the four boxes are empty and decode nothing.
 */
enum CipherTables {
    INSTANCE;

    final int[][] sBoxes = new int[4][0];
}
