package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * clean_db指令对应的数据库命令
 */
public class CreateDatabaseCommand implements Command {
    private String databaseName;
    private String[] tableNames;

    public CreateDatabaseCommand(String datebaseName, String[] tableName) {
        this.tableNames = tableName;
        this.databaseName = datebaseName;
    }

    @Override
    public void execute(final Context context) {
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                UserSession.getInstance().getUid();
                boolean isSegmentTable = databaseName.contains("%s");
                try {
                    if (!isSegmentTable) {
                        DatabaseHelper dbHelper = new DatabaseHelper(context, databaseName);
                        dbHelper.getWritableDatabase();
                    }
                    try {
                        for (int i = 0; i < tableNames.length; i++) {
                        }
                    } catch (Exception e) {
                    }
                } catch (Throwable e) {
                    Logger2.error("terminal", e.getMessage());
                }
            }
        });
    }

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, 0);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
