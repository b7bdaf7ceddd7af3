/*
 * Groups the permission name strings for reading and writing shooting modes and for receiving
 * updates, so code can use these constants instead of repeating the literals.
 */
package com.samsung.android.provider.shootingmodeprovider;

public final class Manifest {
   public static final class permission {
      public static final String READ_SHOOTINGMODE = "com.samsung.android.provider.shootingmodeprovider.permission.READ_SHOOTINGMODE";
      public static final String RECEIVE_UPDATE = "com.samsung.android.provider.shootingmodeprovider.permission.RECEIVE_UPDATE";
      public static final String WRITE_SHOOTINGMODE = "com.samsung.android.provider.shootingmodeprovider.permission.WRITE_SHOOTINGMODE";
   }
}
