package com.bridetra.platform.single.callback;

/**
 * Hands the outcome of a competition score upload to the listener the game registered.
 */
public class DKProCallbackListener {

	/**
	 * The game's listener for score uploads.
	 */
	public interface DKUploadListener {
		void onSuccess(int score, int currentRanking, int bestRanking);

		void onFailed(int errorCode);

		void onCancel(int code);

		void onRetry();
	}

	private static DKUploadListener uploadListener;

	public static void setUploadListener(DKUploadListener listener) {
		uploadListener = listener;
	}

	public static void onSuccess(int score, int currentRanking, int bestRanking) {
		if (uploadListener != null) {
			uploadListener.onSuccess(score, currentRanking, bestRanking);
		}
	}

	public static void onFailed(int errorCode) {
		if (uploadListener != null) {
			uploadListener.onFailed(errorCode);
		}
	}

	public static void onCancel(int code) {
		if (uploadListener != null) {
			uploadListener.onCancel(code);
		}
	}

	public static void onRetry() {
		if (uploadListener != null) {
			uploadListener.onRetry();
		}
	}
}
