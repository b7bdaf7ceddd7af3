/*
 * Installs external shooting modes. It queries the activities that handle the camera shooting mode
 * action, limited to one package when a name was given. From each activity's meta-data and
 * resources it reads the title, description, icons, API version, signature and camera type. An
 * activity is accepted only when an SHA512withRSA signature over its class name verifies against
 * the embedded public key and the other required fields are present. For each accepted activity a
 * package row is inserted first, and its id links the shooting mode row that is inserted next
 * through the content provider. A problem in one activity is logged, and the rest are still
 * processed.
 */
package com.samsung.android.app.shootingmodeinstaller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.secutil.Log;

import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.PackagesColumns;
import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.SMTitlesColumns;
import com.samsung.android.app.shootingmodeinstaller.ShootingModesService.ShootingModesColumns;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

/**
 * Provides installation of one shooting mode.
 * <p>
 * Installation include get from service resources shooting mode properties,
 * informations about shooting mode package saving and process to verify valid
 * signature of provided shooting mode. For each activity with "External
 * Shooting Mode" intent for provided package, this routine will be executed to
 * install it.
 */
class ShootingModeInstaller {

  /*
   * Signature META DATA string
   */
  private static final String SHOOTING_MODE_SIGNATURE_META_DATA    = "signature";

  /*
   * Title META DATA string
   */
  private static final String SHOOTING_MODE_TITLE_ID_META_DATA     = "title";

  /*
   * Description META DATA string
   */
  private static final String SHOOTING_MODE_DESCRIPTION_ID_META_DATA = "description";

  /*
   * Icon META DATA string
   */
  private static final String SHOOTING_MODE_ICON_ID_META_DATA      = "icon";

  /*
   * Icon pressed META DATA string
   */
  private static final String SHOOTING_MODE_PRESSED_ICON_ID_META_DATA = "iconPressed";

  /*
   * Camera version META DATA string
   */
  private static final String SHOOTING_MODE_CAMERA_VERSION_META_DATA = "apiVersion";

  /*
   * Camera type META DATA string
   */
  private static final String SHOOTING_MODE_CAMERA_TYPE_META_DATA    = "cameraType";

  /*
   * TAG for logging
   */
  private static final String TAG                        = "ShootingModeInstaller";

  /*
   * Modulus of the RSA public key used to verify shooting mode signatures
   */
  private static final BigInteger SHOOTING_MODE_PUBLIC_KEY_MODULUS = new BigInteger("e5c528db81fb34352d27dab3ce9859a2" +
                                                                                        "3e7ba7012db4a990b59a346b" +
                                                                                        "25311fa8eb3ed040137a4a96" +
                                                                                        "50111caae559db66a185658a" +
                                                                                        "0b7262567d58381dfae8495e" +
                                                                                        "8886e76737fd151e5a53c142" +
                                                                                        "37a7b2cbe0c591263ad2457b" +
                                                                                        "fac27be93ecad42a521aa7f4" +
                                                                                        "41a2c8feaebe69bfca30a7c8" +
                                                                                        "a569622eabafc7fbd5ddcf10" +
                                                                                        "9902d613", 16);
  /*
   * Exponent of the RSA public key used to verify shooting mode signatures
   */
  private static final BigInteger SHOOTING_MODE_PUBLIC_KEY_EXPONENT   = new BigInteger("10001", 16);

  /*
   * Context of ShootingModesService
   */
  private final ShootingModesService mServiceContext;

  /*
   * Package name which shooting mode needs to be installed.
   */
  private final String mPackageName;

  /**
   * Creates ShootingModeInstaller instance which will process shooting modes
   * from given package name.
   *
   * @param serviceContext
   *          Context of service
   * @param packageName
   *          Package which hold one or several shooting mode to install
   */
  public ShootingModeInstaller(final ShootingModesService serviceContext, final String packageName) {
    // Only stores the references; no lookup happens until installAsShootingMode runs.
    mPackageName = packageName;
    mServiceContext = serviceContext;
  }

