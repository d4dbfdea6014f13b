/*
 * Binds coupon responses into list rows that show each coupon's amount and body, and opens a
 * CouponDialog when the row or its show-coupon button is tapped. getView stores the coupon as each
 * clickable view's plain tag, so the one shared onClick can read it back. onClick dims and blurs
 * the host Activity window while the dialog is up. It remembers the earlier dim amount so the
 * dialog's onClose callback can put it back, and links chosen in the dialog open as view intents.
 */
package com.ixreto.bo_nauf.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.ui.fragment.dialog.CouponDialog;

import java.util.ArrayList;

public class CouponsAdapter extends ArrayAdapter<GetCouponResponse> implements View.OnClickListener{

    int layoutResourceId;
    Context context;
    FragmentManager mFragmentManager;
    Activity mActivity;
    ArrayList<GetCouponResponse> data = new ArrayList<>();

    /**
     * textViewResourceId is the whole row layout that getView inflates, not a text view id. The
     * context must be an Activity, because getView casts it to get a layout inflater. Rows are
     * read from the objects list kept as data.
     */
    public CouponsAdapter(Context context, int textViewResourceId, FragmentManager fragmentManager, ArrayList<GetCouponResponse> objects, Activity activity) {
        super(context, textViewResourceId, objects);
        this.layoutResourceId = textViewResourceId;
        this.context = context;
        mFragmentManager = fragmentManager;
        this.data = objects;
        mActivity = activity;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        CouponHolder holder;

        if(row == null)
        {
            // A context that is not an Activity makes this cast throw ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CouponHolder();

            holder.amount = row.findViewById(R.id.tv_amount);
            holder.data = row.findViewById(R.id.tv_data);
            holder.showCoupon = row.findViewById(R.id.show_coupon_btn);

            // The plain tag carries the coupon for clicks, so the holder is kept under a keyed tag
            row.setTag(R.id.show_coupon_btn, holder);
        }
        else
        {
            holder = (CouponHolder)row.getTag(R.id.show_coupon_btn);
        }

        // Text and tags are set on every call, recycled rows included, so a reused row never keeps
        // the previous coupon.
        GetCouponResponse coupon = data.get(position);
        holder.amount.setText(coupon.getAmount());
        holder.showCoupon.setTag(coupon);
        holder.showCoupon.setOnClickListener(this);
        holder.data.setText(coupon.getBody());
        row.setTag(coupon);
        row.setOnClickListener(this);

        return row;
    }

    static class CouponHolder
    {
        TextView amount;
        TextView data;
        Button showCoupon;
    }

    @Override
    public void onClick(View view) {
        // The row and its button carry the same coupon as their plain tag, so a tap on either one
        // gives the same coupon here.
        GetCouponResponse coupon = (GetCouponResponse) view.getTag();
        CouponDialog couponDialog = CouponDialog.newInstance(coupon);
        // This is read before the dim is raised to 0.5 below, so onClose puts back the value the
        // window had before the dialog opened.
        final float oldDim = mActivity.getWindow().getAttributes().dimAmount;
        couponDialog.setOnCouponDialogListener(new CouponDialog.OnCouponDialogListener() {
            @Override
            public void onCouponLinkClicked(String link) {
                context.startActivity(getWebIntent(link));
            }

            @Override
            public void onClose() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.dimAmount = oldDim;
                mActivity.getWindow().setAttributes(lp);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            }
        });
        couponDialog.show(mFragmentManager, "");

        // This changes the host Activity's window, not the dialog's; onClose resets it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.dimAmount=0.5f;
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Parses the link into a URI and wraps it in an ACTION_VIEW intent, which the coupon dialog's
     * link callback starts from context.
     */
    private Intent getWebIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(path));
        return intent;
    }
}
