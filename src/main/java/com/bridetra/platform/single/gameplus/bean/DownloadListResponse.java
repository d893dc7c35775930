package com.bridetra.platform.single.gameplus.bean;

import java.util.List;

/**
 * The reply to the package-list request: the games to download, unset when the server sent none.
 */
public class DownloadListResponse extends DownloadResponse {

	private List<GameItem> gameList;

	public List<GameItem> getGameList() {
		return gameList;
	}

	public void setGameList(List<GameItem> gameList) {
		this.gameList = gameList;
	}
}
