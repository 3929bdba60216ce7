package com.ibm.hsc.common.bundles;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads texts from the bundles in this package. Callers name a bundle without its package.
 */
public class HSCResourceBundleUtil
{
    /** Returns the text for key, or the key itself when the bundle or key is missing. */
    public static String getMessage(String bundle, String key)
    {
        return getMessage(bundle, key, key);
    }

    /** Returns the text for key, or dflt when key is null or the bundle or key is missing. */
    public static String getMessage(String bundle, String key, String dflt)
    {
        if (key == null)
            return dflt;
        try
        {
            return ResourceBundle.getBundle("com.ibm.hsc.common.bundles." + bundle).getString(key);
        }
        catch (MissingResourceException e)
        {
            return dflt;
        }
    }

    /** Returns the text for key formatted with args by MessageFormat, or dflt when it is missing. */
    public static String getMessage(String bundle, String key, String dflt, String[] args)
    {
        String text = getMessage(bundle, key, null);
        return text == null ? dflt : MessageFormat.format(text, (Object[]) args);
    }
}
