/*
 * Stand-in for the CurrencyEditText library, which no registry serves: an EditText that shows its digits
 * as money of its locale and currency and gives the amount in cents through getRawValue(), for typed text
 * and for text set in code alike.
 */
package com.torvotia.currencyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyEditText extends EditText {

    private Locale locale = Locale.getDefault();
    private Currency currency;
    private long rawValue;
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The keyboard only: a digits key listener would filter the formatted text out.
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                rawValue = digits.isEmpty() ? 0 : Long.parseLong(digits);
                formatting = true;
                s.replace(0, s.length(), digits.isEmpty() ? "" : format());
                formatting = false;
            }
        });
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        setText(getText().toString());
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
        setText(getText().toString());
    }

    public long getRawValue() {
        return rawValue;
    }

    private String format() {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (currency != null) {
            format.setCurrency(currency);
        }
        return format.format(BigDecimal.valueOf(rawValue, 2));
    }
}
