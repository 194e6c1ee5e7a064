/*
 * Formats numbers and currency for display and pads strings to a given width.
 */
package br.com.dr.assistenciatecnica.framework.utils;

import java.text.NumberFormat;

public class StringUtils {

    /**
     * Uses the device's default locale, unlike formatNumber and formatCurrency, which use pt-BR
     * from Config.
     */
    public static String formataValor(double valor) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        return formatter.format(valor);
    }

    /**
     * Double.parseDouble needs a dot as decimal separator: "1234.5" formats as 1.234,5, while
     * "1234,5" throws NumberFormatException.
     */
    public static String formatNumber(String value){
        return formatNumber(Double.parseDouble(value));
    }

    public static String formatNumber(Double value){
        return NumberFormat.getNumberInstance(Config.getLocale()).format(value);
    }

    /**
     * Prefixes R$ without forcing two decimals: 1234.5 becomes R$ 1.234,5 and 10.0 becomes R$ 10.
     */
    public static String formatCurrency(Double value){
        return "R$ " + formatNumber(value);
    }

    public static String formatCurrency(String value){
        return "R$ " + formatNumber(value);
    }

    /**
     * Prepends character until the total reaches length, so lpad("7", 3, "0") gives "007"; an
     * input already that long is returned unchanged.
     */
    public static String lpad(String string, int length, String character){
        StringBuilder padded = new StringBuilder();
        while (padded.length() + string.length() < length)
            padded.append(character);
        return padded.toString().concat(string);
    }

    public static String rpad(String string, int length, String character){
        StringBuilder padded = new StringBuilder(string);

        while (padded.length() < length)
            padded.append(character);

        return padded.toString();
    }

}
