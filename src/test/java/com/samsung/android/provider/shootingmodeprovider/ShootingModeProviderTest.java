/*
 * Exercises the provider through the content resolver. Package names stay unique, and modes hide
 * deleted rows while keeping the order they were added in. Deleting a package takes its modes and
 * titles with it, title updates show through the modes view, and a version 2 upgrade keeps only
 * packages.
 */
package com.samsung.android.provider.shootingmodeprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShootingModeProviderTest {

    /**
     * URIs built from the provider's authority, one per path its matcher knows except the
     * single-package and single-title forms, which the tests append as needed.
     */
    private static final Uri BASE = Uri.parse("content://" + ShootingModeProvider.AUTHORITY);
    private static final Uri PACKAGES = Uri.withAppendedPath(BASE, "packages");
    private static final Uri MODES = Uri.withAppendedPath(BASE, "shooting_modes");
    private static final Uri MODES_INCLUDE_DELETED = Uri.withAppendedPath(BASE, "shooting_modes/include_deleted");
    private static final Uri TITLES = Uri.withAppendedPath(BASE, "sm_titles");

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private long insertPackage(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return ContentUris.parseId(cr.insert(PACKAGES, v));
    }

    private static ContentValues mode(long packageId, String activity, int deleted) {
        ContentValues v = new ContentValues();
        v.put("package_id", packageId);
        v.put("activity_name", activity);
        v.put("major_version", 1);
        v.put("minor_version", 0);
        // deleted is put only when nonzero, so a 0 here leaves the provider to fill in its default
        // of 0.
        if (deleted != 0) {
            v.put("deleted", deleted);
        }
        v.put("icon_res_id", 7);
        v.put("downloaded", 1);
        // Title and description are derived from the activity, so A gets "A title", which lets
        // tests match titles to their modes.
        v.put("title", activity + " title");
        v.put("description", activity + " description");
        v.put("locale", "US");
        v.put("title_res_id", 1);
        v.put("description_res_id", 2);
        return v;
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = cr.query(uri, new String[] { column }, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void packageNameIsInsertedOnce() {
        long id = insertPackage("a.plugin");
        // A second insert of the same name returns the first row's id and adds no row.
        assertEquals(id, insertPackage("a.plugin"));
        assertEquals(1, column(PACKAGES, "name").size());
    }

    @Test
    public void modesKeepInsertionOrderAndHideDeletedOnes() {
        long pkg = insertPackage("a.plugin");
        // bulkInsert reaches the provider's insert once per row, in array order, so Z, A and M get
        // order numbers 1, 2 and 3.
        cr.bulkInsert(MODES, new ContentValues[] { mode(pkg, "Z", 0), mode(pkg, "A", 1), mode(pkg, "M", 0) });
        // The plain modes URI drops A, which was flagged deleted; include_deleted shows all three.
        assertEquals(List.of("Z", "M"), column(MODES, "activity_name"));
        assertEquals(List.of("Z", "A", "M"), column(MODES_INCLUDE_DELETED, "activity_name"));
        assertEquals(List.of("Z title", "A title", "M title"), column(MODES_INCLUDE_DELETED, "title"));
    }

    @Test
    public void deletingPackageRemovesItsModesAndTitles() {
        long pkg = insertPackage("a.plugin");
        long other = insertPackage("b.plugin");
        cr.insert(MODES, mode(pkg, "A", 0));
        cr.insert(MODES, mode(pkg, "B", 1));
        cr.insert(MODES, mode(other, "C", 0));

        // The 2 counts A and B, B despite its deleted flag; C belongs to the other package and
        // stays.
        assertEquals(2, cr.delete(Uri.withAppendedPath(PACKAGES, "a.plugin"), null, null));
        assertEquals(List.of("C"), column(MODES_INCLUDE_DELETED, "activity_name"));
        assertEquals(List.of("C title"), column(TITLES, "title"));
        assertEquals(List.of("b.plugin"), column(PACKAGES, "name"));
        // An unknown package name deletes nothing and returns 0 instead of failing.
        assertEquals(0, cr.delete(Uri.withAppendedPath(PACKAGES, "unknown"), null, null));
    }

    @Test
    public void updatingTitleChangesModes() {
        cr.insert(MODES, mode(insertPackage("a.plugin"), "A", 0));
        long titleId;
        try (Cursor c = cr.query(TITLES, new String[] { "_ID" }, null, null, null)) {
            c.moveToFirst();
            titleId = c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("title", "Neu");
        v.put("locale", "de_DE");
        assertEquals(1, cr.update(ContentUris.withAppendedId(TITLES, titleId), v, null, null));
        assertEquals(List.of("de_DE"), column(TITLES, "locale"));
        // The mode reads its title from the title row, so the update shows up through the modes
        // URI without touching the mode itself.
        assertEquals(List.of("Neu"), column(MODES, "title"));
    }

    @Test
    public void upgradeKeepsPackagesAndEmptiesModesAndTitles() {
        ShootingModeDatabaseHelper v1 = new ShootingModeDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 1);
        SQLiteDatabase db = v1.getWritableDatabase();
        db.execSQL("INSERT INTO packages (name) VALUES ('a.plugin')");
        db.execSQL("INSERT INTO shooting_modes_titles (title, description, locale, title_res_id, description_res_id) VALUES ('t', 'd', 'US', 1, 2)");
        // Raw SQL skips the provider, so title_id and sm_order are set by hand and point at the
        // rows inserted just above.
        db.execSQL("INSERT INTO shooting_modes (package_id, title_id, major_version, minor_version, deleted, icon_res_id, downloaded, sm_order) VALUES (1, 1, 1, 0, 0, 7, 1, 1)");
        v1.close();

        // Opening the same file under version 2 runs the helper's upgrade.
        db = new ShootingModeDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 2).getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "packages"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "shooting_modes"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "view_shooting_modes_titles"));
    }
}
