package com.stripe.android;

/** Stand-in for Stripe's PaymentConfiguration: the publishable key, empty until init. */
public class PaymentConfiguration {
    private static final PaymentConfiguration INSTANCE = new PaymentConfiguration();
    private String publishableKey = "";

    /**
     * Before init this gives an empty key; Stripe's getInstance throws instead.
     */
    public static PaymentConfiguration getInstance() {
        return INSTANCE;
    }

    public static void init(String publishableKey) {
        INSTANCE.publishableKey = publishableKey;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
