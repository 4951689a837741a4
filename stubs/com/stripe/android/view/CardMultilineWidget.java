package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for Stripe's CardMultilineWidget: CardInputWidget's fields one under another. */
public class CardMultilineWidget extends CardInputWidget {
    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
