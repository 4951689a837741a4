package com.stripe.android.model;

/** Stand-in for Stripe's Card: the card data a card widget collected. */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? number : number.substring(number.length() - 4);
    }
}
