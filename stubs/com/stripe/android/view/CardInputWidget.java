package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

/**
 * Stand-in for Stripe's CardInputWidget: number, expiry month and year, and CVC fields in a row.
 * getCard gives null while the input is incomplete or invalid (Luhn check, month 1-12).
 */
public class CardInputWidget extends LinearLayout {
    final EditText number;
    final EditText month;
    final EditText year;
    final EditText cvc;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        number = field(context, "Card number");
        month = field(context, "MM");
        year = field(context, "YY");
        cvc = field(context, "CVC");
    }

    private EditText field(Context context, String hint) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(e, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return e;
    }

    public Card getCard() {
        String n = number.getText().toString().replaceAll("[ -]", "");
        String c = cvc.getText().toString().trim();
        int m;
        int y;
        try {
            m = Integer.parseInt(month.getText().toString().trim());
            y = Integer.parseInt(year.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (y < 100) {
            y += 2000;
        }
        // Unlike Stripe's widget, an expiry date in the past passes here, and the CVC may have 3
        // or 4 digits whatever the card brand.
        if (!n.matches("\\d{12,19}") || !luhn(n) || m < 1 || m > 12 || !c.matches("\\d{3,4}")) {
            return null;
        }
        return new Card(n, m, y, c);
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
