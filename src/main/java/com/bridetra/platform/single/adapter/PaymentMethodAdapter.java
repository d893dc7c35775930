/*
 * Shows a list of payment method keys as a column of buttons, with one inflated layout per key.
 * Three known keys each pick their own layout and button id, and any other key gets the generic
 * other-payment button. The adapter handles every button click itself and forwards it to the pay
 * center screen held in DKPayCenterActivity.current, so that screen must be set while this list is
 * shown.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;

public class PaymentMethodAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    /**
     * The caller's list, kept by reference. getCount and getView read it directly, so a change to
     * it shows only once the adapter is told to refresh.
     */
    ArrayList<String> paymentMethods;

    public PaymentMethodAdapter(Context context, ArrayList<String> paymentMethods) {
        this.context = context;
        this.paymentMethods = paymentMethods;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public Object getItem(int index) {
        return paymentMethods.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell the entries apart.
        return 0;
    }

    @Override
    public View getView(int index, View arg1, ViewGroup parent) {
        // The recycled view argument is ignored, so each call builds a fresh row in the layout
        // that matches its key.
        String method = paymentMethods.get(index);
        View convertView = null;
        // The keys "cm", "cu" and "ct" each select their own layout and button id. Any other
        // string, including an unknown one, falls through to the last branch.
        if (method.equals("cm")) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "btn_chinamobile_payment_sms"),
                    null);
            Button paymentBtn = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btnPaymentByYidong"));
            if (paymentBtn != null) {
                paymentBtn.setOnClickListener(this);
            }
        } else if (method.equals("cu")) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "btn_chinaunicom_payment_sms"),
                    null);
            Button paymentBtn = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btnPaymentByLiantong"));
            if (paymentBtn != null) {
                paymentBtn.setOnClickListener(this);
            }
        } else if (method.equals("ct")) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "btn_chinatelcom_payment_sms"),
                    null);
            Button paymentBtn = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btnPaymentByDianxin"));
            if (paymentBtn != null) {
                paymentBtn.setOnClickListener(this);
            }
        } else {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "btn_other_payment_sms"), null);

            Button otherPaymentBtn = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btnOtherPayment"));
            if (otherPaymentBtn != null) {
                otherPaymentBtn.setOnClickListener(this);
            }

        }

        // alternate rows: even ones align right, odd ones align left
        LinearLayout btnContainer = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "btnContainer"));
        if (index % 2 == 0) {
            if (btnContainer != null) {
                btnContainer.setGravity(Gravity.RIGHT);
            }
        } else {
            if (btnContainer != null) {
                btnContainer.setGravity(Gravity.LEFT);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Resolves the other-payment id by name at click time. A click on any of the three
        // key-specific buttons goes to doSMSPaymentAction with the clicked view passed along.
        if (v.getId() == ResourceUtil.getViewId(context, "btnOtherPayment")) {
            DKPayCenterActivity.current.showOtherPaymentLayout(v);
        } else {
            DKPayCenterActivity.current.doSMSPaymentAction(v);
        }
    }

}
