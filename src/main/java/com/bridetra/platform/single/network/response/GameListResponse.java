package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKNoticeGameData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.item.SuspensionGameData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommend data of request 45 (the floating window, exit dialog, notice and lottery flags,
 * the recommended games) and the pages of hot games of request 46, under "data".
 */
public class GameListResponse extends BaseResponse {
	private DKCrossRecommendData recommendData;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONObject d = json.optJSONObject("data");
		if (d == null) {
			return;
		}
		DKCrossRecommendData r = new DKCrossRecommendData();
		r.setSuspendShowType(d.optInt("suspend_show_type"));
		r.setFlagPointRecommend(d.optInt("flag_point_recommend"));
		r.setMoreGameUrl(d.optString("more_game_url"));
		r.setFlagShowExit(d.optInt("flag_show_exit"));
		r.setFlagLotteryDraw(d.optInt("flag_lottery_draw"));
		r.setFlagDownShow(d.optInt("flag_down_show"));
		r.setSuThreePageUrl(d.optString("su_three_page_url"));
		r.setSeckillUrl(d.optString("seckill_url"));
		r.setSuspensionIconMode(d.optInt("suspension_icon_mode", -1));
		r.setOpenType(d.optInt("open_type"));
		r.setUserIp(d.optString("user_ip"));
		List<RecommendGameData> games = new ArrayList<RecommendGameData>();
		JSONArray list = d.optJSONArray("games");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			RecommendGameData game = new RecommendGameData();
			game.setGameId(g.optString("gameid"));
			game.setGameName(g.optString("name"));
			game.setGameIconUrl(g.optString("icon"));
			game.setGameDownloadUrl(g.optString("dlurl"));
			game.setPackageName(g.optString("pkgname"));
			game.setApkName(g.optString("apkname"));
			game.setApkSize(g.optString("apksize"));
			game.setVersionCode(g.optInt("versioncode"));
			game.setVersionName(g.optString("version"));
			game.setGameDesc(g.optString("desc"));
			game.setDownloadNum(g.optString("downloads"));
			games.add(game);
		}
		r.setCommonGamesList(games);
		List<DKPointerGameData> pointers = new ArrayList<DKPointerGameData>();
		list = d.optJSONArray("pointer_games");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			DKPointerGameData p = new DKPointerGameData();
			p.setGameId(g.optString("gameid"));
			p.setGameTitle(g.optString("title"));
			p.setGameContent(g.optString("content"));
			p.setGameImgUrl(g.optString("img"));
			p.setGameDownloadUrl(g.optString("dlurl"));
			p.setPackageName(g.optString("pkgname"));
			p.setApkName(g.optString("apkname"));
			p.setApkSize(g.optString("apksize"));
			p.setVersionCode(g.optInt("versioncode"));
			p.setStyleIndex(g.optInt("style"));
			p.setCategory(g.optString("category"));
			p.setGameType(g.optString("gametype"));
			p.setExtra(g.optString("extra"));
			pointers.add(p);
		}
		r.setPointerGameData(pointers);
		SuspensionGameData suspension = new SuspensionGameData();
		list = d.optJSONArray("banners");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			BannerItem banner = new BannerItem();
			banner.setGameId(b.optString("gameid"));
			banner.setGameName(b.optString("name"));
			banner.setBgurl(b.optString("bgurl"));
			banner.setDownloadUrl(b.optString("dlurl"));
			banner.setPackageName(b.optString("pkgname"));
			banner.setSize(b.optString("apksize"));
			banner.setDescription(b.optString("desc"));
			banner.setType(b.optInt("type"));
			suspension.getBannerItems().add(banner);
		}
		r.setSuspensionGame(suspension);
		JSONObject n = d.optJSONObject("notice");
		if (n != null) {
			DKNoticeGameData notice = new DKNoticeGameData();
			notice.setGameId(n.optInt("gameid"));
			notice.setGameTitle(n.optString("title"));
			notice.setGameContent(n.optString("content"));
			notice.setGameImgUrl(n.optString("img"));
			notice.setGameUrl(n.optString("url"));
			notice.setStyleIndex(n.optInt("style"));
			r.setNoticeGameData(notice);
		}
		recommendData = r;
	}

	public DKCrossRecommendData getData() {
		return recommendData;
	}
}
