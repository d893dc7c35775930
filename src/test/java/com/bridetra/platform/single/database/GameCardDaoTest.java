package com.bridetra.platform.single.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.test.SdkTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The cashier's game-card list as the card list answer (146) stores it and the card page reads it. */
@RunWith(SdkTestRunner.class)
public class GameCardDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static CardListResponse answer(int version, String cards) throws Exception {
        CardListResponse response = new CardListResponse();
        response.parse(new JSONObject("{\"errorcode\":0,\"errormsg\":\"\",\"versioncode\":" + version
                + ",\"cardlist\":" + cards + "}"));
        return response;
    }

    private static Set<String> names(List<Map<String, String>> cards) {
        Set<String> names = new HashSet<String>();
        for (Map<String, String> card : cards) {
            names.add(card.get(GameCardDao.COLUMN_EMPTY_KEY) + ":" + card.get(GameCardDao.COLUMN_CARD_NAME));
        }
        return names;
    }

    /** A card takes each price of its list; a new list replaces the old one and its version. */
    @Test
    public void aNewCardListReplacesTheOldOneAndEachPriceFindsItsCards() throws Exception {
        GameCardDao dao = GameCardDao.getInstance(app);
        dao.importCards(answer(3, "[{\"id\":1,\"cardname\":\"骏网卡\",\"pricelist\":[{\"seltype\":\"1\",\"selprice\":\"10,30\"}]},"
                + "{\"id\":2,\"cardname\":\"盛大卡\",\"pricelist\":[{\"seltype\":\"0\",\"selprice\":\"all\"}]}]"));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("1:骏网卡", "2:盛大卡")), names(dao.queryCards("30")));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("2:盛大卡")), names(dao.queryCards("50")));
        assertEquals(3, dao.getVersionCode());

        dao.importCards(answer(4, "[{\"id\":5,\"cardname\":\"征途卡\",\"pricelist\":[{\"seltype\":\"1\",\"selprice\":\"30\"}]}]"));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("5:征途卡")), names(dao.queryCards("30")));
        assertEquals(4, dao.getVersionCode());
    }

    /** A list with a card it cannot read leaves the old list and its version, so the next request asks again. */
    @Test
    public void aCardListWithAnUnreadableCardKeepsTheOldOne() throws Exception {
        GameCardDao dao = GameCardDao.getInstance(app);
        dao.importCards(answer(6, "[{\"id\":1,\"cardname\":\"骏网卡\",\"pricelist\":[{\"seltype\":\"1\",\"selprice\":\"30\"}]}]"));
        dao.importCards(answer(7, "[{\"id\":5,\"cardname\":\"征途卡\",\"pricelist\":[{\"seltype\":\"1\",\"selprice\":\"30\"}]},"
                + "{\"id\":6,\"cardname\":\"盛大卡\"}]"));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("1:骏网卡")), names(dao.queryCards("30")));
        assertEquals(6, dao.getVersionCode());
    }

    /** An import closes the database it wrote, as the reads do. */
    @Test
    public void anImportLeavesNoDatabaseOpen() throws Exception {
        GameCardDao dao = GameCardDao.getInstance(app);
        dao.importCards(answer(5, "[{\"id\":1,\"cardname\":\"骏网卡\",\"pricelist\":[{\"seltype\":\"1\",\"selprice\":\"10\"}]}]"));
        Field open = SQLiteOpenHelper.class.getDeclaredField("mDatabase");
        open.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) open.get(dao.helper);
        assertTrue(db == null || !db.isOpen());
    }
}
