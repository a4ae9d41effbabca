package com.application.gameoftrades.Utility;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Unsigned decimal input that allows at most digits characters after the point.
 */
public class OhlcValueFilter extends DigitsKeyListener {
    private int digits = 2;

    public OhlcValueFilter(){
        super(false, true);
    }

    public void setDigits(int d)
    {
        digits = d;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend)
    {
        // The parent filter first removes signs and non-digit characters; only its result is
        // checked for the fraction limit.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null)
        {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0)
        {
            return source;
        }

        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++)
        {
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right
                return (dlen-(i+1)-(dend-dstart)+len <= digits) ?
                        new SpannableStringBuilder(source, start, end) :
                        "";
            }
        }

        for (int i = start; i < end; ++i)
        {
            if (source.charAt(i) == '.') {
                // being here means, dot has been inserted
                // check if the amount of digits is right
                if ((dlen-dend) + (end-(i+1)) > digits)
                    return "";
                else
                    break;
            }
        }

        // if the dot is after the inserted part,
        // nothing can break
        return new SpannableStringBuilder(source, start, end);
    }
}
