/*
 * Small working replacement for com.cottacush:CurrencyEditText, which is not served to this build.
 * It keeps only what the app uses: inflation from a layout and getNumericValue, which reads the
 * typed amount as a number whatever currency sign or digit grouping the text carries.
 */
package com.cottacush.android.currencyedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** An amount field; getNumericValue gives the amount typed in it. */
public class CurrencyEditText extends AppCompatEditText {

    /**
     * The library's field formats the amount with a currency symbol and digit grouping as the user
     * types. This stub leaves the typed text exactly as entered.
     */
    public CurrencyEditText(Context context) {
        super(context);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The typed amount, for example 1234.5 for "₹1,234.50" in an English locale. Only digits and
     * the locale's decimal separator count; an empty field, or one with no digit, gives 0.
     */
    public double getNumericValue() {
        CharSequence text = getText();
        if (text == null) {
            return 0;
        }
        char decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        StringBuilder number = new StringBuilder();
        boolean seenSeparator = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                number.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if (c == decimalSeparator && !seenSeparator) {
                number.append('.');
                seenSeparator = true;
            }
        }
        if (number.length() == 0 || number.toString().equals(".")) {
            return 0;
        }
        return Double.parseDouble(number.toString());
    }
}
