/*
 * Defines and maintains the SQLite schema of the shooting mode provider: a packages table, a
 * titles table and a shooting modes table that refers to both, plus two views that join them.
 * SQLiteOpenHelper calls onCreate for a new database, which creates the tables and then the views
 * through createShootingModesViews. onUpgrade drops the views before the tables they read,
 * discards the titles and modes tables with their rows, keeps packages, and rebuilds the rest. The
 * nested interfaces supply the column names used in the DDL and joins.
 */
package com.samsung.android.provider.shootingmodeprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ShootingModeDatabaseHelper extends SQLiteOpenHelper {

    public interface Tables {
        
        final String PACKAGES = "packages";
        final String SM_TITLES = "shooting_modes_titles";
        final String SHOOTING_MODES = "shooting_modes";

    }
    
    /**
     * Names of the read views; the two built here join each mode with its package name and title
     * text.
     */
    public interface Views {
        
        final String PACKAGES = "view_packages";
        final String SHOOTING_MODES_TITLES = "view_shooting_modes_titles";
        final String SHOOTING_MODES = "view_shooting_modes";
        final String COUNTS = "view_counts";

    }

    /**
     * All three tables use _ID as an autoincrement primary key, so SQL that joins them must
     * qualify it with the table name, as each CONCRETE_ID does.
     */
    interface BaseColumns {

        /** Unique row id. */
        final static String _ID = "_ID";

    }

    interface PackagesColumns extends BaseColumns {

        final static String NAME = "name";

        final static String CONCRETE_ID = Tables.PACKAGES + "._ID";
        final static String CONCRETE_NAME = Tables.PACKAGES + "." 
                + NAME;
    }

    interface SMTitlesColumns extends BaseColumns {

        /**
         * Each title row holds literal text for one locale along with resource ids for the title
         * and description, and all five columns are NOT NULL.
         */
        final static String LOCALE = "locale";
        final static String TITLE = "title";
        final static String DESCRIPTION = "description";
        final static String TITLE_RES_ID = "title_res_id";
        final static String DESCRIPTION_RES_ID = "description_res_id";
        final static String CONCRETE_ID = Tables.SM_TITLES + "._ID";
    }

    interface ShootingModesColumns extends BaseColumns {
        /**
         * Refers to a packages row, and together with ACTIVITY_NAME forms the unique key of a
         * mode.
         */
        final static String PACKAGE_ID = "package_id";
        final static String TITLE_ID = "title_id";
        final static String ACTIVITY_NAME = "activity_name";
        /**
         * Both versions are TEXT, so SQLite compares them as strings: "10" sorts before "9".
         */
        final static String MAJOR_VERSION = "major_version";
        final static String MINOR_VERSION = "minor_version";
        final static String DELETED = "deleted";
        final static String ICON_RES_ID = "icon_res_id";
        final static String PRESSED_ICON_RES_ID = "pressed_icon_res_id";
        final static String LIBRARY_PATH = "library_path";
        final static String CAMERA_TYPE = "camera_type";
        final static String DOWNLOADED = "downloaded";
        /**
         * The sm_ prefix keeps the column name clear of the SQL keyword ORDER, which would
         * otherwise need quoting; the modes view sorts by it.
         */
        final static String ORDER = "sm_order";
        final static String FRONT_ORDER = "sm_front_order";
        final static String CONCRETE_ID = Tables.SHOOTING_MODES + "._ID";
    }
    /**
     * APK_ID uses the column name package_id, the same string as ShootingModesColumns.PACKAGE_ID.
     */
    interface IconsColumns extends BaseColumns {
        final static String FILENAME = "filename";
        final static String APK_ID = "package_id";
    }
    
    /**
     * Has no IF NOT EXISTS, so it runs only from onCreate; onUpgrade never drops this table, so
     * package rows and their ids outlive upgrades.
     */
    private static final String FD_CREATE_PACKAGE_TABLE = "CREATE TABLE "
            + Tables.PACKAGES + " (" + PackagesColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PackagesColumns.NAME
            + " TEXT NOT NULL UNIQUE );";
    private static final String FD_CREATE_SM_TITLES_TABLES = "CREATE TABLE IF NOT EXISTS "
            + Tables.SM_TITLES
            + " ("
            + SMTitlesColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SMTitlesColumns.TITLE + " TEXT NOT NULL, "
            + SMTitlesColumns.DESCRIPTION + " TEXT NOT NULL, "
            + SMTitlesColumns.LOCALE + " TEXT NOT NULL, "
            + SMTitlesColumns.TITLE_RES_ID + " INTEGER NOT NULL, "
            + SMTitlesColumns.DESCRIPTION_RES_ID
            + " INTEGER NOT NULL" + ");";
    /**
     * The NOT NULL columns have no defaults, so an insert that omits one fails. On a UNIQUE
     * conflict the old row is replaced: inserting activity X for package 2 when that pair exists
     * deletes the old row and adds the new one with a fresh _ID. SQLite treats NULLs as distinct
     * here, so several rows of one package with a null ACTIVITY_NAME all stay.
     */
    private static final String FD_CREATE_SHOOTING_MODES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + Tables.SHOOTING_MODES
            + " ("
            + ShootingModesColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ShootingModesColumns.PACKAGE_ID
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.ACTIVITY_NAME
            + " TEXT, "
            + ShootingModesColumns.TITLE_ID
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.MAJOR_VERSION
            + " TEXT NOT NULL, "
            + ShootingModesColumns.MINOR_VERSION
            + " TEXT NOT NULL, "
            + ShootingModesColumns.DELETED
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.ICON_RES_ID
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.PRESSED_ICON_RES_ID
            + " INTEGER, "
            + ShootingModesColumns.LIBRARY_PATH
            + " TEXT, "
            + ShootingModesColumns.CAMERA_TYPE
            + " TEXT, "
            + ShootingModesColumns.DOWNLOADED
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.ORDER
            + " INTEGER NOT NULL, "
            + ShootingModesColumns.FRONT_ORDER
            + " INTEGER, "
            + "UNIQUE (" + ShootingModesColumns.ACTIVITY_NAME + "," + ShootingModesColumns.PACKAGE_ID + ") ON CONFLICT REPLACE"+ ", "
            + "FOREIGN KEY (" + ShootingModesColumns.PACKAGE_ID + ") REFERENCES "
            + Tables.PACKAGES + "(" + PackagesColumns._ID + ")"
            + ", " + "FOREIGN KEY (" + ShootingModesColumns.TITLE_ID + ") REFERENCES "
            + Tables.SM_TITLES + "(" + SMTitlesColumns._ID + ")"
            + " );";

    /**
     * SQLiteOpenHelper compares this version with the one stored in the database, and a higher
     * value makes it run onUpgrade when the database is first opened.
     */
    public ShootingModeDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FD_CREATE_PACKAGE_TABLE);
        db.execSQL(FD_CREATE_SM_TITLES_TABLES);
        db.execSQL(FD_CREATE_SHOOTING_MODES_TABLE);
        createShootingModesViews(db);
    }
    
    /**
     * Drops before creating because CREATE VIEW IF NOT EXISTS would otherwise keep an old view
     * definition after the tables are rebuilt.
     */
    private void createShootingModesViews(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + Views.SHOOTING_MODES);
        db.execSQL("DROP VIEW IF EXISTS " + Views.SHOOTING_MODES_TITLES);
        // Only _ID carries a table prefix because all three tables have that column, while each
        // other column exists in one table only. The LEFT JOINs keep a mode whose package or title
        // row is missing, with name, title and description null.
        String subQuery = "SELECT " + Tables.SHOOTING_MODES + "." + ShootingModesColumns._ID
                + ", " + ShootingModesColumns.PACKAGE_ID
                + ", " + ShootingModesColumns.ACTIVITY_NAME
                + ", " + ShootingModesColumns.MAJOR_VERSION
                + ", " + ShootingModesColumns.MINOR_VERSION
                + ", " + ShootingModesColumns.DELETED
                + ", " + ShootingModesColumns.ICON_RES_ID
                + ", " + ShootingModesColumns.PRESSED_ICON_RES_ID
                + ", " + ShootingModesColumns.LIBRARY_PATH
                + ", " + ShootingModesColumns.CAMERA_TYPE
                + ", " + ShootingModesColumns.DOWNLOADED
                + ", " + ShootingModesColumns.ORDER
                + ", " + ShootingModesColumns.FRONT_ORDER
                + ", " + Tables.PACKAGES + "." + PackagesColumns.NAME
                + ", " + SMTitlesColumns.TITLE
                + ", " + SMTitlesColumns.DESCRIPTION
                + " FROM " + Tables.SHOOTING_MODES
                + " LEFT JOIN " + Tables.PACKAGES + " ON ("  + ShootingModesColumns.PACKAGE_ID + " = " + Tables.PACKAGES + "." + PackagesColumns._ID +")"
                + " LEFT JOIN " + Tables.SM_TITLES + " ON (" + ShootingModesColumns.TITLE_ID + " = " + Tables.SM_TITLES + "." + SMTitlesColumns._ID + ")";
        db.execSQL("CREATE VIEW IF NOT EXISTS " + Views.SHOOTING_MODES + " AS " + subQuery + " "
                + " ORDER BY " + ShootingModesColumns.ORDER);
        // Starts from titles, so a title used by no mode still appears, with null name and
        // package_id. DISTINCT folds repeats: title 5 used by two modes of package 2 gives one
        // row, but used in packages 2 and 3 gives two.
        subQuery = "SELECT DISTINCT " + Tables.SM_TITLES + "." + SMTitlesColumns._ID
                + ", " + SMTitlesColumns.TITLE
                + ", " + SMTitlesColumns.DESCRIPTION
                + ", " + SMTitlesColumns.LOCALE
                + ", " + SMTitlesColumns.TITLE_RES_ID
                + ", " + SMTitlesColumns.DESCRIPTION_RES_ID
                + ", " + Tables.PACKAGES + "." + PackagesColumns.NAME
                + ", " + ShootingModesColumns.PACKAGE_ID
                + " FROM " + Tables.SM_TITLES
                + " LEFT JOIN " + Tables.SHOOTING_MODES + " ON (" + ShootingModesColumns.TITLE_ID + " = " + Tables.SM_TITLES + "." + SMTitlesColumns._ID + ")"
                + " LEFT JOIN " + Tables.PACKAGES + " ON (" + ShootingModesColumns.PACKAGE_ID + " = " + Tables.PACKAGES + "." + PackagesColumns._ID + ")";
       db.execSQL("CREATE VIEW IF NOT EXISTS " + Views.SHOOTING_MODES_TITLES + " AS " + subQuery);
    }

    /**
     * Ignores both version numbers, so every upgrade discards all mode and title rows, then
     * rebuilds those tables and the views; package rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The views go first because they select from the tables dropped next.
        db.execSQL("DROP VIEW IF EXISTS " + Views.SHOOTING_MODES);
        db.execSQL("DROP VIEW IF EXISTS " + Views.SHOOTING_MODES_TITLES);
        // Modes are dropped before titles because mode rows point at titles through TITLE_ID.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOOTING_MODES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SM_TITLES);
        db.execSQL(FD_CREATE_SM_TITLES_TABLES);
        db.execSQL(FD_CREATE_SHOOTING_MODES_TABLE);
        createShootingModesViews(db);
    }
}
