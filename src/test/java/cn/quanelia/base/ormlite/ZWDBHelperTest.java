/*
 * Runs a Note table through ZWDBHelper's DAO under Robolectric. It covers an insert, a paged query
 * with OR and ordering, an update, a count and a delete, and checks the rows returned at each
 * step.
 */
package cn.quanelia.base.ormlite;

import android.database.sqlite.SQLiteDatabase;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.annotation.DatabaseField;
import cn.quanelia.base.annotation.DatabaseTable;
import cn.quanelia.base.ormlite.dao.DBDao;
import cn.quanelia.base.ormlite.stmt.DeleteBuider;
import cn.quanelia.base.ormlite.stmt.QueryBuilder;
import cn.quanelia.base.ormlite.stmt.UpdateBuider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZWDBHelperTest {

    @DatabaseTable(tableName = "t_Note")
    public static class Note extends ZWDatabaseBo {
        /**
         * id is the key, so duplicate ids are rejected on insert.
         */
        @DatabaseField(id = true, unique = true)
        String id;
        @DatabaseField(defaultValue = "")
        String text;
        @DatabaseField
        long time;
        @DatabaseField
        boolean isRead;
        int notAColumn;

        public Note() {
        }

        Note(String id, String text, long time) {
            this.id = id;
            this.text = text;
            this.time = time;
        }
    }

    static class Helper extends ZWDBHelper {
        Helper() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Class<? extends ZWDatabaseBo>[] loadDatabaseClazz() {
            // The helper's table classes; here only Note.
            return new Class[]{Note.class};
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void insertQueryUpdateDeleteRoundTrip() {
        Helper helper = new Helper();
        DBDao dao = helper.getDao(Note.class);
        // The apostrophe must survive both the insert and the equality query below.
        assertTrue(dao.insertObj(new Note("1", "O'Brien", 10)) > 0);
        assertTrue(dao.insertObj(new Note("2", "b", 20)) > 0);
        // A second row with id "1" is refused and reported as -1.
        assertEquals(-1, dao.insertObj(new Note("1", "again", 30)));

        QueryBuilder query = dao.queryBuilder();
        query.eq("text", "O'Brien");
        query.or();
        query.eq("isRead", false);
        // Both rows match the OR, since neither is read. false sorts descending, giving times 20
        // then 10, and limit 1 at offset 1 keeps only the time-10 row, O'Brien.
        query.addOrderByCon("time", false);
        query.limitIndex = 1;
        query.offsetIndex = 1;
        List<Note> page = dao.queryJoinObjs(query);
        assertEquals(1, page.size());
        assertEquals("O'Brien", page.get(0).text);
        assertEquals(10, page.get(0).time);

        UpdateBuider update = dao.updateBuider();
        update.eq("id", "2");
        // The map gives column names and their new values; only the row with id 2 changes.
        update.addValue(Collections.<String, Object>singletonMap("isRead", true));
        assertEquals(1, dao.updateObj(update));
        QueryBuilder read = dao.queryBuilder();
        // Booleans are stored as integers, so true is found as 1.
        read.eq("isRead", 1);
        assertEquals(1, dao.queryCount(read));
        assertEquals("2", ((Note) dao.queryJoinObjs(read).get(0)).id);

        // a read-only connection the caller closes leaves the shared one open
        SQLiteDatabase db = helper.getDatabase(true);
        db.close();

        DeleteBuider delete = dao.deleteBuider();
        delete.eq("id", "1");
        assertEquals(1, dao.deleteObjs(delete));
        // The raw SQL names the table in lower case, which works because SQLite table names ignore
        // case.
        assertEquals(1, dao.queryObjs("select * from t_note").size());
    }
}
