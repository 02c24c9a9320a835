/*
 * Turns numeric codes into readable names for errors, for Android Message objects and for
 * operations, each through its own fixed table. The tables overlap but do not agree: one code can
 * get different text from errorName, messageName and operationName, or be known to one and unknown
 * to another. errorName and operationName switch on a plain int, while messageName tests a
 * Message's what field in order and, for one family of codes, reads a short from the message's
 * byte payload. All methods are static and keep no state.
 */
package com.bellenix.app.noneui.RTV.descriptors;

import android.os.Message;

import com.bellenix.app.noneui.RTV.PacketBuffer;

public class MessageNames {

    /**
     * Convert error message number to string
     * @param errno: error message number
     * @return : return the corresponding string name, if errno is
     * not found, return string "UNKNOWN ERROR".
     */
    public static String errorName(int errno) {
        String retstring;
        // Known codes run from 1048576 to 1048601 with no gaps, then 1048676 and 1048677; anything
        // between, such as 1048602, falls to the default.
        switch (errno) {
            case 1048576:
                // Each call builds a new String object, so callers must compare results with
                // equals rather than ==.
                retstring = new String("ERR_ERROR");
                break;
            case 1048577:
                retstring = new String("ERR_UNKNOWN_GUI_OP");
                break;
            case 1048578:
                retstring = new String("ERR_NO_IP");
                break;
            case 1048579:
                retstring = new String("ERR_FATAL");
                break;
            case 1048580:
                retstring = new String("ERR_HTTP_RSP_NO_OK");
                break;
            case 1048581:
                retstring = new String("ERR_DECODE_LOGON_ACK");
                break;
            case 1048582:
                retstring = new String("ERR_LOGON_ERROR");
                break;
            case 1048583:
                retstring = new String("ERR_WRONG_STATE");
                break;
            case 1048584:
                retstring = new String("ERR_ENABLE_REMOTE_T1_U1");
                break;
            case 1048585:
                retstring = new String("ERR_RESTART_T1");
                break;
            case 1048586:
                retstring = new String("ERR_T1_INPUT");
                break;
            case 1048587:
                retstring = new String("ERR_T1_OUTPUT");
                break;
            case 1048588:
                retstring = new String("ERR_ENABLE_U1");
                break;
            case 1048589:
                retstring = new String("ERR_RESTART_U1");
                break;
            case 1048590:
                retstring = new String("ERR_U1_INPUT");
                break;
            case 1048591:
                retstring = new String("ERR_U1_OUTPUT");
                break;
            case 1048592:
                retstring = new String("ERR_ENABLE_U1U");
                break;
            case 1048593:
                retstring = new String("ERR_RESTART_U1U");
                break;
            case 1048594:
                retstring = new String("ERR_U1U_INPUT");
                break;
            case 1048595:
                retstring = new String("ERR_U1U_OUTPUT");
                break;
            case 1048596:
                retstring = new String("ERR_ENABLE_U1M");
                break;
            case 1048597:
                retstring = new String("ERR_RESTART_U1M");
                break;
            case 1048598:
                retstring = new String("ERR_U1M_INPUT");
                break;
            case 1048599:
                retstring = new String("ERR_U1M_OUTPUT");
                break;
            case 1048600:
                retstring = new String("ERR_U1U_CLOSE");
                break;
            case 1048601:
                retstring = new String("ERR_U1M_CLOSE");
                break;
            case 1048676:
                retstring = new String("ERR_UNKNOWN_BMS_MSG");
                break;
            case 1048677:
                retstring = new String("ERR_DECODE_BVB_TL_DL_SIG");
            // This break keeps 1048677 from falling into the default text.
            break;
            default:
                retstring = new String("UNKNOWN ERROR");
                break;
        }

        return retstring;
    }

