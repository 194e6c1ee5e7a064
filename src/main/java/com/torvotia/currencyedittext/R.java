package com.torvotia.currencyedittext;

public final class R {
    public static final class attr {
        /**
         * Specify true or false to allow user to type negative number or not.
         *
         * <p>Must be a boolean value, either "true" or "false".
         */
        public static final int allow_negative_values=0x7f010003;
        /**
         * Specify true or false to display default hint(0.00) or not.
         *
         * <p>Must be a boolean value, either "true" or "false".
         */
        public static final int enable_default_hint=0x7f010002;
    }
    public static final class string {
        public static final int app_name=0x7f040020;
    }
    public static final class styleable {
        /**
       * <p>This symbol is the offset where the {@link com.torvotia.currencyedittext.R.attr#enable_default_hint}
       * attribute's value can be found in the {@link #CurrencyEditText} array.
       *
         * @attr name com.torvotia.currencyedittext:enable_default_hint
         */
        public static final int CurrencyEditText_enable_default_hint = 0;
        /**
       * <p>This symbol is the offset where the {@link com.torvotia.currencyedittext.R.attr#allow_negative_values}
       * attribute's value can be found in the {@link #CurrencyEditText} array.
       *
         * @attr name com.torvotia.currencyedittext:allow_negative_values
         */
        public static final int CurrencyEditText_allow_negative_values = 1;
        /**
         * <p>Attributes that can be used with a CurrencyEditText.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CurrencyEditText_allow_negative_values com.torvotia.currencyedittext:allow_negative_values}</code></td><td></td></tr>
         * <tr><td><code>{@link #CurrencyEditText_enable_default_hint com.torvotia.currencyedittext:enable_default_hint}</code></td><td></td></tr>
         * </table>
         * @see #CurrencyEditText_allow_negative_values
         * @see #CurrencyEditText_enable_default_hint
         */
        public static final int[] CurrencyEditText = {
            0x7f010002, 0x7f010003
        };
    };
}
