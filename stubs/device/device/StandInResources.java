/*
 * Stand-in for another app's resources on the device (the camera app, a plug-in), which
 * Robolectric doesn't have: it answers getIdentifier, getResourceName and getString for the names
 * it holds, with texts in English and German that follow the device's current language, and
 * reports the device's configuration.
 */
package device;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StandInResources extends Resources {
    private static final int DRAWABLE_BASE = 0x7f020000;
    private static final int STRING_BASE = 0x7f030000;

    private final Resources mDevice;
    private final String mPackageName;
    private final List<String> mStringNames;
    private final List<String[]> mTexts;
    private final List<String> mDrawableNames;

    /**
     * @param strings each string's name with its English and German text
     */
    public StandInResources(Resources device, String packageName, Map<String, String[]> strings,
            List<String> drawableNames) {
        super(device.getAssets(), device.getDisplayMetrics(), device.getConfiguration());
        mDevice = device;
        mPackageName = packageName;
        mStringNames = new ArrayList<>(strings.keySet());
        mTexts = new ArrayList<>(strings.values());
        mDrawableNames = drawableNames;
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        List<String> names = "string".equals(defType) ? mStringNames
                : "drawable".equals(defType) ? mDrawableNames : List.of();
        int index = mPackageName.equals(defPackage) ? names.indexOf(name) : -1;
        return index < 0 ? 0 : ("string".equals(defType) ? STRING_BASE : DRAWABLE_BASE) + index;
    }

    @Override
    public String getResourceName(int id) {
        if (id >= STRING_BASE && id - STRING_BASE < mStringNames.size()) {
            return mPackageName + ":string/" + mStringNames.get(id - STRING_BASE);
        }
        if (id >= DRAWABLE_BASE && id - DRAWABLE_BASE < mDrawableNames.size()) {
            return mPackageName + ":drawable/" + mDrawableNames.get(id - DRAWABLE_BASE);
        }
        throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id));
    }

    @Override
    public String getString(int id) {
        if (id < STRING_BASE || id - STRING_BASE >= mTexts.size()) {
            throw new NotFoundException("String resource ID #0x" + Integer.toHexString(id));
        }
        // Any language other than German gives the English text here, where Android would pick the
        // best matching localized resource.
        boolean german = "de".equals(getConfiguration().getLocales().get(0).getLanguage());
        return mTexts.get(id - STRING_BASE)[german ? 1 : 0];
    }

    @Override
    public Configuration getConfiguration() {
        return mDevice.getConfiguration();
    }
}