    /**
     * Tests msg.what against each code in turn and returns the first match. Only three error codes
     * appear here, so what 1048576 yields "" even though errorName calls it ERR_ERROR.
     */
    public static String messageName(Message msg) {
        // The empty string is the result when nothing matches, including a message in the bvb
        // family whose arg1 is not 16.
        String retstring="";
        // Internal messages
        if(msg.what == 131074)
            retstring = "int_rpt_err";
        else if (msg.what == 131077)
            retstring = "int_close_sock";
        else if (msg.what == 131085)
            retstring = "int_disable_sock";
        else if (msg.what == 131079)
            retstring = "int_debug";
        else if (msg.what == 131083)
            retstring = "int_ka_t1";
        else if (msg.what == 131084)
            retstring = "int_ka_u1";
        // Error messages
        else if (msg.what == 1048584)
            retstring = "err_enable_rem_t1_u1";
        else if (msg.what == 1048590)
            retstring = "err_u1_input";
        else if (msg.what == 1048595)
            retstring = "err_u1u_output";
        // GUI messages
        else if (msg.what == 65537)
            retstring = "ptt_on";
        else if (msg.what == 65538)
            retstring = "ptt_off";
        else if (msg.what == 65546)
            retstring = "tx_demand";
        else if (msg.what == 65539)
            retstring = "gui_logon";
        else if (msg.what == 65540)
            retstring = "gui_logoff";
        else if (msg.what == 65541)
            retstring = "attach_grp";
        else if (msg.what == 65542)
            retstring = "detach_grp";
        else if (msg.what == 65543)
            retstring = "select_grp";
        // GUI responses
        else if (msg.what == 98305)
            retstring = "ptt_on_ack";
        else if (msg.what == 98306)
            retstring = "ptt_off_ack";
        else if (msg.what == 98307)
            retstring = "gui_logon_ack";
        else if (msg.what == 98308)
            retstring = "gui_logff_ack";
        else if (msg.what == 98312)
            retstring = "gui_unknown_ack";

        else if (msg.what == 16416)
            retstring = "net_avail";
        else if (msg.what == 16415)
            retstring = "net_unavail";
        else if (msg.what == 16417)
            retstring = "net_xg2wifi";
        else if (msg.what == 16418)
            retstring = "net_wifi2xg";
        else if (msg.what == 16419)
            retstring = "rtv_lock_screen";
        else if (msg.what == 16420)
            retstring = "rtv_unlock_screen";
        else if (msg.what == 257)
            retstring = "rtv_join_grp";
        else if (msg.what == 258)
            retstring = "rtv_quit_grp";
        else if (msg.what == 259)
            retstring = "rtv_quit_all_grp";
        else if (msg.what == 24657)
            retstring = "rtv_logon";
        else if ((msg.what & 0x40000) == 0x40000 // bvb msg
                && msg.arg1 == 16) {
            // Reached only when what has the 0x40000 bit set and arg1 is 16, for example what
            // 262144, which operationName calls BVB_TL_DL. obj must then be a byte array or the
            // cast throws ClassCastException, and the name comes from the short that
            // PacketBuffer.readShort reads at offset 0.
            switch (PacketBuffer.readShort((byte[]) msg.obj, 0)) {
                // Labels here differ from BvbNames.bvbName for the same value: -32510 gives
                // cc_d_connect here but D_BVB_CC_CONNECT there.
                case -32510:
                    retstring = "cc_d_connect";
                    break;
                case -32508:
                    retstring = "cc_d_release";
                    break;
                case -32507:
                    retstring = "d_setup";
                    break;
                case -32506:
                    retstring = "cc_d_tx_ceased";
                    break;
                case -32504:
                    retstring = "cc_d_tx_granted";
                    break;
                // Only this table names -32503; bvbName returns "unknown" for it.
                case -32503:
                    retstring = "cc_d_tx_interrupt";
                    break;
                // The positive codes are not contiguous: 130, 131 and 132 reach the default.
                case 129:
                    retstring = "d_mm_loc_update_acc";
                    break;
                case 133:
                    retstring = "d_mm_rtvg_att/det_ack";
                    break;
                case 134:
                    retstring = "d_mm_landing_grp_switch";
                    break;
                case 135:
                    retstring = "d_mm_rtvg_memb_list";
                    break;
                case 136:
                    retstring = "d_mm_rtvg_memb_upd";
                    break;
                // Any unlisted code in this family ends here, such as -32509, which bvbName names
                // D_BVB_CC_DISCONNECT.
                default:
                    retstring = "unknown mm msg";
                    break;
            }
        }

        return retstring;
    }


    /**
     * Convert operation message number to string
     * @param operation: operation message number
     * @return : return the corresponding string name, if operation is
     * not found, return string "UNKNOWN OPERATION:0x" followed by the value in hex.
     */
    public static String operationName(int operation) {
        String retstring;
        // Named codes are 131073 to 131085 without 131078 and 131080 to 131082, then 16385 and
        // 16386, then 65537 to 65546 and 262144.
        switch (operation) {
            // Names differ from messageName's for shared codes: 131074 is INT_REPORT_ERROR here
            // but int_rpt_err there, and 65546 is GUI_TX_DEMAND here but tx_demand there.
            case 131073:
                retstring = new String("INT_STOP_LOOPER");
                break;
            case 131074:
                retstring = new String("INT_REPORT_ERROR");
                break;
            case 131075:
                retstring = new String("INT_ENABLE_SOCKET");
                break;
            case 131076:
                retstring = new String("INT_RESTART_SOCKET");
                break;
            case 131077:
                retstring = new String("INT_CLOSE_SOCKET");
                break;
            case 131085:
                retstring = new String("INT_DISABLE_SOCKET");
                break;
            case 131079:
                retstring = new String("INT_DEBUG_INFO");
                break;
            case 131083:
                retstring = new String("INT_SEND_KEEP_ALIVE_T1");
                break;
            case 131084:
                retstring = new String("INT_SEND_KEEP_ALIVE_U1");
                break;
            // 16385 and 16386 are named only here; messageName returns "" for them.
            case 16385:
                retstring = new String("RTV_ERROR_NOTIF");
                break;
            case 16386:
                retstring = new String("RTV_RTVG_MEMBER_LIST_NOTIF");
                break;
            case 65537:
                retstring = new String("GUI_PTT_ON");
                break;
            case 65538:
                retstring = new String("GUI_PTT_OFF");
                break;
            case 65539:
                retstring = new String("GUI_LOGON_REQ");
                break;
            case 65540:
                retstring = new String("GUI_LOGOFF_REQ");
                break;
            case 65541:
                retstring = new String("GUI_ATTACH_GROUP");
                break;
            case 65542:
                retstring = new String("GUI_DETACH_GROUP");
                break;
            case 65543:
                retstring = new String("GUI_SELECT_GROUP");
                break;
            case 65544:
                retstring = new String("GUI_UNKNOWN_lOG_REQ");
                break;
            case 65545:
                retstring = new String("GUI_UNKNOWN_OP_REQ");
                break;
            case 65546:
                retstring = new String("GUI_TX_DEMAND");
                break;
            // Only the exact value 262144 gets this name, whereas messageName treats any what with
            // that bit set as part of the bvb family.
            case 262144:
                retstring = new String("BVB_TL_DL");
                break;
            default:
                // The result is "UNKNOWN OPERATION:0x" followed by the operation value in hex.
                retstring = String.format("UNKNOWN OPERATION:0x%x", operation);
                break;
        }

        return retstring;
    }

}
