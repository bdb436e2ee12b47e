/*
 * Holds ID 0x7f0f0000 for the network_security_config XML resource.
 */
package com.yw.acsh.icar;

public final class R$xml {
    public static final int network_security_config = 0x7f0f0000;

    private R$xml() {
    }
}
