package com.qualara.pivottable.resources;

import com.qualara.uitools.res.UIToolResUtil;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * This class provides a central location for all methods that obtain resources.
 */

public class PTResUtil {

    // Various suffixes appended to resource keys to access attribute values.
    static final String LABEL_SUFFIX = "_LABEL";
    static final String KEY_SUFFIX = "_KEY";
    static final String SHORTCUT_SUFFIX = "_SHORTCUT";
    static final String TOOLTIP_SUFFIX = "_TOOLTIP";
    static final String IMAGE_SUFFIX = "_IMAGE";
    static final String LARGE_IMAGE_SUFFIX = "_LARGEIMAGE";
    static final String MENU_SUFFIX = "_MENU";
    static final String SPEECH_SUFFIX = "_SPEECH";

    /** Default pivot table UI labels resource bundle for text resources */
    private static ResourceBundle sUiLabels;

    private static Locale sSpssLocale;

    static {
        setLocale(getLocale());
        sSpssLocale = UIToolResUtil.getSPSSLocale();
    }

    /**
     * Sets the locale for the resource bundle instance so that resource values can be fetched.
     *
     * @param aLocale Locale to retrieve resource bundle for.
     */
    public static void setLocale(Locale aLocale) {
        sUiLabels = getBundle(PTResBundle.getDefaultResourceBundleName(), aLocale);
    }

    /**
     * Returns resource bundle for specified baseName and Locale.
     *
     * @param baseName base of resource bundle name we want.
     * @param locale   Locale to retrieve resource bundle for.
     * @return resource bundle for specified baseName and Locale.
     */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        String bundleName = baseName;
        if ((baseName == null) || (baseName.equals(""))) {
            return null;
        }
        ResourceBundle bundle = null;
        Locale useLocale = locale;
        if (locale == null) {
            useLocale = Locale.getDefault();
        }

        try {
            bundle = ResourceBundle.getBundle(bundleName, useLocale);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Default locale.
     *
     * @return default locale.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * SPSS locale.
     *
     * @return spss locale.
     */
    public static Locale getSpssLocale() {
        return sSpssLocale;
    }

    /**
     * Get an Object from a resource bundle.
     *
     * @param key The key for the particular resource
     * @return The requested resource
     */
    public static Object getObject(String key) {
        Object result;
        try {
            result = sUiLabels.getObject(key);
        }
        catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Get a String from a resource bundle.
     *
     * @param key The key for the particular resource
     * @return The requested resource
     */
    public static String getString(String key) {
        String result;
        try {
            result = sUiLabels.getString(key);
        }
        catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Get a short cut key value from a resource bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static KeyStroke getShortcut(String rbCommand) {
        return (KeyStroke) getObject(rbCommand + SHORTCUT_SUFFIX);
    }

    /**
     * Get tooltip from resourced bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static String getTooltip(String rbCommand) {
        return getString(rbCommand + TOOLTIP_SUFFIX);
    }

    /**
     * Get action label from resourced bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static String getActionLabel(String rbCommand) {
        return getString(rbCommand + LABEL_SUFFIX);
    }

    /**
     * Get image url from resource bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static URL getImageURL(String rbCommand) {
        return getSystemURL(rbCommand + IMAGE_SUFFIX);
    }

    /**
     * Get large image URL from resource bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static URL getLargeImageURL(String rbCommand) {
        return getSystemURL(rbCommand + LARGE_IMAGE_SUFFIX);
    }

    /**
     * Get menu value from resource bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static String getMenu(String rbCommand) {
        return getString(rbCommand + MENU_SUFFIX);
    }

    /**
     * Get access key value from resource bundle.
     *
     * @param rbCommand The key for the particular resource
     * @return The requested resource
     */
    public static Integer getAccessKey(String rbCommand) {
        return (Integer) getObject(rbCommand + KEY_SUFFIX);
    }

    /**
     * Returns an URL to an image <code>fileName</code> in the image directory.
     * Returns null if fileName is null. or if the file doesnt exists
     *
     * @param fileName File name relative to root of image directory
     * @return URL to the requested resource
     */
    public static URL getImageResource(String fileName) {
        if (fileName != null) {
            ClassLoader classLoader = PTResUtil.class.getClassLoader();
            return classLoader.getResource(PTResBundle
                    .getImageResourceFullPath()
                    + fileName);
        }
        return null;
    }

    /**
     * Convenience method to return a particular default UI resource bundle.
     *
     * @return the object containing the resource definitions for the defaults UI.
     */
    public static ResourceBundle getDefaultResourceBundle() {
        return sUiLabels;
    }

    /**
     * Gets the System URL for a UI resource.
     *
     * @param resourceID UI key for the resource url
     * @return URL to the requested resource
     */
    private static URL getSystemURL(String resourceID) {
        URL systemURL = null;
        String fileName = getString(resourceID);

        if (fileName != null) {
            ClassLoader classLoader = PTResUtil.class.getClassLoader();
            systemURL = classLoader.getResource(fileName);
        }
        return systemURL;
    }

}
