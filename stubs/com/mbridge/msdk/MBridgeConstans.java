/*
 * Stand-in for the Mintegral ad SDK (not served by any registry): the constant the agents use.
 */
package com.mbridge.msdk;

public class MBridgeConstans {
    public static final String PLACEMENT_ID = "placement_id";
}
