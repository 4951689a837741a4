/*
 * Bottom sheet summarizing an order before payment: the price, the service text and the card's
 * brand and last four digits. Views are bound in onCreate, so setCardInfo and setPriceAndBody work
 * only once the dialog has been shown. The pay button calls OrderInfoCallback and then closes the
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class OrderInfoDialog extends Dialog implements View.OnClickListener {

    public Context context;

    public CommonNavBar navBar;
    public TextView priceText;
    public TextView serviceText;

    public TextView brandText;
    public TextView last4Text;

    public OrderInfoCallback callback;

    public interface OrderInfoCallback{
        void onPayClick();
    }

    public OrderInfoDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_orderinfo);
        initViews();
    }

    public final void initViews() {
        navBar = findViewById(R.id.order_info_NavBar);
        navBar.setWhiteIcon(0,0,context.getString(R.string.order_pay_details));

        priceText = findViewById(R.id.order_info_price);
        serviceText = findViewById(R.id.order_info_service);
        last4Text = findViewById(R.id.order_info_last4);
        brandText = findViewById(R.id.order_info_brank);
        findViewById(R.id.order_info_pay).setOnClickListener(this);

        // The dialog is anchored to the bottom at full width, and a touch outside cancels it.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setCardInfo(Map<String, Object> card){
        brandText.setText(MapUtils.getString(card, "brand"));
        // The digits are wrapped as a masked card suffix: last4 "1234" is shown as "(....1234)".
        last4Text.setText("(...."+MapUtils.getString(card, "last4")+")");
    }

    public void setCallback(OrderInfoCallback callback) {
        this.callback = callback;
    }

    public void setPriceAndBody(String price, ApiResponse response){
        // An empty price leaves the previous text; "12.50" is shown as "$12.50".
        if (!TextUtils.isEmpty(price)) {
            priceText.setText("$"+price);
        }
        if (null != response) {
            // The service text comes from the "body" entry of the response's result map.
            Map<String, Object> data = response.getResultMap();
            serviceText.setText(MapUtils.getString(data, "body"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_info_pay) {
            // Tapping pay without a callback still closes the dialog.
            if (null != callback) {
                callback.onPayClick();
            }
            dismiss();
        }
    }
}
