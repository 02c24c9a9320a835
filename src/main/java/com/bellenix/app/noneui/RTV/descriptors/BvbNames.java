/*
 * Maps short message codes to fixed symbolic names; the class adds no PacketBuffer state and
 * offers only a static lookup.
 */
package com.bellenix.app.noneui.RTV.descriptors;

import com.bellenix.app.noneui.RTV.PacketBuffer;

public class BvbNames extends PacketBuffer {

    /**
     * Codes 257 to 261 give U_ names and -32511 to -32504 give D_ names, and case order has no
     * effect. Any other value returns "unknown", including -32503, which MessageNames.messageName
     * does name.
     */
    public static String bvbName(short i) {
        String ret;

        switch (i) {
            case 257:
                ret = "U_BVB_CC_DISCONNECT";
                break;
            case 260:
                ret = "U_BVB_CC_TX_CEASED";
                break;
            case 261:
                ret = "U_BVB_CC_TX_DEMAND";
                break;
            case 258:
                ret = "U_BVB_CC_RELEASE";
                break;
            case 259:
                ret = "U_BVB_CC_SETUP";
                break;
            case -32511:
                ret = "D_BVB_CC_CALL_PROCEEDING";
                break;
            case -32510:
                ret = "D_BVB_CC_CONNECT";
                break;
            case -32509:
                ret = "D_BVB_CC_DISCONNECT";
                break;
            case -32508:
                ret = "D_BVB_CC_RELEASE";
                break;
            case -32507:
                ret = "D_BVB_CC_SETUP";
                break;
            case -32506:
                ret = "D_BVB_CC_TX_CEASED";
                break;
            case -32505:
                ret = "D_BVB_CC_TX_CONTINUE";
                break;
            case -32504:
                ret = "D_BVB_CC_TX_GRANTED";
                break;
            default:
                ret = "unknown";
                break;
        }

        return ret;
    }

}
