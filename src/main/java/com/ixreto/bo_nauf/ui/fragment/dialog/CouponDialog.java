/*
 * Shows a coupon in a dialog with a blurred background, pinned to the top of the screen.
 * newInstance copies the code, link, body and amount from a GetCouponResponse into the fragment
 * arguments. onCreateView reads them back, inflates the layout, and initiate fills the views and
 * makes this fragment their click handler. onClick then closes the dialog, opens InfoActivity,
 * copies the code to the clipboard, or builds a link from the coupon link and the current user
 * details and hands it to the listener set through setOnCouponDialogListener.
 */
package com.ixreto.bo_nauf.ui.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.ui.InfoActivity;
import com.ixreto.bo_nauf.utils.UserManagment;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class CouponDialog extends SupportBlurDialogFragment implements View.OnClickListener  {

    /**
     * Argument keys. newInstance writes each one and onCreateView reads it back, so both must use
     * the same constant.
     */
    private static final String ARGS_COUPON_CODE = "com.flyingcarpet.coupondialog.code"  ;
    private static final String ARGS_COUPON_LINK = "com.flyingcarpet.coupondialog.link"  ;
    private static final String ARGS_COUPON_BODY = "com.flyingcarpet.coupondialog.body"  ;
    private static final String ARGS_COUPON_AMNT = "com.flyingcarpet.coupondialog.amount"  ;
    private OnCouponDialogListener onCouponDialogListener;
    private ImageView closeBtn;
    private TextView couponLink ;
    private TextView couponlinkbtn ;
    private TextView couponBody ;
    private TextView couponCode ;
    private TextView copyCode ;
    private ImageView infoBtn ;
    /**
     * Filled from the arguments in onCreateView, before initiate puts them into the views.
     */
    private String body,code,link ,amnt ;

    /**
     * Use this instead of the constructor. The values live in the argument bundle, which the
     * fragment framework keeps when it recreates the fragment; plain fields are not kept.
     */
    public static CouponDialog newInstance(GetCouponResponse getCouponResponse ) {
        Bundle args = new Bundle();
        args.putString(ARGS_COUPON_CODE, getCouponResponse.getCode());
        args.putString(ARGS_COUPON_LINK, getCouponResponse.getLink());
        args.putString(ARGS_COUPON_BODY,getCouponResponse.getBody());
        args.putString(ARGS_COUPON_AMNT,getCouponResponse.getAmount());
        CouponDialog fragment = new CouponDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getString with a default returns "" both when a key is missing and when the response
        // held null, so link.contains in onClick never meets a null.
        link =  getArguments().getString(ARGS_COUPON_LINK , "" ) ;
        code =  getArguments().getString(ARGS_COUPON_CODE , "" ) ;
        body =  getArguments().getString(ARGS_COUPON_BODY, "") ;
        amnt = getArguments().getString(ARGS_COUPON_AMNT , "") ;
        View view = inflater.inflate(R.layout.fragment_dialog_coupon, null);
        initiate(view);
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does later in its lifecycle, so calling it here keeps that order.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own shapes show over the blur.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Pin the dialog to the top of the screen
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        return view;

    }

    private void initiate(View view) {
        closeBtn = view.findViewById(R.id.coupon_close_iv);
        couponLink = view.findViewById(R.id.package_info_link);
        couponBody = view.findViewById(R.id.coupon_body_tv);
        couponCode = view.findViewById(R.id.coupon_code_tv);
        copyCode = view.findViewById(R.id.tv_copy_code);
        infoBtn = view.findViewById(R.id.info_btn);
        couponlinkbtn = view.findViewById(R.id.coupon_link_btn);

        couponBody.setText(body);
        couponCode.setText(code);
        // The amount goes on the coupon_link_btn view, while the link click handler is registered
        // on package_info_link.
        couponlinkbtn.setText(amnt);
        infoBtn.setOnClickListener(this);
        copyCode.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        couponLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The dialog is dismissed first and the listener told afterwards; the listener is
            // optional.
            case R.id.coupon_close_iv:
                dismiss();
                if (onCouponDialogListener != null) {
                    onCouponDialogListener.onClose();
                }
                break;
            case R.id.info_btn:
                 startActivity(new Intent(getActivity(), InfoActivity.class));

                break;
            case R.id.package_info_link:
                if (onCouponDialogListener != null) {
                    // Appends the user details with every "/" replaced: by "&" when the link
                    // already has a query, otherwise by "/?" to start one. For example, details
                    // "/x" turn link "L?q" into "L?q&x" and link "L" into "L/?x". Nothing happens
                    // when no listener is set.
                    if(link.contains("?"))
                        onCouponDialogListener.onCouponLinkClicked(link + UserManagment.getInstance().getUserDetails().replace("/","&") );
                    else
                        onCouponDialogListener.onCouponLinkClicked(link + UserManagment.getInstance().getUserDetails().replace("/","/?")  );

                    Log.e("",  "LOG LINK" + link);
                }
                break;
            case R.id.tv_copy_code:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies the text the view shows, which initiate set to the code from the
                // arguments.
                clipboard.setText( couponCode.getText());
                Toast.makeText(getActivity(), getActivity().getString(R.string.copy_done), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    public OnCouponDialogListener getOnCouponDialogListener() {
        return onCouponDialogListener;
    }
    public void setOnCouponDialogListener(OnCouponDialogListener onCouponDialogListener) {
        this.onCouponDialogListener = onCouponDialogListener;
    }
    public interface OnCouponDialogListener {
        void onCouponLinkClicked(String couponLink);
        void onClose();
    }
}
