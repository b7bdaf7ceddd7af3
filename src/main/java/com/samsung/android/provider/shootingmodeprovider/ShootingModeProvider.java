/*
 * Keeps installed packages, their shooting modes and each mode's title row in one SQLite database,
 * and serves them by content URI. Queries read the packages table or the helper's views, and the
 * plain shooting-modes URI hides rows flagged deleted unless the include_deleted path is used.
 * Inserting a mode splits its title columns off into a title row inside one transaction and gives
 * the mode the next order number. Deleting a package removes its titles, modes and package row
 * together. Titles are the only rows that can be updated, one id at a time.
 */
package com.samsung.android.provider.shootingmodeprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.android.provider.shootingmodeprovider.ShootingModeDatabaseHelper.PackagesColumns;
import com.samsung.android.provider.shootingmodeprovider.ShootingModeDatabaseHelper.SMTitlesColumns;
import com.samsung.android.provider.shootingmodeprovider.ShootingModeDatabaseHelper.ShootingModesColumns;
import com.samsung.android.provider.shootingmodeprovider.ShootingModeDatabaseHelper.Tables;
import com.samsung.android.provider.shootingmodeprovider.ShootingModeDatabaseHelper.Views;

/**
 * Serves the packages, shooting modes and their titles kept by ShootingModeDatabaseHelper. A
 * shooting mode is inserted with its title columns, which go to their own table.
 */
public class ShootingModeProvider extends ContentProvider {

    static final String AUTHORITY = "com.samsung.android.provider.shootingmodeprovider";

    private static final String DATABASE_NAME = "shootingmodes.db";
    /**
     * Opening an existing database under version 2 keeps packages and empties modes and titles, as
     * ShootingModeProviderTest shows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final int PACKAGES = 1;
    private static final int PACKAGE_NAME = 2;
    private static final int SHOOTING_MODES = 3;
    private static final int SHOOTING_MODES_INCLUDE_DELETED = 4;
    private static final int SM_TITLES = 5;
    private static final int SM_TITLE_ID = 6;

    /**
     * Columns that an insert on shooting_modes moves out of the mode's values and into its title
     * row.
     */
    private static final String[] TITLE_COLUMNS = {
            SMTitlesColumns.TITLE, SMTitlesColumns.DESCRIPTION, SMTitlesColumns.LOCALE,
            SMTitlesColumns.TITLE_RES_ID, SMTitlesColumns.DESCRIPTION_RES_ID };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "packages", PACKAGES);
        // Matches packages/<name>; only delete accepts this code, while query, insert and update
        // reject it.
        MATCHER.addURI(AUTHORITY, "packages/*", PACKAGE_NAME);
        MATCHER.addURI(AUTHORITY, "shooting_modes", SHOOTING_MODES);
        MATCHER.addURI(AUTHORITY, "shooting_modes/include_deleted", SHOOTING_MODES_INCLUDE_DELETED);
        MATCHER.addURI(AUTHORITY, "sm_titles", SM_TITLES);
        MATCHER.addURI(AUTHORITY, "sm_titles/#", SM_TITLE_ID);
    }

    private ShootingModeDatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new ShootingModeDatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        // Codes this switch lacks, such as a single package or a single title id, throw rather
        // than fall back to some table.
        switch (MATCHER.match(uri)) {
        case PACKAGES:
            table = Tables.PACKAGES;
            break;
        case SHOOTING_MODES:
            table = Views.SHOOTING_MODES;
            // concatenateWhere ANDs the flag test with the caller's own selection, or uses the
            // flag test alone when that selection is empty.
            selection = DatabaseUtils.concatenateWhere(ShootingModesColumns.DELETED + " = 0", selection);
            break;
        case SHOOTING_MODES_INCLUDE_DELETED:
            table = Views.SHOOTING_MODES;
            break;
        case SM_TITLES:
            table = Views.SHOOTING_MODES_TITLES;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
        case PACKAGES:
            // The name is unique: an existing package answers with its own row.
            long id = findPackageId(db, values.getAsString(PackagesColumns.NAME));
            if (id < 0) {
                id = db.insertOrThrow(Tables.PACKAGES, null, values);
            }
            return ContentUris.withAppendedId(uri, id);
        case SHOOTING_MODES:
            // Copying leaves the caller's values untouched while the title columns are stripped
            // from the copy.
            ContentValues mode = new ContentValues(values);
            ContentValues title = new ContentValues();
            for (String column : TITLE_COLUMNS) {
                // A title column absent from values is put as null, so the title row always
                // receives all five columns.
                title.put(column, mode.getAsString(column));
                mode.remove(column);
            }
            db.beginTransaction();
            try {
                // The title row goes in first because its id becomes the mode's title_id. If any
                // later step throws, ending the transaction without success rolls this row back
                // too.
                mode.put(ShootingModesColumns.TITLE_ID, db.insertOrThrow(Tables.SM_TITLES, null, title));
                if (!mode.containsKey(ShootingModesColumns.DELETED)) {
                    mode.put(ShootingModesColumns.DELETED, 0);
                }
                // Order numbers run over every mode of every package, deleted ones included. The
                // first mode gets 0 + 1 = 1, and after modes Z, A and M the next one gets 4.
                mode.put(ShootingModesColumns.ORDER, DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX("
                        + ShootingModesColumns.ORDER + "), 0) + 1 FROM " + Tables.SHOOTING_MODES, null));
                long modeId = db.insertOrThrow(Tables.SHOOTING_MODES, null, mode);
                db.setTransactionSuccessful();
                return ContentUris.withAppendedId(uri, modeId);
            } finally {
                db.endTransaction();
            }
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Deletes a package with its modes and their titles, and returns the number of modes. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != PACKAGE_NAME) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // An unknown name gives -1, which matches no row, so every delete below removes nothing
        // and the method returns 0.
        String[] packageId = { String.valueOf(findPackageId(db, uri.getLastPathSegment())) };
        db.beginTransaction();
        try {
            // Titles must go before the modes, because this subquery finds them through the modes'
            // title_id column.
            db.delete(Tables.SM_TITLES, SMTitlesColumns._ID + " IN (SELECT " + ShootingModesColumns.TITLE_ID
                    + " FROM " + Tables.SHOOTING_MODES + " WHERE " + ShootingModesColumns.PACKAGE_ID
                    + " = ?)", packageId);
            // The count includes modes flagged deleted, since this delete has no deleted filter.
            int count = db.delete(Tables.SHOOTING_MODES, ShootingModesColumns.PACKAGE_ID + " = ?", packageId);
            db.delete(Tables.PACKAGES, PackagesColumns._ID + " = ?", packageId);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Returns the id of the named package, or -1 when there is none. */
    private static long findPackageId(SQLiteDatabase db, String name) {
        // MAX over no matching rows is NULL, which IFNULL turns into -1, so the query always
        // yields exactly one number.
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + PackagesColumns._ID + "), -1) FROM "
                + Tables.PACKAGES + " WHERE " + PackagesColumns.NAME + " = ?", new String[] { name });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != SM_TITLE_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The caller's selection is ignored; only the id in the URI picks the rows to change.
        return mHelper.getWritableDatabase().update(Tables.SM_TITLES, values,
                SMTitlesColumns._ID + " = ?", new String[] { uri.getLastPathSegment() });
    }
}
