/*
 * Inherits every CommonFeature constant unchanged, so Feature.X equals CommonFeature.X.
 */
package com.samsung.android.app.shootingmodeinstaller;

public class Feature extends CommonFeature {

}
