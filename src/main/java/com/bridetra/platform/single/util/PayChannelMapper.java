/*
 * Turns a payment-channel name into a DKOrderPayChannelData constant by testing it against fixed
 * string literals in one stateless static method, so callers need no setup or instance.
 */
package com.bridetra.platform.single.util;

import com.bridetra.platform.single.item.DKOrderPayChannelData;

/**
 * Ref - DKOrderPayChannelData
 *
 */
public class PayChannelMapper {
/**
 * Maps a server channel name to its enum value; unknown names and null return null.
 */
public static DKOrderPayChannelData getPayChannel(String channel){
    	
    	// Stays null when no branch matches, which is how unrecognised names reach the caller.
    	DKOrderPayChannelData payChannel = null;
    	
    	// Calling equals on the literal keeps a null channel from throwing, and the comparison is
    	// case-sensitive, so "Alipay" or "mm" match nothing.
    	if("alipay".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY;
    	}else if("quickpay".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY;
    	}else if("mo9".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_MO9;
    	}else if("yeepay".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY;
    	}else if("hfb".equals(channel)){
    		//HFB 使用联动优势
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_MOBILE_LDYS;
    	}else if("cu_sfdx".equals(channel)){
    		// Names with the cu_ prefix select UNICOM constants and those with ct_ select TELCOM
    		// constants. For example, "cu_wostore" fails each earlier test and yields
    		// DK_ORDER_CHANNEL_UNICOM_CPWOSTORE.
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_SFDX;
    	}else if("cu_wo".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD;
    	}
        else if ("cu_wostore".equals(channel)) {
            payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE;
        }
        else if ("cu_wowmmsg".equals(channel)) {
            payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_WOREAD_MWMSG;
        }
    	else if("ct_apex".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_APEX;
    	}else if("ct_sfdx".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_SFDX;
    	}else if("ct_tyrd".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_TYRD;
    	}else if("ct_lt".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_TELCOM_TYRD;
    	}else if("game_base".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_CMGAME;
    	}else if("MM".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP;
    	}else if("mdo".equals(channel) || "mdo".equals(channel)){//MDO 使用DK_ORDER_CHANNEL_MDO_CP
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_MDO_CP;
    	}else if("cm_rdo".equals(channel)){
    		payChannel = DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_RDO;
    	}
        
    	// The branches are tried in order and the first match decides, so any input gives one
    	// constant or null without an exception.
    	return payChannel;
    }
}
