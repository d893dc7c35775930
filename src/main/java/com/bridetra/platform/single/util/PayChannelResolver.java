/*
 * Maps a channel identifier string to one of the DKOrderPayChannelData constants by walking an
 * ordered chain of exact, case-sensitive string comparisons, then logs the outcome and returns it.
 * The first matching branch wins, and an unrecognised identifier leaves the result null, which the
 * caller receives as is.
 */
package com.bridetra.platform.single.util;

import com.bridetra.platform.single.item.DKOrderPayChannelData;

public class PayChannelResolver {

    /**
     * Each comparison calls equals on the literal, so a null argument matches nothing and yields
     * null instead of throwing; "Alipay" also yields null, because matching is case-sensitive.
     */
    public static DKOrderPayChannelData resolveChannel(String uniqueStr) {
        DKOrderPayChannelData payChannelData = null;
        if ("alipay".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY;
        } else if ("quickpay".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY;
        } else if ("yeepay".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY;
        } else if ("hfb".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_MOBILE_LDYS;
        } else if ("hfb2".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_MOBILE_LDYS2;
        } else if ("cu_sfdx".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_SFDX;
        } else if ("cu_wo".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD;
        } else if ("wo_storecp".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE;
        } else if ("cu_wowmmsg".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD_MWMSG;
        } else if ("ct_apex".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_APEX;
        } else if ("ct_sfdx".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_SFDX;
        } else if ("ct_tyrd".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_TYRD;
        }else if ("ct_lt".equals(uniqueStr)) {
            // "ct_lt" resolves to the same constant as "ct_tyrd", so the two identifiers cannot be
            // told apart from the return value.
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_TYRD;
        } else if ("mdo".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_MDO_CP;
        } else if ("mdo".equals(uniqueStr)) {
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_MDO_CP;
        }else if("cm_rdo".equals(uniqueStr)){
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_RDO;
        }else if("llyd".equals(uniqueStr)){
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_LLYD;
        }else if("ztyd".equals(uniqueStr)){
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_ZTYD;
        }else if("fwyd".equals(uniqueStr)){
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_FWYD;
        } else if ("gamecard".equals(uniqueStr) || "JIUYOU".equals(uniqueStr) || "JUNNET".equals(uniqueStr)
                || "NETEASE".equals(uniqueStr) || "QQCARD".equals(uniqueStr) || "SNDACARD".equals(uniqueStr)
                || "SOHU".equals(uniqueStr) || "TIANHONG".equals(uniqueStr) || "TIANXIA".equals(uniqueStr)
                || "WANMEI".equals(uniqueStr) || "ZHENGTU".equals(uniqueStr) || "ZONGYOU".equals(uniqueStr)) {
            // Twelve identifiers, from "gamecard" through "ZONGYOU", all collapse onto this one
            // card channel, so the specific card type is not carried in the result.
            payChannelData = DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD;
        }
        // Logging happens on every call, matched or not; for an unmatched identifier the
        // concatenation produces a message ending in "null".
        Logger.getLogger(PayChannelResolver.class.getSimpleName()).log("gamecard_test:" + payChannelData);
        return payChannelData;
    }

}
