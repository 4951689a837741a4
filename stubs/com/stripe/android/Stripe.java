package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;

/** Stand-in for Stripe's Stripe client (billing; not used here): no token is ever made, so nothing is paid. */
public class Stripe {
    public Stripe(Context context) {
    }

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        callback.onError(new Exception("card payments are unavailable"));
    }
}
