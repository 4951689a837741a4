package com.stripe.android;

import com.stripe.android.model.Token;

/** Stand-in for Stripe's TokenCallback. */
public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
