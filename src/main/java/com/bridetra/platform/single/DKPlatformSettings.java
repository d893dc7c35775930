package com.bridetra.platform.single;

/**
 * The settings a game gives when it starts the single-player SDK.
 */
public class DKPlatformSettings {

	/**
	 * Which parts of the SDK the game uses: payment only, the SDK's account screens only, or
	 * both.
	 */
	public enum SdkMode {
		SDK_PAY, SDK_DKACCOUNT_UI, SDK_PAY_AND_DKACCOUNT_UI
	}
}
