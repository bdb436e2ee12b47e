/*
 * Holds the single raw resource ID, alarm, as constant 0x7f0b0000.
 */
package com.yw.acsh.icar;

public final class R$raw {
    public static final int alarm = 0x7f0b0000;

    private R$raw() {
    }
}
