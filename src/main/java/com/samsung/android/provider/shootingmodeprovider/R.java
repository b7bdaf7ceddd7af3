package com.samsung.android.provider.shootingmodeprovider;

public final class R {
   public static final class attr {
   }

   public static final class drawable {
      public static final int ic_launcher = 2130837504;
   }

   public static final class string {
      public static final int app_name = 2130903040;
      public static final int permission_receive_update_shootingmode = 2130903041;
      public static final int permission_receive_update_shootingmode_desc = 2130903042;
   }

   public static final class style {
      public static final int AppBaseTheme = 2130968576;
      public static final int AppTheme = 2130968577;
   }
}