  /**
   * Adds one row holding the package name to the packages table and returns the row id parsed from
   * the last path segment of the returned URI, for example 7 from a URI ending in /packages/7. It
   * returns -1 when the URI has no hierarchical path or its last segment is not a number, and the
   * caller then skips the mode.
   */
  private long insertShootingModePackageToDB(final String name) {
    ContentResolver cr = mServiceContext.getContentResolver();
    ContentValues values = new ContentValues();
    values.put(PackagesColumns.NAME, name);
    Uri insertedUri = cr.insert(ShootingModesService.URI_SHOOTING_MODES_PACKAGES, values);

    long id = -1L;
    try {
      id = ContentUris.parseId(insertedUri);
    } catch (UnsupportedOperationException e) {
      Log.secE(TAG, "Insert package: received isn't a hierarchical URI", e);
    } catch (NumberFormatException e) {
      Log.secE(TAG, "Insert package: latest part isn't number", e);
    }
    return id;
  }

  /**
   * Installs shooting modes contained by package, which was provided as
   * constructor argument.
   * <p>
   * This routine will find activities from provided package with External
   * Shooting Mode intent, extract meta data from them, verify E2E signature
   * of shooting mode to be secure and save all informations about shooting
   * mode from meta data to Data Base.
   *
   * @return True, if there is at least one shooting mode installed. False
   *         otherwise.
   */
  public synchronized final boolean installAsShootingMode() {
    // Each activity is handled in its own try block, so a bad resource, signature or version in
    // one activity is logged and the loop moves on to the next. The result counts only successful
    // inserts.
    PackageManager packageManager = mServiceContext.getPackageManager();
    Intent startIntent = new Intent(ShootingModesService.CAMERA_SHOOTING_MODE);
    // With a null or empty package name the query is not restricted, so matching activities of
    // every installed package are processed.
    if (!TextUtils.isEmpty(mPackageName)) {
      startIntent.setPackage(mPackageName);
    }
    List<ResolveInfo> activities = packageManager.queryIntentActivities(startIntent,
        PackageManager.GET_META_DATA);
    int installed = 0;
    // The key is built once and reused for every activity; it is null if the RSA key could not be
    // built.
    PublicKey publicKey = loadPublicKey();
    String libraryPath;
    String locale;
    Resources res;
    // Stored as language and country, e.g. "en_US", the form the locale changer compares against.
    Configuration c = mServiceContext.getResources().getConfiguration();
    locale = c.locale.getLanguage() + "_" + c.locale.getCountry();

    ContentResolver cr = mServiceContext.getContentResolver();
    // All per-activity values are reset at the top of each pass, so nothing carries over from the
    // previous activity.
    for (ResolveInfo info : activities) {
      try {
        String iconStr = null;
        String pressedIconStr = null;
        String title = null;
        String description = null;
        String version = null;

        String[] versionParts = null;
        int major = 0;
        int minor = 0;
        int titleId = 0;
        int descId = 0;
        int iconId = 0;
        int pressedIconId = 0;

        String signature = null;
        String cameraType = null;

        ActivityInfo activityInfo = info.activityInfo;

        Bundle metaData = activityInfo.metaData;

        if (null != metaData) {
          // Resource ids in the meta-data refer to the declaring application's own resources, so
          // they are resolved through its Resources object. An unknown package throws
          // NameNotFoundException, which is caught at the end of the loop body.
          res = mServiceContext.getPackageManager().getResourcesForApplication(
              activityInfo.applicationInfo.packageName);
          try {
            // A title or description that is not stored as an integer reads as 0. res.getString
            // throws NotFoundException for an unknown id, and that skips every lookup after it in
            // this block.
            if (metaData.containsKey(SHOOTING_MODE_TITLE_ID_META_DATA)) {
              titleId = metaData.getInt(SHOOTING_MODE_TITLE_ID_META_DATA);
              title = res.getString(titleId);
            }

            if (metaData.containsKey(SHOOTING_MODE_DESCRIPTION_ID_META_DATA)) {
              descId = metaData.getInt(SHOOTING_MODE_DESCRIPTION_ID_META_DATA);
              description = res.getString(descId);
            }

            if (metaData.containsKey(SHOOTING_MODE_ICON_ID_META_DATA)) {
              iconId = metaData.getInt(SHOOTING_MODE_ICON_ID_META_DATA);
              // getResourceName returns a name of the form package:type/entry, so the contains
              // test keeps the id only when that name contains drawable, as the type part of a
              // drawable resource does; otherwise the id is reset to 0.
              iconStr = res.getResourceName(iconId);
              if (null == iconStr || false == iconStr.contains("drawable")) {
                iconId = 0;
              }
            }
            if (metaData.containsKey(SHOOTING_MODE_PRESSED_ICON_ID_META_DATA)) {
              pressedIconId = metaData.getInt(SHOOTING_MODE_PRESSED_ICON_ID_META_DATA);
              pressedIconStr = res.getResourceName(pressedIconId);
              if (null == pressedIconStr || false == pressedIconStr.contains("drawable")) {
                pressedIconId = 0;
              }
            }

          } catch (Resources.NotFoundException e) {
            Log.secW(TAG, "Invalid resource has been provided in manifest of " +
                          activityInfo.applicationInfo.packageName, e);
            // An icon id whose lookup failed has no name, so it is not kept.
            if (null == iconStr) {
              iconId = 0;
            }
            if (null == pressedIconStr) {
              pressedIconId = 0;
            }
          }

          if (metaData.containsKey(SHOOTING_MODE_CAMERA_VERSION_META_DATA)) {
            // The version is read as a float and split at the decimal point: 1.2 becomes "1.2",
            // giving major 1 and minor 2. Since 1.10 and 1.1 are the same float, both give minor
            // 1. A float that Float.toString prints in exponent form, such as 1.0E10, gives a
            // minor part "0E10" that Integer.valueOf rejects with NumberFormatException, an
            // IllegalArgumentException caught below.
            version = Float.toString(metaData.getFloat(SHOOTING_MODE_CAMERA_VERSION_META_DATA));
            versionParts = version.split("\\.");
          }

          if (metaData.containsKey(SHOOTING_MODE_SIGNATURE_META_DATA)) {
            signature = metaData.getString(SHOOTING_MODE_SIGNATURE_META_DATA);
          }

          if (metaData.containsKey(SHOOTING_MODE_CAMERA_TYPE_META_DATA)) {
            cameraType = metaData.getString(SHOOTING_MODE_CAMERA_TYPE_META_DATA);
          }

        }
        // Read even when there is no meta-data; such an activity has no signature and fails the
        // check below.
        libraryPath = activityInfo.applicationInfo.nativeLibraryDir;

        // Without a version, or with fewer than two parts, both numbers stay 0 and the check below
        // rejects the activity.
        if (null != versionParts && versionParts.length >= 2) {
          major = Integer.valueOf(versionParts[0]);
          minor = Integer.valueOf(versionParts[1]);
        }

        // Verify signature, version, title, description and icon
        if (null != signature && verifyShootingModeSignatureData(activityInfo.name.getBytes("UTF-8"),
                                                                   Base64.decode(signature, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                                                                   publicKey)
            && (major != 0 || minor != 0)
            && null != title && !"".equals(title)
            && null != description && !"".equals(description)
            && 0 != iconId) {
          // Reached only when the Base64url signature verifies over the UTF-8 bytes of the
          // activity class name, the version is not 0.0, title and description are non-empty and
          // the icon is a drawable; the pressed icon and camera type are optional.
          long id = insertShootingModePackageToDB(activityInfo.applicationInfo.packageName);
          if (id >= 0) {
            ContentValues values = new ContentValues();
            // The package row id links this mode to its package; a package row is inserted for
            // each accepted activity.
            values.put(ShootingModesColumns.PACKAGE_ID, id);
            values.put(ShootingModesColumns.ACTIVITY_NAME, activityInfo.name);
            values.put(ShootingModesColumns.MAJOR_VERSION, major);
            values.put(ShootingModesColumns.MINOR_VERSION, minor);
            values.put(ShootingModesColumns.ICON_RES_ID, iconId);
            values.put(ShootingModesColumns.PRESSED_ICON_RES_ID, pressedIconId);
            values.put(ShootingModesColumns.LIBRARY_PATH, libraryPath);
            if (null == cameraType) {
              cameraType = "both";
            }
            values.put(ShootingModesColumns.CAMERA_TYPE, cameraType);
            values.put(ShootingModesColumns.DOWNLOADED, 1);
            // Title, description, their resource ids and the current locale go in the same insert
            // as the mode columns. The stored resource ids let the locale changer reload the
            // strings later.
            values.put(SMTitlesColumns.TITLE, title);
            values.put(SMTitlesColumns.DESCRIPTION, description);
            values.put(SMTitlesColumns.TITLE_RES_ID, titleId);
            values.put(SMTitlesColumns.DESCRIPTION_RES_ID, descId);
            values.put(SMTitlesColumns.LOCALE, locale);
            Uri uri = cr.insert(ShootingModesService.URI_SHOOTING_MODES, values);
            if (null != uri) {
              // Only an insert that returns a URI counts toward the result.
              ++installed;
            }
          } // id >= 0
        } else {
          Log.secD(TAG, "Activity " + activityInfo.name +
                           " provides invalid signature/title/description/iconId!");
          // Each missing field gets its own debug line; a failed signature or a version that
          // parses to 0.0 adds no line of its own.
          if (version == null || version.length() == 0)
            Log.secD(TAG, "version error");
          if (title == null || "".equals(title))
            Log.secD(TAG, "title error");
          if (description == null || "".equals(description))
            Log.secD(TAG, "desc error");
          if (iconId == 0)
            Log.secD(TAG, "icon error");
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Each catch ends only the current activity; the loop continues with the next one.
        Log.secW(TAG, "Failed to obtain External Shooting Mode resources ", e);
      } catch (UnsupportedEncodingException e) {
        Log.secW(TAG, "Failed to analyse signature ", e);
      } catch (NoSuchAlgorithmException e) {
        Log.secW(TAG, "Failed to analyse signature ", e);
      } catch (InvalidKeyException e) {
        Log.secW(TAG, "Failed to analyse signature ", e);
      } catch (SignatureException e) {
        Log.secW(TAG, "Failed to analyse signature ", e);
      } catch (IllegalArgumentException e) {
        // Covers malformed Base64 in the signature and the NumberFormatException from version
        // parsing.
        Log.secW(TAG, "Failed to analyse signature ", e);
      }
    }
    // True when at least one mode row was inserted.
    return installed > 0;
  }

  /**
   * Builds the RSA public key from the modulus and exponent constants through the platform
   * KeyFactory; on failure it logs and returns null.
   */
  private static PublicKey loadPublicKey() {
    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(SHOOTING_MODE_PUBLIC_KEY_MODULUS,
        SHOOTING_MODE_PUBLIC_KEY_EXPONENT);
    KeyFactory fact;
    PublicKey pubKey = null;
    try {
      fact = KeyFactory.getInstance("RSA");
      pubKey = fact.generatePublic(keySpec);
    } catch (NoSuchAlgorithmException e) {
      Log.secE(TAG, "Failed to obtain public key");
    } catch (InvalidKeySpecException e) {
      Log.secE(TAG, "Failed to obtain public key");
    }
    return pubKey;
  }

  /**
   * Checks an SHA512withRSA signature over the given bytes. A signature that does not match
   * returns false, while an unusable key or a malformed signature throws, and the caller logs and
   * skips the activity.
   */
  private boolean verifyShootingModeSignatureData(final byte[] data, final byte[] sigBytes,
      final PublicKey publicKey) throws NoSuchAlgorithmException, InvalidKeyException,
      SignatureException {
    Signature signature;
    signature = Signature.getInstance("SHA512withRSA");
    signature.initVerify(publicKey);
    signature.update(data);
    return signature.verify(sigBytes);
  }
}
