/*
 * Turns JSON text from the server into the SDK's result objects. Each public parse method takes
 * one response string, reads a fixed set of keys with org.json and fills one result type, which it
 * returns as a BaseResult. Most methods read errorcode and errormsg first and fill the rest only
 * when errorcode is 0. Several catch any exception inside and report error code 3000 instead. In
 * most of them the JSONObject is built outside that try block, so malformed text throws
 * JSONException to the caller. The methods keep no state between calls apart from the logger, so
 * they can be called in any order.
 */
package com.bridetra.platform.single.json;

import android.util.Log;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.ExitRecommendGame;
import com.bridetra.platform.single.item.AppInfo;
import com.bridetra.platform.single.item.NoticeGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.OrderResult;
import com.bridetra.platform.single.item.OrderDetail;
import com.bridetra.platform.single.item.OrderSummary;
import com.bridetra.platform.single.item.BankCardItem;
import com.bridetra.platform.single.item.LotteryItem;
import com.bridetra.platform.single.item.ShareInfo;
import com.bridetra.platform.single.item.CardItem;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.BindResult;
import com.bridetra.platform.single.network.result.CountResult;
import com.bridetra.platform.single.network.result.CardListResult;
import com.bridetra.platform.single.network.result.PayChannelConfigResult;
import com.bridetra.platform.single.network.result.PaymentItemsResult;
import com.bridetra.platform.single.network.result.SimpleResult;
import com.bridetra.platform.single.network.result.SmsInfoResult;
import com.bridetra.platform.single.network.result.CrossRecommendResult;
import com.bridetra.platform.single.network.result.MobilePayChannelResult;
import com.bridetra.platform.single.network.result.PaymentVerifyResult;
import com.bridetra.platform.single.network.result.OrderListResult;
import com.bridetra.platform.single.network.result.BankCardResult;
import com.bridetra.platform.single.network.result.PayChannelListResult;
import com.bridetra.platform.single.network.result.ChannelResult;
import com.bridetra.platform.single.payment.OrderInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-response state. One instance can serve every response type, and constructing it
 * only initialises the logger field.
 */
public final class JsonParser
{
    /**
     * Tag passed to android.util.Log when parseBalance records a prop that lacks a channel key.
     */
    public final static String logTag = "JSONParser";

    public JsonParser()
    {
    }

