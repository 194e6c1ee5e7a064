/*
 * Holds app-wide settings: a fastsaga folder on external storage as base file path, and the pt-BR
 * locale used for number formatting.
 */
package br.com.dr.assistenciatecnica.framework.utils;

import android.os.Environment;

import java.util.Locale;

public class Config {

    public static final String TAG = "Config";

    public static String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fastsaga";

    public static Locale getLocale(){
        return new Locale("pt", "BR");
    }
}
