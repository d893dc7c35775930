/*
 * Holds two canned server responses as static strings and has no code of its own. mainPageJson
 * carries only the header fields and a game list. fullResponseJson has the same shape and adds a
 * page type, exit-page recommendations, advertising data and an announcement block. Both use
 * single-quoted strings, which strict JSON rejects, so only a reader that accepts single quotes
 * can parse them.
 */
package com.bridetra.platform.single.test;

/**
 * Value types differ by key. errorcode, hdown_flag, main_page_type and the flag, style and time
 * keys are bare numbers. Ids, sizes and version codes such as game_id, apk_size and vercode are
 * quoted strings even though they hold digits, so a reader must take each key in the form shown
 * here. Several values hold non-ASCII text, which stays intact only if the source is compiled with
 * the encoding it was saved in.
 */
public class MockResponseData {
    /**
     * The top level has tag, errorcode 0 with its message, accept_time, and the array
     * main_page_data of six game objects. There is no main_page_type key, so a parser given this
     * string must do without it. The six objects are two entries repeated three times in
     * alternation, so game_id 61946 and 62445 each appear three times: a list keeps six items,
     * while a map keyed by game_id or packagename ends with two. Each object has the same eleven
     * keys, from game_id through hdown_apkname.
     */
    public static String mainPageJson = "{'tag':'45','errorcode':0,'errormsg':'成功','accept_time':'130000000000','main_page_data':["
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825' },"
            + "{'game_id':'62445','game_name':'3D暴力狂飙','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.ap.racing_china','vercode':'2','game_icon_url':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk','downloaded':'100万','hdown_flag':1,'hdown_apkname':'3D暴力狂飙20140826'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825' },"
            + "{'game_id':'62445','game_name':'3D暴力狂飙','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.ap.racing_china','vercode':'2','game_icon_url':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk','downloaded':'100万','hdown_flag':1,'hdown_apkname':'3D暴力狂飙20140826'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825' },"
            + "{'game_id':'62445','game_name':'3D暴力狂飙','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.ap.racing_china','vercode':'2','game_icon_url':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk','downloaded':'100万','hdown_flag':1,'hdown_apkname':'3D暴力狂飙20140826'}"
            + "]}";

    /**
     * Adds main_page_type 1 to the same header, plus two keys per game, dldesc and dlimgurl. Here
     * main_page_data has seven entries: six identical ones for game 61946 and one for 62445.
     * exit_page_data holds flag_point_recommend 2, a more-games link and a one-item recommend
     * list. Then come the top-level flags flag_show_exit_data and luck_flag, both 1, and the
     * hdown_ and logo_ fields. ads_data nests adstime 3, one bannerads object and an insertads
     * array of three identical ads sharing adsid 5362. an_data, with an_type 0, is the last block,
     * so the string ends with two braces: one closes an_data and one closes the root.
     */
    public static String fullResponseJson = "{'tag':'45','errorcode':0,'errormsg':'成功','accept_time':'130000000000','main_page_type':1,'main_page_data':["
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc': 'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc': 'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc': 'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc': 'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc': 'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'61946','game_name':'奥特曼大战小怪兽','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.example.aotemandx','vercode':'1','game_icon_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/61000/61946/20131216174859_GameHub.apk','downloaded':'19万','hdown_flag':1,'hdown_apkname':'奥特曼大战小怪兽20140825','dldesc':'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "{'game_id':'62445','game_name':'3D暴力狂飙','apk_name':'20131216174859_GameHub.apk','apk_size':'9577006','packagename':'com.ap.racing_china','vercode':'2','game_icon_url':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png','game_download_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk','downloaded':'100万','hdown_flag':1,'hdown_apkname':'3D暴力狂飙20140826','dldesc':'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}"
            + "],"
            + "'exit_page_data':{'flag_point_recommend':2,'more_game_url':'http://m.gamehub.example/agame','games_point_recommend_list':[{'style_index':1,'game_img_url':'1','game_id':'62445','game_title':'游戏标题','game_content':'游戏内容xxxxx','apk_name':'单机斗地主.apk','apk_size':'1234567','packagename':'com.example.doudizhu','vercode':'2','game_download_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk','hdown_flag':1,'hdown_apkname':'单机斗地主20140825','dldesc':'this is game description','dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}]},"
            + "'flag_show_exit_data':1,"
            + "'luck_flag':1,"
            + "'hdown_url':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'hdown_gameid':'123',"
            + "'hdown_pkname':'com.example.gamesearch',"
            + "'logo_id':'53454',"
            + "'logo_url':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png',"
            + "'ads_data':{"
            + "'adstime':3,"
            + "'bannerads':{"
            + "'ban_style':0,"
            + "'ban_time':0,"
            + "'ban_icon':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png',"
            + "'ban_dl':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'ban_gname':'游戏名称',"
            + "'ban_gid':'345676',"
            + "'ban_apkname':'极品飞车',"
            + "'ban_apksize':'4329850',"
            + "'hdown_flag':1,"
            + "'hdown_apkname':'极品飞车HD3425',"
            + "'dldesc':'this is game description',"
            + "'dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'},"
            + "'insertads':[{"
            + "'adsid':'5362',"
            + "'adsicon':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png',"
            + "'adsdl':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'adsgname':'游戏名称',"
            + "'adsgid':'2345',"
            + "'adsapkname':'广告狂人',"
            + "'adsapksize':'29487380',"
            + "'hdown_flag':1,"
            + "'hdown_apkname':'广告狂人HD2092839',"
            + "'dldesc':'this is game description',"
            + "'dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}," +
            "{'adsid':'5362',"
            + "'adsicon':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png',"
            + "'adsdl':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'adsgname':'游戏名称',"
            + "'adsgid':'2345',"
            + "'adsapkname':'广告狂人',"
            + "'adsapksize':'29487380',"
            + "'hdown_flag':1,"
            + "'hdown_apkname':'广告狂人HD2092839',"
            + "'dldesc':'this is game description',"
            + "'dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}," +
            "{'adsid':'5362',"
            + "'adsicon':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png',"
            + "'adsdl':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'adsgname':'游戏名称',"
            + "'adsgid':'2345',"
            + "'adsapkname':'广告狂人',"
            + "'adsapksize':'29487380',"
            + "'hdown_flag':1,"
            + "'hdown_apkname':'广告狂人HD2092839',"
            + "'dldesc':'this is game description',"
            + "'dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}]},"
            + "'an_data':{"
            + "'an_type':0,"
            + "'an_text':'this is test data',"
            + "'an_img':'http://img.m.gamehub.example/preview/wap/62000/62445/wap_icon.png',"
            + "'an_gid':'48729',"
            + "'an_gname':'公告游戏名称',"
            + "'an_gdl':'http://down.m.gamehub.example/game/62000/62445/20140306182747_GameHub.apk',"
            + "'an_apkname':'公告游戏apk',"
            + "'an_apksize':'2383749',"
            + "'hdown_flag':1,"
            + "'hdown_apkname':'uujwjkds294830',"
            + "'dldesc':'this is game description',"
            + "'dlimgurl':'http://img.m.gamehub.example/preview/wap/61000/61946/wap_icon.png'}}";
}
