/*
 * Groups one ads payload: a show type, a list of DKAdsBannerGameData banners, two lists of
 * DKGameItemData entries and a close delay. getGameList and getNewGames return the same newGames
 * list.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;
import java.io.Serializable;
import java.util.List;

public class DKAdsGameData extends ResponseData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int showType;
    private List<DKAdsBannerGameData> bannerList;
    private List<DKGameItemData> hotGames;
    private List<DKGameItemData> newGames;        //game_list
    /**
     * A plain int that stays 0 until set. This class applies no unit or range to it.
     */
    private int closeDelay;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<DKAdsBannerGameData> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<DKAdsBannerGameData> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Delegates to getNewGames, so it returns the same list reference, not a copy.
     */
    public List<DKGameItemData> getGameList() {
        return getNewGames();
    }

    public void setHotGames(List<DKGameItemData> hotGames) {
        this.hotGames = hotGames;
    }

    public List<DKGameItemData> getNewGames() {
        return newGames;
    }

    public void setNewGames(List<DKGameItemData> newGames) {
        this.newGames = newGames;
    }

    public int getCloseDelay() {
        return closeDelay;
    }

    public void setCloseDelay(int closeDelay) {
        this.closeDelay = closeDelay;
    }
}
