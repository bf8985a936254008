/*
 * Inflates the sign-order layout as a full-screen focusable popup, shows the receiver's phone, and
 * forwards the close tap and a non-empty trimmed code to the caller's SignWindowCallBack; it keeps
 * no result of its own.
 */
package com.sollabex.hxr.ps.ui.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.utils.StringUtils;
import com.sollabex.hxr.ps.utils.ToastUtils;

/**
 * Asks for the code the receiver was given to sign the order. The typed code goes to
 * SignWindowCallBack.cofirmBtn; closing is left to the caller too.
 */
public class SignOrderPopupWindow extends PopupWindow {

    protected Context context;
    protected String orderId;
    protected View rootView;
    protected ImageView signOrderCloseImg;
    protected TextView signOrderPhoneText;
    protected EditText signOrderCodeEdit;
    protected Button signOrderConfirmBtn;

    /**
     * Both methods run on the UI thread from click listeners; the popup stays open after either,
     * so the implementation decides when to dismiss.
     */
    public interface SignWindowCallBack {
        void closeImageView();

        void cofirmBtn(String code);
    }

    public SignOrderPopupWindow(Context context, String orderId, String receiverPhone, final SignWindowCallBack signWindowCallBack) {
        super(context);
        this.context = context;
        this.orderId = orderId;
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_sign_order, null);
        signOrderCloseImg = (ImageView) rootView.findViewById(R.id.sign_order_close_img);
        signOrderPhoneText = (TextView) rootView.findViewById(R.id.sign_order_phone_text);
        signOrderCodeEdit = (EditText) rootView.findViewById(R.id.sign_order_code_edit);
        signOrderConfirmBtn = (Button) rootView.findViewById(R.id.sign_order_confirm_btn);
        // receiverPhone is appended as given, so null shows as the text null.
        signOrderPhoneText.setText("收件人电话：" + receiverPhone);
        signOrderCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signWindowCallBack.closeImageView();
            }
        });
        signOrderConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim means a code of only spaces counts as empty and gets the toast instead of a
                // callback; e.g. " 1234 " is sent as "1234".
                String code = signOrderCodeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入签收码");
                } else {
                    signWindowCallBack.cofirmBtn(code);
                }
            }
        });
        this.setContentView(rootView);
        // Both MATCH_PARENT, so the dimmed background covers the whole window behind the form.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the code field can take the keyboard.
        this.setFocusable(true);
        // ARGB with alpha 0xb0 (176 of 255) over black: a dark translucent backdrop.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
