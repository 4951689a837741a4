package app.device.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The resend countdown on an SMS-code button: disabled and showing the seconds left while it
 * runs, enabled again with its first text when it ends.
 */
public class SendCodeTimer extends CountDownTimer {

    public TextView view;
    public CharSequence text;

    public SendCodeTimer(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
