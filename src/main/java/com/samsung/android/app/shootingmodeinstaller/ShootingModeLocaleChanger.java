package com.samsung.android.app.shootingmodeinstaller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.secutil.Log;

import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.PackagesColumns;
import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.SMTitlesColumns;
import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.ShootingModesColumns;

/**
 * Provides locale changing of shooting modes.
 * <p>
 * This routine will iterate each shooting mode from data base and, for
 * each one, get its new title and description from the resources of its
 * package.
 */

class ShootingModeLocaleChanger {

  /**
   * The order must match the COLUMN_* indexes below. The projection mixes title, mode and package
   * columns in one row.
   */
  final static private String[]     SHOOTING_MODES_TITLES_PROJECTION = new String[] {
                                                                         SMTitlesColumns._ID,
                                                                         SMTitlesColumns.TITLE_RES_ID,
                                                                         SMTitlesColumns.DESCRIPTION_RES_ID,
                                                                         SMTitlesColumns.LOCALE,
                                                                         ShootingModesColumns.PACKAGE_ID,
                                                                         PackagesColumns.NAME };

  /** Fields for columns returned by the cursor */
  private static final int              COLUMN_TITLE_ID            = 0;
  private static final int              COLUMN_TITLE_RES_ID        = 1;
  private static final int              COLUMN_DESCRIPTION_RES_ID  = 2;
  private static final int              COLUMN_LOCALE              = 3;
  private static final int              COLUMN_PACKAGE_ID          = 4;
  private static final int              COLUMN_PACKAGE_NAME        = 5;

  private static final String           TAG                        = "ShootingModeLocaleChanger";

  private final ShootingModesService    mServiceContext;

  public ShootingModeLocaleChanger(final ShootingModesService serviceContext) {
    mServiceContext = serviceContext;
  }

  /**
   * Method to change the locale of the shooting mode returns true if there is
   * value changed else returns false.
   *
   * @return True, if locale of shooting mode was changed, false - otherwise.
   */
  public boolean changeShootingModesLocale() {
    PackageManager pm = mServiceContext.getPackageManager();
    ContentResolver cr = mServiceContext.getContentResolver();
    Cursor c = cr.query(ShootingModesService.URI_SHOOTING_MODES_TITLE,
        SHOOTING_MODES_TITLES_PROJECTION, null, null, null);
    boolean retval = false;
    // Language and country joined by an underscore, e.g. "en_US".
    String newLocale = mServiceContext.getResources().getConfiguration().locale.getLanguage() +
                       "_" + mServiceContext.getResources().getConfiguration().locale.getCountry();

    // A null or empty cursor returns false.
    if (c != null && c.getCount() > 0) {
      Resources currentRes = null;
      String title;
      String description;
      ContentValues values = new ContentValues();
      try {
        // Resources are looked up again only when the package id differs from the one whose
        // resources were last found. Rows of one package share a lookup only when they are adjacent.
        int currentPackageId = 0;
        while (c.moveToNext()) {
          try {
            int packageId = c.getInt(COLUMN_PACKAGE_ID);
            String locale = c.getString(COLUMN_LOCALE);
            if (currentPackageId != packageId) {
              currentRes = pm.getResourcesForApplication(c.getString(COLUMN_PACKAGE_NAME));
              currentPackageId = packageId;
            }
            // Rows already in the new locale are skipped.
            if (!newLocale.equals(locale) && null != currentRes) {
              long id = c.getLong(COLUMN_TITLE_ID);
              Uri uri = Uri.withAppendedPath(ShootingModesService.URI_SHOOTING_MODES_TITLE,
                  String.valueOf(id));
              // The same values object is reused, and each row overwrites all three keys.
              values.put(SMTitlesColumns.LOCALE, newLocale);
              title = currentRes.getString(c.getInt(COLUMN_TITLE_RES_ID));
              description = currentRes.getString(c.getInt(COLUMN_DESCRIPTION_RES_ID));
              values.put(SMTitlesColumns.TITLE, title);
              values.put(SMTitlesColumns.DESCRIPTION, description);
              // Once any update changes a row, retval stays true.
              if (cr.update(uri, values, null, null) > 0 || retval) {
                retval = true;
              }
            }
          } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found is logged, and the loop continues with the next row.
            Log.secE(TAG, "Not able to obtain resources for package " + c.getString(COLUMN_PACKAGE_NAME), e);
          }
        }
      } finally {
        c.close();
      }
    } else {
      Log.secE(TAG, "cursor for shooting modes is null / empty");
      if (null != c)
        c.close();
      retval = false;
    }
    return retval;
  }

}
