package com.ixdalio.meteocommon.views;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;

/**
 * "Remove ads" offer: a one-time purchase or a yearly subscription, with the store price when
 * billing knows it. A choice starts the billing flow through the activity, whose onPurchase
 * removes the ads.
 */
public class PurchaseDialog extends Dialog {

	private BaseActivity activity;

	public PurchaseDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		setTitle(R.string.option_remove_ads);
		setContentView(R.layout.purchase_dialog);
		setButton(R.id.purchase_inapp, R.string.purchase_inapp, Config.SKU_INAPP_YEARLY_FREE_AD);
		setButton(R.id.purchase_subscription, R.string.purchase_subscription, Config.SKU_SUB_YEARLY_FREE_AD);
	}

	private void setButton(int id, int textRes, final String sku) {
		Button button = (Button) findViewById(id);
		String price = activity.getPrice(sku);
		button.setText(price == null ? activity.getString(textRes) : activity.getString(textRes) + " (" + price + ")");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.launchPurchaseFlow(sku);
			}
		});
	}
}
