/*
 * Holds one fixed Bluetooth UUID, parsed when the class loads.
 */
package com.garnofen.ecj.common;

import java.util.UUID;

public class SppUuid {
    /**
     * 蓝牙UUID
     */

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
