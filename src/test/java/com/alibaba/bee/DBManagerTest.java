package com.alibaba.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.bee.impl.DBAdapter;
import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    @DBTable(name = "note")
    public static class Note extends BaseTableEntry {
        @DBColumn(name = "title", sort = 1, nullable = false, uniqueIndexName = "title_idx")
        public String title;
        @DBColumn(name = "stars", sort = 2, defaultValue = "0")
        public int stars;
        @DBColumn(name = "done", sort = 3)
        public boolean done;
    }

    private static final class Events implements DBTableListener {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onCreate(String dbName, String tableName) {
            seen.add("create " + dbName + "/" + tableName);
        }

        @Override
        public void onAlter(String dbName, String tableName) {
            seen.add("alter " + dbName + "/" + tableName);
        }

        @Override
        public void onDrop(String dbName, String tableName) {
            seen.add("drop " + dbName + "/" + tableName);
        }
    }

    private static Note note(String title, int stars, boolean done) {
        Note n = new Note();
        n.title = title;
        n.stars = stars;
        n.done = done;
        return n;
    }

    @Test
    public void tableCreatedWrittenQueriedUpdatedDeleted() {
        DBManager db = DBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        Events events = new Events();
        db.registerTableListener(events);
        String user = "u1001";

        // rows written as the app's DAOs do: a compiled insert bound from the entries
        SQLiteStatement insert = db.compileStatement(user, Note.class,
                DatabaseUtils.getInsertStatement(Note.class, "note"));
        for (Note n : new Note[]{note("milk", 1, false), note("bread", 4, true), note("tea", 5, false)}) {
            n.bindArgs(insert);
            assertTrue(insert.executeInsert() > 0);
            insert.clearBindings();
        }
        insert.close();
        db.unregisterTableListener(events);
        assertEquals("[create u1001/note]", events.seen.toString());
        assertEquals(DBManager.TABLE_STATUS_OK, db.checkTable(user, "note", Note.class));

        ContentValues values = new ContentValues();
        values.put("title", "jam");
        assertTrue(db.insert(user, Note.class, "note", values) > 0);

        Cursor c = db.query(user, Note.class, "note", null, "stars >= ?", new String[]{"4"}, "stars DESC", null);
        List<String> found = new ArrayList<String>();
        while (c.moveToNext()) {
            Note n = new Note();
            n.fillWithCursor(c);
            found.add(n.title + ":" + n.stars + ":" + n.done + ":" + (n._id > 0));
        }
        c.close();
        assertEquals("[tea:5:false:true, bread:4:true:true]", found.toString());

        values = new ContentValues();
        values.put("done", 1);
        assertEquals(2, db.update(user, Note.class, "note", values, "stars < ?", new String[]{"4"}));
        assertEquals(3, db.delete(user, Note.class, "note", "done = ?", new String[]{"1"}));

        c = db.queryRaw(user, Note.class, "SELECT title, stars FROM note WHERE title = ?", new String[]{"tea"});
        assertTrue(c.moveToFirst());
        assertEquals(5, c.getInt(1));
        c.close();
        c = db.query(user, Note.class, "note", new String[]{"title"}, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        // the unique index keeps a second "tea" out
        SQLiteStatement again = db.compileStatement(user, Note.class,
                DatabaseUtils.getInsertWithOnConflict(Note.class, "note", DatabaseUtils.CONFLICT_IGNORE));
        note("tea", 2, false).bindArgs(again);
        assertEquals(-1, again.executeInsert());
        again.close();
    }

    @Test
    public void olderTableGetsTheEntryNewColumns() {
        DBAdapter adapter = new DBAdapter(RuntimeEnvironment.getApplication());
        Events events = new Events();
        adapter.addTableListener(events);
        adapter.execRaw("old", "CREATE TABLE note(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL)");
        adapter.execRaw("old", "INSERT INTO note(title) VALUES (?)", new Object[]{"kept"});

        ContentValues values = new ContentValues();
        values.put("title", "new");
        values.put("stars", 3);
        assertTrue(adapter.insert("old", Note.class, "note", values) > 0);
        assertEquals("[alter old/note, alter old/note]", events.seen.toString());

        Cursor c = adapter.query("old", Note.class, "note", null, null, null, "_id", null);
        assertEquals(4, c.getColumnCount());
        assertTrue(c.moveToFirst());
        Note kept = new Note();
        kept.fillWithCursor(c);
        assertEquals("kept", kept.title);
        assertEquals(0, kept.stars);
        assertFalse(kept.done);
        assertTrue(c.moveToNext());
        assertEquals(3, c.getInt(c.getColumnIndex("stars")));
        c.close();

        // no table and no entry class: nothing to check, nothing answered
        assertEquals(DBManager.TABLE_NOT_EXIST, adapter.checkTable("old", "missing", Note.class));
        assertNull(adapter.query("", Note.class, "note", null, null, null, null, null));
    }
}
