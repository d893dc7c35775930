package com.bridetra.platform.f;

/**
 * Events that the online platform's views send to the view handler.
 */
public enum EventType {
	ET_BackToLastView, ET_DOFindPsw, ET_FindPwdFaild, ET_GOExtendview, ET_GOFindHint, ET_GoBaiDuLoginView,
	ET_LoadActivityData, ET_LoadFailedByNeedLogin, ET_LoadFailedByNetwork, ET_LoadFailedByOther,
	ET_LoadFailedByTimeOut, ET_LoginSucess
}
