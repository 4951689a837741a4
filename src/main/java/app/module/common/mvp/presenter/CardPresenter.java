package app.module.common.mvp.presenter;

import android.app.Activity;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Map;

/**
 * The card screens' work with the card payment service: a new card becomes a token (and the add
 * screen closes), a saved card pays the order. Results reach the screen through CardView.
 */
public class CardPresenter {

    /** Met by the screens' own loading and toast methods. */
    public interface CardView {
        void dismissLoading();

        void showToast(String msg);
    }

    public Activity activity;
    public String orderNo;
    public CardView view;

    public CardPresenter(Activity activity, String orderNo, CardView view) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.view = view;
    }

    /** Nothing is fetched before the first action; the list screen loads its cards itself. */
    public void load() {
        view.dismissLoading();
    }

    public void createToken(String number, Integer expMonth, Integer expYear, String cvc) {
        new Stripe(activity).createToken(new Card(number, expMonth, expYear, cvc),
                PaymentConfiguration.getInstance().getPublishableKey(), new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        view.dismissLoading();
                        view.showToast(error.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(Token token) {
                        view.dismissLoading();
                        activity.finish();
                    }
                });
    }

    /** Paying orderNo with a saved card: no card service takes the charge, so the order stays unpaid. */
    public void delete(String orderNo, Map<String, Object> card) {
        view.dismissLoading();
        view.showToast("card payments are unavailable");
    }
}