    /**
     * Builds a PaymentItemsResult holding one OrderInfo per element of the items array. Only a
     * zero errorcode fills the result. itemcount is stored as the title string and parsed to an
     * int only to decide whether items is read at all. A non-numeric itemcount or a missing key
     * throws inside the try and is only printed. The result then keeps whatever fields were set
     * before the failure, including errorcode 0.
     */
    public BaseResult parseItemList(String response) throws JSONException
    {
        PaymentItemsResult result = null;
        result = new PaymentItemsResult();
        org.json.JSONObject jData = null;
        // Built outside the try, so text that is not a JSON object throws JSONException to the
        // caller instead of returning a result.
        jData = new org.json.JSONObject(response);
        try
        {
            // getInt and getString throw when the key is absent. That exception is caught below,
            // leaving the result with its defaults.
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");
            if (0 == errorCode)
            {
                String acceptTime = jData.getString("accept_time");
                String itemCount = jData.getString("itemcount");
                result.setErrorCode(errorCode);
                result.setErrorString(errorMsg);
                result.setAcceptTime(acceptTime);
                result.setTitle(itemCount);
                int cnt = 0;
                // If itemcount is "0" or negative, the items array is not read at all, even when
                // it is present.
                cnt = Integer.parseInt(itemCount);

                if (0 < cnt)
                {
                    org.json.JSONArray jArray = null;
                    jArray = jData.getJSONArray("items");
                    int i = 0;

                    // The loop follows the array's own length, not itemcount. So itemcount "1"
                    // with three array entries still adds three items.
                    for (i = 0; i < jArray.length(); i++)
                    {
                        OrderInfo item = null;
                        // OrderInfo takes the raw element and reads its own fields from it.
                        item = new OrderInfo(jArray.getJSONObject(i));
                        if (null != item)
                        {
                            result.addItem(item);
                        }

                    }//for

                }//if

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps only the text from the first '{' through the last '}'. For example,
     * cb({"errorcode":0}) becomes {"errorcode":0} before parsing. A response with no '{' makes
     * indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     * PayChannelConfigResult reads its body from the JSONObject itself. errorcode and errormsg are
     * then copied with getInt and getString. Nothing here catches, so a missing key throws
     * JSONException to the caller.
     */
    public BaseResult parseWrappedResponse(String response) throws JSONException
    {
        // 只取响应中最外层花括号之间的 JSON
        String tmpStr = response.substring(response.indexOf("{"),
                response.lastIndexOf("}") + 1);
        PayChannelConfigResult result = null;
        org.json.JSONObject jData = null;
        jData = new org.json.JSONObject(tmpStr);
        result = new PayChannelConfigResult(jData);
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        return result;
    }

    /**
     * Reads an order's status into a CountResult, storing orderstatus in the count field. Inside
     * the try, errorcode and errormsg are copied whatever their value. accept_time and orderstatus
     * are read only when errorcode is 0.
     */
    public BaseResult parseOrderStatus(String response) throws JSONException
    {
        org.json.JSONObject jData = new org.json.JSONObject(response);
        CountResult result = new CountResult();
        // Read before the try. A missing tag throws JSONException and a non-numeric one throws
        // NumberFormatException, and both reach the caller.
        result.setTag(Integer.parseInt(jData.getString("tag")));
        try
        {
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");
            if (0 == errorCode)
            {
                String acceptTime = jData.getString("accept_time");
                int orderStatus = jData.getInt("orderstatus");
                result.setAcceptTime(acceptTime);
                result.setCount(orderStatus);
            }
            result.setErrorCode(errorCode);
            result.setErrorString(errorMsg);
        }
        catch (Exception e)
        {
            // Any failure inside the try, such as a missing orderstatus, is reported as error 3000
            // with count 2. This replaces any errorcode set earlier.
            result.setErrorCode(3000);
            result.setCount(2);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads an order reply into an SmsInfoResult. orderid goes into the SMS content, orderstatus
     * into the SMS count, and orderprice, when present, into the SMS price. Apart from the tag,
     * every field is copied only when errorcode is 0.
     */
    public BaseResult parseOrder(String response) throws JSONException
    {
        org.json.JSONObject jData = new org.json.JSONObject(response);
        SmsInfoResult result = new SmsInfoResult();
        // Parsed outside the try, so a missing or non-numeric tag propagates as an exception
        // rather than becoming error 3000.
        result.setTag(Integer.parseInt(jData.getString("tag")));

        try
        {
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");

            if (0 == errorCode)
            {
                String acceptTime = jData.getString("accept_time");
                int orderStatus = jData.getInt("orderstatus");
                String orderId = jData.getString("orderid");
                result.setErrorCode(errorCode);
                result.setErrorString(errorMsg);
                result.setAcceptTime(acceptTime);
                result.setSmsContent(orderId);
                result.setSmsCount(orderStatus);

                // has() guards the optional price. Without it, getInt would throw and turn an
                // otherwise complete order into error 3000.
                if (jData.has("orderprice"))
                {
                    result.setSmsPrice(jData.getInt("orderprice"));
                }
            }
        }
        catch (Exception e)
        {
            // A missing accept_time, orderstatus or orderid on the success path lands here and
            // yields error 3000 with SMS count 2.
            result.setErrorCode(3000);
            result.setSmsCount(2);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same mapping as parseOrder, but orderprice is never read. The price field keeps its default
     * even when the response carries one.
     */
    public BaseResult parseOrderWithoutPrice(String response) throws JSONException
    {

        org.json.JSONObject jData = new org.json.JSONObject(response);

        SmsInfoResult result = new SmsInfoResult();
        result.setTag(Integer.parseInt(jData.getString("tag")));

        try
        {
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");

            if (0 == errorCode)
            {
                String acceptTime = jData.getString("accept_time");
                int orderStatus = jData.getInt("orderstatus");
                String orderId = jData.getString("orderid");
                result.setErrorCode(errorCode);
                result.setErrorString(errorMsg);
                result.setAcceptTime(acceptTime);
                result.setSmsContent(orderId);
                result.setSmsCount(orderStatus);
            }
        }
        catch (Exception e)
        {
            result.setErrorCode(3000);
            result.setSmsCount(2);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a CrossRecommendResult whose data holds the main-page game list. The JSONObject is
     * created inside the try, so malformed text becomes error 3000 instead of an exception.
     * errorcode uses optInt, so a missing key counts as 0. A nonzero errorcode returns at once
     * with nothing copied and no data attached.
     */
    public BaseResult parseMainPage(String response)
    {
        // Writes the whole raw response at debug level before any parsing.
        logger.debug("-response data tag 46 is = " + response);
        CrossRecommendResult result = new CrossRecommendResult();
        CrossRecommendData crossData = new CrossRecommendData();
        try
        {
            JSONObject jData = new JSONObject(response);
            int errorCode = jData.optInt("errorcode");
            String errorMsg = jData.optString("errormsg");

            if (0 != errorCode)
            {
                return result;
            }

            // accept_time is required here. getString throws when it is absent, and the catch
            // turns that into error 3000.
            result.setAcceptTime(jData.getString("accept_time"));
            result.setErrorCode(errorCode);
            result.setErrorString(errorMsg);
            crossData.setSuspendShowType(jData.optInt("main_page_type"));
            List<RecommendGameData> commonGamesList = new ArrayList<RecommendGameData>();
            // optJSONArray gives null when main_page_data is absent or not an array. That case
            // still returns success, with an empty game list.
            JSONArray jAryMainPage = jData.optJSONArray("main_page_data");
            if (jAryMainPage != null)
            {
                int mainPageLength = jAryMainPage.length();
                for (int i = 0; i < mainPageLength; i++)
                {
                    RecommendGameData gameData = new RecommendGameData();
                    // optJSONObject returns null for an element that is not an object. The next
                    // optString call then throws, and the whole response becomes error 3000.
                    JSONObject jObjMain = jAryMainPage.optJSONObject(i);
                    gameData.setGameId(jObjMain.optString("game_id"));
                    gameData.setGameName(jObjMain.optString("game_name"));
                    gameData.setGameIconUrl(jObjMain.optString("game_icon_url"));
                    gameData.setGameDownloadUrl(jObjMain.optString("game_download_url"));
                    gameData.setApkName(jObjMain.optString("apk_name"));
                    gameData.setApkSize(jObjMain.optString("apk_size"));
                    gameData.setPackageName(jObjMain.optString("packagename"));
                    gameData.setVersionCode(jObjMain.optInt("vercode"));
                    gameData.setDownloadNum(jObjMain.optString("downloaded"));
                    gameData.setIsSupportHDown(jObjMain
                            .optInt("hdown_flag"));
                    gameData.setHDownApkName(jObjMain
                            .optString("hdown_apkname"));
                    commonGamesList.add(gameData);
                }
            }
            else
            {
                logger.debug("-json exception :tag 46 main page data is null");
            }
            crossData.setCommonGamesList(commonGamesList);
            result.setData(crossData);
        }
        catch (Exception e)
        {
            result.setErrorCode(3000);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills a CrossRecommendResult with main-page games plus exit-page, advert and notice data,
     * only when errorcode is 0. The nested values main_page_data, exit_page_data, ads_data,
     * bannerads, insertads and an_data are fetched with opt calls and then used directly. If any
     * of them is absent, the resulting NullPointerException is caught and the result becomes error
     * 3000 with no data attached.
     */
    public BaseResult parseMainPageWithExit(String response) throws JSONException
    {
        // Outside the try, so text that is not a JSON object throws JSONException to the caller.
        JSONObject jData = new JSONObject(response);
        CrossRecommendResult result = new CrossRecommendResult();
        CrossRecommendData crossData = new CrossRecommendData();
        try
        {
            int errorCode = jData.optInt("errorcode");
            String errorMsg = jData.optString("errormsg");

            if (0 == errorCode)
            {
                String acceptTime = jData.optString("accept_time");
                result.setErrorCode(errorCode);
                result.setErrorString(errorMsg);
                result.setAcceptTime(acceptTime);
                crossData.setSuspendShowType(jData
                        .optInt("main_page_type"));

                List<RecommendGameData> commonGamesList = new ArrayList<RecommendGameData>();
                JSONArray jAryMainPage = jData.optJSONArray("main_page_data");
                // Unlike parseMainPage, there is no null check on main_page_data. When it is
                // missing, length() throws and the catch reports error 3000.
                int mainPageLength = jAryMainPage.length();
                for (int i = 0; i < mainPageLength; i++)
                {
                    RecommendGameData gameData = new RecommendGameData();
                    // getJSONObject throws for a non-object element, which also ends in error
                    // 3000.
                    JSONObject jObjMain = jAryMainPage.getJSONObject(i);
                    gameData.setGameId(jObjMain.optString("game_id"));
                    gameData.setGameName(jObjMain.optString("game_name"));
                    gameData
                            .setGameIconUrl(jObjMain.optString("game_icon_url"));
                    gameData.setGameDownloadUrl(jObjMain
                            .optString("game_download_url"));
                    gameData.setApkName(jObjMain.optString("apk_name"));
                    gameData.setApkSize(jObjMain.optString("apk_size"));
                    gameData.setPackageName(jObjMain.optString("packagename"));
                    gameData.setVersionCode(jObjMain.optInt("vercode"));
                    gameData.setDownloadNum(jObjMain.optString("downloaded"));
                    gameData.setIsSupportHDown(jObjMain.optInt("hdown_flag"));
                    gameData.setHDownApkName(jObjMain.optString("hdown_apkname"));

                    // Only this variant copies dldesc into each main-page game's description.
                    gameData.setGameDesc(jObjMain.optString("dldesc"));
                    commonGamesList.add(gameData);
                }
                crossData.setCommonGamesList(commonGamesList);

                //下面是退出页面数据
                crossData.setFlagShowExitData(jData
                        .optInt("flag_show_exit_data"));
                // getInt, unlike the opt reads around it, throws when luck_flag is missing. That
                // sends the whole response to error 3000.
                crossData.setFlagLotteryDraw(jData.getInt("luck_flag"));
                //get point data
                JSONObject jObject = null;
                // The exit-page flags and more-game URL are read straight from this object, so it
                // must be present.
                jObject = jData.optJSONObject("exit_page_data");

                crossData.setFlagPointRecommend(jObject
                        .optInt("flag_point_recommend"));
                crossData.setMoreGameUrl(jObject.optString("more_game_url"));
                JSONArray jAryGamesPcReco = null;
                jAryGamesPcReco = jObject.optJSONArray("games_point_recommend_list");
                // The point-recommend list is the only nested part with a null check. When it is
                // absent, the pointer game data is simply left unset.
                if (jAryGamesPcReco != null)
                {
                    List<ExitRecommendGame> gameList = new ArrayList<ExitRecommendGame>();
                    int reLength = jAryGamesPcReco.length();
                    for (int i = 0; i < reLength; i++)
                    {
                        JSONObject jObjRe = jAryGamesPcReco.optJSONObject(i);

                        ExitRecommendGame gameData = new ExitRecommendGame();
                        gameData.setGameId(jObjRe.optString("game_id"));
                        gameData.setGameTitle(jObjRe.optString("game_title"));
                        gameData.setGameContent(jObjRe
                                .optString("game_content"));
                        gameData.setGameImgUrl(jObjRe.optString("game_img_url"));
                        gameData.setGameDownloadUrl(jObjRe
                                .optString("game_download_url"));
                        gameData.setStyleIndex(jObjRe.optInt("style_index"));
                        gameData.setApkName(jObjRe.optString("apk_name"));
                        gameData.setApkSize(jObjRe.optString("apk_size"));
                        gameData.setPackageName(jObjRe.optString("packagename"));
                        gameData.setVersionCode(jObjRe.optInt("vercode"));
                        gameData.setHdownFlag(jObjRe
                                .optInt("hdown_flag"));
                        gameData.setHdownApkName(jObjRe
                                .optString("hdown_apkname"));
                        gameData.setDlDesc(jObjRe.optString("dldesc"));
                        // The download count is read as an int here, while the main-page games
                        // read downloaded as a string.
                        gameData.setDownloadNum(jObjRe.optInt("downloadNum"));
                        gameList.add(gameData);
                    }
                    crossData.setPointerGameData(gameList);
                }
                // The top-level hdown values are stored as given. optString yields an empty string
                // when a key is missing.
                String tmpHDownUrl = jData.optString("hdown_url");
                String tmpHDownGameId = jData.optString("hdown_gameid");
                String tmpHDownGamePkName = jData.optString("hdown_pkname");
                crossData.setHdownUrlAlias(tmpHDownUrl);
                crossData.setHdownGameIdAlias(tmpHDownGameId);
                crossData.setHdownGameNameAlias(tmpHDownGamePkName);
                String logoId = jData.optString("logo_id");
                String logoUrl = jData.optString("logo_url");
                if (null != logoId && null != logoUrl)
                {
                    LogoInfo logo = new LogoInfo(logoId, logoUrl);
                    crossData.setLogoInfo(logo);
                }
                JSONObject adsData = jData.optJSONObject("ads_data");
                // Both advert arrays come from ads_data, and their lengths are taken below without
                // null checks. Either array missing therefore ends in error 3000.
                JSONArray bannerAds = adsData.optJSONArray("bannerads");
                JSONArray insertAds = adsData.optJSONArray("insertads");
                JSONObject jBannerObj = jData.optJSONObject("an_data");
                // OrderResult serves as a container: banner adverts become its orders, insert
                // adverts its items, and adstime its total.
                OrderResult orderRes = new OrderResult();
                List<OrderDetail> bannerAdsList = new ArrayList<OrderDetail>();
                OrderDetail orderData = null;
                int bannerAdsLength = bannerAds.length();
                for (int i = 0; i < bannerAdsLength; i++)
                {
                    // Each banner element is copied into an OrderDetail with a fixed key-to-setter
                    // pairing. Code reading OrderDetail later must use that same pairing.
                    JSONObject jItem = bannerAds.getJSONObject(i);
                    orderData = new OrderDetail();
                    orderData.setCode(jItem.optInt("ban_style"));
                    orderData.setType(jItem.optInt("ban_time"));
                    orderData.setTitle(jItem.optString("ban_icon"));
                    orderData.setSubtitle(jItem.optString("ban_dl"));
                    orderData.setUrl(jItem.optString("ban_gname"));
                    orderData.setDate(jItem.optString("ban_gid"));
                    orderData.setStatus(jItem.optString("ban_apkname"));
                    orderData.setRemark(jItem.optString("ban_apksize"));
                    orderData.setCount(jItem.optInt("hdown_flag"));
                    orderData.setExtra1(jItem.optString("hdown_apkname"));
                    orderData.setExtra2(jItem.optString("dldesc"));
                    orderData.setExtra3(jItem.optString("packagename"));
                    bannerAdsList.add(orderData);
                }

                List<OrderSummary> insertAdsList = new ArrayList<OrderSummary>();
                OrderSummary orderSumData = null;
                int insertAdsLength = insertAds.length();
                for (int i = 0; i < insertAdsLength; i++)
                {
                    // Each insert advert becomes an OrderSummary, using its own fixed
                    // key-to-setter pairing, in the same order as the array.
                    JSONObject jItem = insertAds.getJSONObject(i);
                    orderSumData = new OrderSummary();
                    orderSumData.setItemId(jItem.optString("adsid"));
                    orderSumData.setItemName(jItem.optString("adsicon"));
                    orderSumData.setItemIcon(jItem.optString("adsdl"));
                    orderSumData.setItemUrl(jItem.optString("adsgname"));
                    orderSumData.setItemPrice(jItem.optString("adsgid"));
                    orderSumData.setItemDesc(jItem.optString("adsapkname"));
                    orderSumData.setItemTag(jItem.optString("adsapksize"));
                    orderSumData.setCount(jItem.optInt("hdown_flag"));
                    orderSumData.setItemStatus(jItem
                            .optString("hdown_apkname"));
                    orderSumData.setItemDate(jItem.optString("dldesc"));
                    orderSumData.setItemRemark(jItem.optString("packagename"));
                    insertAdsList.add(orderSumData);
                }
                // The an_data object becomes a single NoticeGameData with the same kind of fixed
                // pairing.
                NoticeGameData noticeData = new NoticeGameData();
                noticeData.setSortOrder(jBannerObj.optInt("an_type"));
                noticeData.setName(jBannerObj.optString("an_text"));
                noticeData.setIconUrl(jBannerObj.optString("an_img"));
                noticeData.setDescription(jBannerObj.optString("an_gid"));
                noticeData.setPackageName(jBannerObj.optString("an_gname"));
                noticeData.setVersionName(jBannerObj.optString("an_gdl"));
                noticeData.setDownloadUrl(jBannerObj.optString("an_apkname"));
                noticeData.setMd5(jBannerObj.optString("an_apksize"));
                noticeData.setVersionCode(jBannerObj.optInt("hdown_flag"));
                noticeData.setExtra1(jBannerObj.optString("hdown_apkname"));
                noticeData.setExtra2(jBannerObj.optString("dldesc"));
                noticeData.setExtra3(jBannerObj.optString("packagename"));
                // adstime is read with optInt, so it is 0 when absent.
                orderRes.setTotal(adsData.optInt("adstime"));
                orderRes.setOrders(bannerAdsList);
                orderRes.setItems(insertAdsList);
                crossData.setSuspendGameData(orderRes);
                crossData.setNoticeGameData(noticeData);
                // Data is attached only after every part has parsed. An exception anywhere above
                // leaves the result without data, and the catch sets error 3000.
                result.setData(crossData);
            }
        }
        catch (Exception e)
        {
            result.setErrorCode(3000);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks a plain status reply. errorcode, errormsg and accept_time are copied only when
     * errorcode is 0. A missing key inside the try gives error 3000.
     */
    public BaseResult parseStatus(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        SimpleResult result = new SimpleResult();
        try
        {
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");
            if (0 == errorCode)
            {
                String acceptTime = jData.getString("accept_time");
                result.setErrorCode(errorCode);
                result.setErrorString(errorMsg);
                result.setAcceptTime(acceptTime);
            }
        }
        catch (Exception e)
        {
            result.setErrorCode(3000);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads which mobile pay channels are enabled, and their daily maxima, into a
     * MobilePayChannelResult. The JSONObject is built inside the try, so malformed text does not
     * throw to the caller. errorcode and errormsg are copied whatever their value.
     */
    public BaseResult parseConfig(String response)
    {
        logger.debug("--tag 144 json parser = " + response);
        JSONObject jData;
        MobilePayChannelResult result = new MobilePayChannelResult();
        try
        {
            jData = new JSONObject(response);
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");

            if (0 == errorCode)
            {
                // The four channel values use optInt and default to 0 when a key is absent.
                result.setMmSupport(jData.optInt("mm"));
                result.setMmDayMax(jData.optInt("mm_dmax"));
                result.setGbSupport(jData.optInt("gb_sdk"));
                result.setGbDayMax(jData.optInt("gb_sdk_dmax"));
            }
            result.setErrorCode(errorCode);
            result.setErrorString(errorMsg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads pay-channel settings and the list of purchasable props into a MobilePayChannelResult.
     * On a zero errorcode, accept_time, mm, mdo, dmax and props are required, while mm_dmax is
     * copied only when present. errorcode and errormsg are copied afterwards for any code. A
     * missing required key skips that copy and the catch sets error 3000.
     */
    public BaseResult parseBalance(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        MobilePayChannelResult result = new MobilePayChannelResult();

        try
        {
            int errorCode = jData.getInt("errorcode");
            String errorMsg = jData.getString("errormsg");

            if (0 == errorCode)
            {
                result.setAcceptTime(jData.getString("accept_time"));
                result.setMmSupport(jData.getInt("mm"));
                if (jData.has("mm_dmax"))
                {
                    result.setMmDayMax(jData.getInt("mm_dmax"));
                }
                result.setMdoFlag(jData.getInt("mdo"));
                result.setDayMax(jData.getInt("dmax"));

                // Each prop becomes an AppInfo holding its id, price, the SDK's PHONE_MNC setting,
                // channel type, code and dest.
                JSONArray jAry = jData.getJSONArray("props");
                int length = jAry.length();
                ArrayList<AppInfo> items = new ArrayList<AppInfo>();
                for (int i = 0; i < length; i++)
                {
                    JSONObject jItem = jAry.getJSONObject(i);
                    String item_id = jItem.getString("propsid");
                    String item_name = jItem.getString("price");

                    String type;
                    // This inner try handles a missing channel per prop, so one prop without a
                    // channel does not fail the whole list.
                    try
                    {
                        type = jItem.getString("channel");
                    }
                    catch (JSONException e)
                    {
                        // 缺少 channel 时默认为 mdo
                        type = "mdo";
                        Log.d(logTag, e.toString());
                    }
                    String code = jItem.getString("code");
                    String dest = jItem.getString("dest");

                    // Props whose price is an empty string are dropped. For example, prices "100",
                    // "" and "200" give two AppInfo entries.
                    if (!"".equals(item_name))
                    {
                        items.add(new AppInfo(item_id, item_name,
                                DKSingleSDKSettings.PHONE_MNC, type, code, dest));
                    }
                }
                result.setPayChannels(items);
            }
            result.setErrorCode(errorCode);
            result.setErrorString(errorMsg);
        }
        catch (Exception e)
        {
            // parse error
            result.setErrorCode(3000);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a payment reply into a PaymentVerifyResult. errorcode, errormsg and accept_time are
     * required, and with no try here a missing one throws JSONException to the caller. The other
     * keys are copied only when present.
     */
    public BaseResult parsePayment(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);

        PaymentVerifyResult result = new PaymentVerifyResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));

        if (jData.has("isneedverifycode"))
        {
            // getBoolean accepts a JSON boolean or the strings "true" and "false". Any other value
            // throws to the caller.
            result.setNeedVerifyCode(jData.getBoolean("isneedverifycode"));
        }

        if (jData.has("verifycode"))
        {
            result.setVerifyCode(jData.getString("verifycode"));
        }

        if (jData.has("paymentresult"))
        {
            result.setOrderId(jData.getString("paymentresult"));
        }

        if (jData.has("orderid"))
        {
            result.setPaymentResult(jData.getString("orderid"));
        }
        return result;
    }

    /**
     * Lists bound cards as BankCardItem entries in an OrderListResult. errorcode, errormsg and
     * accept_time are required. The list is set only when bindlist is present, so its absence
     * leaves the orders unset rather than empty.
     */
    public BaseResult parseBindList(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        OrderListResult result = new OrderListResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));

        // lastBindId starts null, so the first entry is never skipped. Comparing only with the
        // previous id means bindIds A, A, B, A produce A, B, A.
        String lastBindId = null;
        if (jData.has("bindlist"))
        {
            JSONArray jAry = jData.getJSONArray("bindlist");
            int length = jAry.length();

            List<BankCardItem> items = new ArrayList<BankCardItem>();

            for (int i = 0; i < length; i++)
            {
                JSONObject jItem = jAry.getJSONObject(i);
                // Every element must carry bindId, cardLast, cardName, payType and an integer
                // cardType. Otherwise the call throws to the caller.
                String id = jItem.getString("bindId");
                // 跳过与上一条相同的 bindId
                if (id.equals(lastBindId))
                {
                    continue;
                }
                BankCardItem item = new BankCardItem();
                item.setBindId(jItem.getString("bindId"));
                lastBindId = item.getBindId();
                item.setCardLast(jItem.getString("cardLast"));
                item.setCardName(jItem.getString("cardName"));
                item.setCardType(jItem.getString("payType"));
                // The integer cardType is stored as the position, while payType fills the
                // card-type string.
                item.setPosition(jItem.getInt("cardType"));
                items.add(item);
            }
            result.setOrders(items);
        }
        return result;
    }

    /**
     * Uses opt reads throughout, so missing keys give 0 or empty strings. Only text that is not a
     * JSON object throws.
     */
    public BaseResult parseBankCard(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        BankCardResult result = new BankCardResult();
        result.setErrorCode(jData.optInt("errorcode"));
        result.setErrorString(jData.optString("errormsg"));
        result.setAcceptTime(jData.optString("accept_time"));
        result.setBankName(jData.optString("bankname"));
        result.setCardNumber(jData.optString("cardnumber"));
        result.setCardType(jData.optString("cardtype"));
        result.setIsValid(jData.optString("isvalid"));
        return result;
    }

    /**
     * Reads the result of binding a card. All four keys are required, and a missing one throws
     * JSONException to the caller.
     */
    public BaseResult parseBindCard(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        BindResult result = new BindResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));

        result.setBindId(jData.getString("bindid"));
        return result;
    }

    /**
     * Like parsePayment, but paymentresult is required and goes into the order id. No optional
     * keys are read.
     */
    public BaseResult parsePaymentResult(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        PaymentVerifyResult result = new PaymentVerifyResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));

        result.setOrderId(jData.getString("paymentresult"));
        return result;
    }

    /**
     * Reads a lottery description into a PayChannelListResult. chosenitem entries become the
     * channel list of LotteryItem, and awarditem becomes the default channel. stm, etm, toEndTime,
     * confirmflag, phone and lottery_id fill the remaining fields when present. Only errorcode,
     * errormsg and accept_time are required.
     */
    public BaseResult parseLottery(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        PayChannelListResult result = new PayChannelListResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));

        if (jData.has("chosenitem"))
        {
            // When chosenitem is present, the list is set even if the array is empty. When it is
            // absent, the channels are never set.
            JSONArray jAry = jData.getJSONArray("chosenitem");
            int length = jAry.length();

            List<LotteryItem> items = new ArrayList<LotteryItem>();
            result.setChannels(items);

            for (int i = 0; i < length; i++)
            {
                LotteryItem item = new LotteryItem();
                JSONObject jItem = jAry.getJSONObject(i);
                // type, des and code are each optional per item. Absent ones keep LotteryItem's
                // defaults.
                if (jItem.has("type"))
                {
                    item.setType(jItem.getInt("type"));
                }
                if (jItem.has("des"))
                {
                    item.setDes(jItem.getString("des"));
                }
                if (jItem.has("code"))
                {
                    item.setCode(jItem.getString("code"));
                }
                result.getChannels().add(item);
            }
        }

        if (jData.has("awarditem"))
        {
            LotteryItem item = new LotteryItem();
            // awarditem must be an object when present; otherwise getJSONObject throws to the
            // caller.
            JSONObject jItem = jData.getJSONObject("awarditem");
            if (jItem.has("type"))
            {
                item.setType(jItem.getInt("type"));
            }
            if (jItem.has("des"))
            {
                item.setDes(jItem.getString("des"));
            }
            if (jItem.has("code"))
            {
                item.setCode(jItem.getString("code"));
            }
            result.setDefaultChannel(item);
        }

        if (jData.has("stm"))
        {
            result.setRequestId(jData.getString("stm"));
        }
        if (jData.has("etm"))
        {
            result.setSessionToken(jData.getString("etm"));
        }
        if (jData.has("toEndTime"))
        {
            result.setTimeout(jData.getLong("toEndTime"));
        }
        if (jData.has("confirmflag"))
        {
            result.setRetryCount(jData.getInt("confirmflag"));
        }
        if (jData.has("phone"))
        {
            result.setServerUrl(jData.getString("phone"));
        }
        if (jData.has("lottery_id"))
        {
            result.setMode(jData.getInt("lottery_id"));
        }
        return result;
    }

    /**
     * Reads a draw outcome into a ChannelResult. The integer result becomes the channel code. The
     * optional resultAward object becomes a ShareInfo, copying each of baiduid, phone and desc1 to
     * desc5 only when present.
     */
    public BaseResult parseLotteryResult(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        ChannelResult result = new ChannelResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        result.setAcceptTime(jData.getString("accept_time"));
        if (jData.has("result"))
        {
            result.setChannelCode(jData.getInt("result"));
        }
        if (jData.has("resultAward"))
        {
            ShareInfo info = new ShareInfo();
            JSONObject jItem = jData.getJSONObject("resultAward");

            if (jItem.has("baiduid"))
            {
                info.setName(jItem.getString("baiduid"));
            }
            if (jItem.has("phone"))
            {
                info.setTitle(jItem.getString("phone"));
            }
            if (jItem.has("desc1"))
            {
                info.setIconUrl(jItem.getString("desc1"));
            }
            if (jItem.has("desc2"))
            {
                info.setSummary(jItem.getString("desc2"));
            }
            if (jItem.has("desc3"))
            {
                info.setDesc(jItem.getString("desc3"));
            }
            if (jItem.has("desc4"))
            {
                info.setRemark(jItem.getString("desc4"));
            }
            if (jItem.has("desc5"))
            {
                info.setTag(jItem.getString("desc5"));
            }
            result.setChannelInfo(info);
        }
        return result;
    }

    // 不解析，直接返回 null
    public BaseResult parseNothing(String response)
    {
        // Callers get null rather than a BaseResult, so they must check before reading any field.
        return null;
    }

    /**
     * Reads third-party payment benefits into a CardListResult, one CardItem per thirdpay_benefit
     * element. Each of an item's seven keys is optional. errorcode, errormsg and tag are required
     * and accept_time is optional. With no try block, a missing required key throws JSONException
     * to the caller.
     */
    public BaseResult parseThirdPayBenefit(String response) throws JSONException
    {
        JSONObject jData = new JSONObject(response);
        CardListResult result = new CardListResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        if (jData.has("accept_time"))
        {
            result.setAcceptTime(jData.getString("accept_time"));
        }
        // getInt also accepts a numeric string such as "7", which org.json converts.
        result.setTag(jData.getInt("tag"));

        if (jData.has("thirdpay_benefit"))
        {
            // Items are appended in array order. An element that is not an object makes
            // getJSONObject throw.
            JSONArray jAry = jData.getJSONArray("thirdpay_benefit");
            int length = jAry.length();
            List<CardItem> items = new ArrayList<CardItem>();

            for (int i = 0; i < length; i++)
            {
                JSONObject jItem = jAry.getJSONObject(i);
                CardItem item = new CardItem();

                if (jItem.has("channel"))
                {
                    item.setChannel(jItem.getString("channel"));
                }
                if (jItem.has("content"))
                {
                    item.setContent(jItem.getString("content"));
                }
                if (jItem.has("discount"))
                {
                    item.setDiscount(jItem.getString("discount"));
                }
                if (jItem.has("extra"))
                {
                    item.setExtra(jItem.getString("extra"));
                }
                if (jItem.has("freeq"))
                {
                    item.setFreeq(jItem.getString("freeq"));
                }
                if (jItem.has("uploadkey"))
                {
                    item.setUploadKey(jItem.getString("uploadkey"));
                }
                if (jItem.has("valid_time"))
                {
                    item.setValidTime(jItem.getString("valid_time"));
                }
                items.add(item);
            }
            result.setCards(items);
        }
        return result;
    }

    // 带tag的状态
    public BaseResult parseTaggedStatus(String response) throws JSONException
    {
        // Returns a plain BaseResult carrying errorcode, errormsg, the optional accept_time and a
        // required integer tag. There is no try, so missing keys throw to the caller.
        JSONObject jData = new JSONObject(response);
        BaseResult result = new BaseResult();
        result.setErrorCode(jData.getInt("errorcode"));
        result.setErrorString(jData.getString("errormsg"));
        if (jData.has("accept_time"))
        {
            result.setAcceptTime(jData.getString("accept_time"));
        }
        result.setTag(jData.getInt("tag"));
        return result;
    }

    /**
     * Instance logger named after this class, used by parseMainPage and parseConfig for debug
     * output. It is initialised when the object is constructed, before any parse method can run.
     */
    private Logger logger = Logger.getLogger(JsonParser.class.getSimpleName());
}
