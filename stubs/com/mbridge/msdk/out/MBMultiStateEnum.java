/*
 * Stand-in for the Mintegral ad SDK: the state given to the native ad's close button.
 */
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    negative
}
