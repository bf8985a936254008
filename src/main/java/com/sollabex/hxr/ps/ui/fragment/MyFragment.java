/*
 * Shows the signed-in user's profile header and today's order and income figures, and routes taps
 * to the message, profile, balance, feedback, help, settings and phone-call screens. onCreateView
 * builds the views, the loading dialog and a local broadcast receiver, onViewCreated wires the
 * click listeners, and onResume calls initData each time to refill everything from the SPUtils
 * store. When signed in, initData may start a photo request and always starts an account-figures
 * request, and the figures callback reaches the views only through myFragmentHandler. The state
 * these steps share is the SPUtils keys (isLoggedIn, token, userId, userPhoto and others) and the
 * last parsed figures response.
 */
package com.sollabex.hxr.ps.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridevel.xlog.XLog;
import com.sollabex.hxr.ps.PaiSongApplication;
import com.sollabex.hxr.ps.R;
import com.sollabex.hxr.ps.constants.BroadcastConstant;
import com.sollabex.hxr.ps.entity.AccountNumberCallBackBean;
import com.sollabex.hxr.ps.entity.GetImageCallBackBean;
import com.sollabex.hxr.ps.ui.activity.BalanceActivity;
import com.sollabex.hxr.ps.ui.activity.FeedBackActivity;
import com.sollabex.hxr.ps.ui.activity.HelpActivity;
import com.sollabex.hxr.ps.ui.activity.LogInActivity;
import com.sollabex.hxr.ps.ui.activity.MessageActivity;
import com.sollabex.hxr.ps.ui.activity.PersonInfomationActivity;
import com.sollabex.hxr.ps.ui.activity.SettingActivity;
import com.sollabex.hxr.ps.ui.customview.CircleImageView;
import com.sollabex.hxr.ps.ui.customview.CustomProgressDialog;
import com.sollabex.hxr.ps.utils.PermissionUtils;
import com.sollabex.hxr.ps.utils.SPUtils;
import com.sollabex.hxr.ps.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFragment extends Fragment {

    protected SPUtils spUtils;
    protected View rootView;
    protected CustomProgressDialog customProgressDialog;
    protected MyFragmentBroadcastReceiver myFragmentBroadcastReceiver;
    protected CircleImageView myFragmentHeadPhoto;
    protected TextView myFragmentNickName;
    protected TextView myFragmentPersonNumber;
    protected TextView myFragmentOrderNumberTodayTextView;
    protected TextView myfragmentFinishOrderNumberTextView;
    protected TextView myFragmentTotalOrderNumberTextView;
    protected TextView myFragmentIncomeTodayTextView;
    protected TextView myFragmentEstimateIncomeTextView;
    protected TextView myFragmentAccountBalanceTextView;
    protected RelativeLayout myFragmentAccountBalanceRl;
    protected RelativeLayout myFragmentCreditRatingRl;
    protected RelativeLayout myFragmentHelpRl;
    protected RelativeLayout myFragmentFeedbackRl;
    protected RelativeLayout myFragmentServiceRl;
    protected RelativeLayout myFragmentSettingsRl;
    protected ImageView myFragmentMessageImageView;
    /**
     * Set by the getAccountNumber response callback just before NETWORK_SUCCESS is sent, and read
     * later by initAccountNumberToView when the handler runs, so it always holds the most recent
     * parsed response, including one whose code was not "200".
     */
    protected AccountNumberCallBackBean accountNumberCallBackBean;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. The request
     * callbacks post here instead of touching views directly. NETWORK_SUCCESS fills the figures
     * from accountNumberCallBackBean, and NETWORK_FINAL resets them to zero. These two paths are
     * the only places that dismiss the loading dialog.
     */
    private Handler myFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BroadcastConstant.NETWORK_SUCCESS:
                    initAccountNumberToView();
                    break;
                case BroadcastConstant.NETWORK_FINAL:
                    initDefultNumberToView();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler, so the switch above is the only handling.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store read here holds the login flag, token, userId, names and cached photo URL used
        // throughout this class.
        spUtils = SPUtils.getInstance("applicationData");
        // With a null parent, the layout_* attributes on the root of fragment_my are not applied
        // during inflation; the fragment container lays the returned view out instead.
        rootView = inflater.inflate(R.layout.fragment_my, null);
        customProgressDialog = new CustomProgressDialog(getActivity(), "正在加载中", R.drawable.drawable_loadding);
        myFragmentBroadcastReceiver = new MyFragmentBroadcastReceiver();
        // The action is added to a filter held on the application object, so the receiver
        // registered next gets every action that shared filter carries; onReceive acts on
        // ORDER_REFRESH only.
        PaiSongApplication.intentFilter.addAction(BroadcastConstant.ORDER_REFRESH);
        PaiSongApplication.localBroadcastManager.registerReceiver(myFragmentBroadcastReceiver, PaiSongApplication.intentFilter);
        // initView must fill the view fields before onViewCreated runs initListener, which
        // attaches listeners to those same fields.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means coming back from login, profile, settings or balance
        // screens redraws the header and sends the figures request again.
        initData();
    }

    @Override
    public void onDestroyView() {
        // After this, refreshOrder broadcasts no longer reach this fragment until its view is made again.
        PaiSongApplication.localBroadcastManager.unregisterReceiver(myFragmentBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Each id must exist in fragment_my; a missing one leaves its field null, and the later
     * setText or setOnClickListener call on it would throw.
     */
    private void initView(View rootView) {
        myFragmentHeadPhoto = rootView.findViewById(R.id.my_fragment_head_photo);
        myFragmentNickName = rootView.findViewById(R.id.my_fragment_nick_name);
        myFragmentPersonNumber = rootView.findViewById(R.id.my_fragment_person_number);
        myFragmentOrderNumberTodayTextView = rootView.findViewById(R.id.my_fragment_order_number_today_text_view);
        myfragmentFinishOrderNumberTextView = rootView.findViewById(R.id.myfragment_finish_order_number_text_view);
        myFragmentTotalOrderNumberTextView = rootView.findViewById(R.id.my_fragment_total_order_number_text_view);
        myFragmentIncomeTodayTextView = rootView.findViewById(R.id.my_fragment_income_today_text_view);
        myFragmentEstimateIncomeTextView = rootView.findViewById(R.id.my_fragment_estimate_income_text_view);
        myFragmentAccountBalanceTextView = rootView.findViewById(R.id.my_fragment_account_balance_text_view);
        myFragmentAccountBalanceRl = rootView.findViewById(R.id.my_fragment_account_balance_rl);
        myFragmentCreditRatingRl = rootView.findViewById(R.id.my_fragment_credit_rating_rl);
        myFragmentHelpRl = rootView.findViewById(R.id.my_fragment_help_rl);
        myFragmentFeedbackRl = rootView.findViewById(R.id.my_fragment_feedback_rl);
        myFragmentServiceRl = rootView.findViewById(R.id.my_fragment_service_rl);
        myFragmentSettingsRl = rootView.findViewById(R.id.my_fragment_settings_rl);
        myFragmentMessageImageView = rootView.findViewById(R.id.my_fragment_message_image_view);
    }

    private void initListener() {
        myFragmentMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login flag is read at tap time, so a login completed in another screen takes
                // effect without rebuilding this view.
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    Intent toMessage = new Intent(getActivity(), MessageActivity.class);
                    startActivity(toMessage);
                } else {
                    Intent toLogIn = new Intent(getActivity(), LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        });
        myFragmentHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    Intent toPersonalInfomation = new Intent(getActivity(), PersonInfomationActivity.class);
                    startActivity(toPersonalInfomation);
                } else {
                    Intent toLogIn = new Intent(getActivity(), LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        });
        myFragmentAccountBalanceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spUtils.getBoolean("isLoggedIn", false)) {
                    Intent toBalance = new Intent(getActivity(), BalanceActivity.class);
                    // The balance is passed as the shown text, not a number: for example "0.00"
                    // before the figures arrive, or the formatted balance after NETWORK_SUCCESS.
                    toBalance.putExtra("accountBlance", myFragmentAccountBalanceTextView.getText().toString().trim());
                    startActivity(toBalance);
                } else {
                    Intent toLogIn = new Intent(getActivity(), LogInActivity.class);
                    startActivity(toLogIn);
                }
            }
        });
        myFragmentCreditRatingRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        myFragmentFeedbackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toFeedback = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(toFeedback);
            }
        });
        myFragmentHelpRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toHelp = new Intent(getActivity(), HelpActivity.class);
                startActivity(toHelp);
            }
        });
        myFragmentServiceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CALL_PHONE is granted, ACTION_CALL dials the number from the
                // customer_service string at once; otherwise the app's system settings page opens
                // so the permission can be granted, and no call is made on that tap.
                if (PermissionUtils.isGranted(Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent();
                    // 设置拨打电话的动作
                    intent.setAction(Intent.ACTION_CALL);
                    // 设置拨打电话的号码
                    Uri data = Uri.parse("tel:" + getString(R.string.customer_service));
                    intent.setData(data);
                    // 开启Activity
                    startActivity(intent);
                } else {
                    PermissionUtils.openAppSettings();
                }
            }
        });
        myFragmentSettingsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toSetting = new Intent(getActivity(), SettingActivity.class);
                startActivity(toSetting);
            }
        });
    }

    private void initData() {
        if (spUtils.getBoolean("isLoggedIn", false)) {
            // When isReview is "2" the header shows the stored phone number in place of the user
            // name.
            if (spUtils.getString("isReview").equals("2")) {
                myFragmentNickName.setText(spUtils.getString("userPhoneNumber"));
            } else {
                myFragmentNickName.setText(spUtils.getString("userName"));
            }
            myFragmentPersonNumber.setText("工号：" + spUtils.getString("userWorkNumber"));
            myFragmentPersonNumber.setVisibility(View.VISIBLE);
            // With no cached photo URL the server is asked; a found URL is written back to
            // userPhoto, so later resumes load it straight from that cache.
            if (StringUtils.isEmpty(spUtils.getString("userPhoto", ""))) {
                getUserPhoto();
            } else {
                Glide.with(this)
                        .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_zc))
                        .load(spUtils.getString("userPhoto"))
                        .into(myFragmentHeadPhoto);
            }
            // Runs after getUserPhoto in the same pass, which is why the dialog check inside
            // getAccountNumber is needed.
            getAccountNumber();
        } else {
            // The signed-out branch zeroes the figures directly instead of through the handler,
            // and shows no dialog; tapping the prompt leads to LogInActivity through the listeners
            // above.
            myFragmentNickName.setText("点击登陆");
            myFragmentPersonNumber.setVisibility(View.INVISIBLE);
            myFragmentOrderNumberTodayTextView.setText(String.valueOf(0));
            myfragmentFinishOrderNumberTextView.setText(String.valueOf(0));
            myFragmentTotalOrderNumberTextView.setText(String.valueOf(0));
            // String.format uses the default locale here, so in a locale with a decimal comma this
            // shows "0,00" rather than "0.00".
            myFragmentIncomeTodayTextView.setText(String.format("%.2f", 0.00));
            myFragmentEstimateIncomeTextView.setText(String.format("%.2f", 0.00));
            myFragmentAccountBalanceTextView.setText(String.format("%.2f", 0.00));
            Glide.with(this).load(R.drawable.logo_zc).into(myFragmentHeadPhoto);
        }
    }

    private void getAccountNumber() {
        // This check is needed because getUserPhoto may already have shown the same dialog in this
        // pass of initData. The dialog closes only through the handler once this request finishes,
        // so every show must end in NETWORK_SUCCESS or NETWORK_FINAL.
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        // These three headers (token, userId, and a TokenType of "1") match those built in
        // getUserPhoto.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        // The request path ends with the stored userId, so the figures fetched belong to whoever
        // is signed in at call time.
        Call<String> call = PaiSongApplication.apiService.getAccountNumber("https://api.delivery.example/personDetail/getAccount/" + spUtils.getString("userId"), headers);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Two checks run in turn: the HTTP status, then the "code" field inside the body.
                // Anything but 200 at both levels ends in NETWORK_FINAL, which zeroes the figures
                // and closes the dialog.
                if (response.code() == 200) {
                    // The bean is stored before the message is sent so the handler finds it when
                    // initAccountNumberToView runs.
                    accountNumberCallBackBean = JSON.parseObject(response.body(), AccountNumberCallBackBean.class);
                    if (accountNumberCallBackBean.getCode().equals("200")) {
                        myFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_SUCCESS);
                    } else {
                        myFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                    }
                } else {
                    XLog.makeLog().e(response.errorBody());
                    myFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                myFragmentHandler.sendEmptyMessage(BroadcastConstant.NETWORK_FINAL);
            }
        });
    }

    private void getUserPhoto() {
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", spUtils.getString("token"));
        headers.put("TokenId", spUtils.getString("userId"));
        headers.put("TokenType", "1");
        // The image query asks for jpg files whose cid is the signed-in userId.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("cid", spUtils.getString("userId"));
        parameters.put("fileType", "jpg");
        Call<String> call = PaiSongApplication.apiService.getIMG(headers, parameters);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The fragment may have left its activity while the request ran.
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    GetImageCallBackBean getImageCallBackBean = JSON.parseObject(response.body(), GetImageCallBackBean.class);
                    // When the body code is not "200", no image is loaded and the head photo keeps
                    // whatever it already shows.
                    if (getImageCallBackBean.getCode().equals("200")) {
                        // Only the first record's fileUrl is used; with no records the default
                        // logo is shown and the cache stays empty, so the next resume asks again.
                        if (getImageCallBackBean.getData().getRecords().size() > 0) {
                            spUtils.put("userPhoto", getImageCallBackBean.getData().getRecords().get(0).getFileUrl(), true);
                            Glide.with(getActivity())
                                    .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_zc))
                                    .load(spUtils.getString("userPhoto"))
                                    .into(myFragmentHeadPhoto);
                        } else {
                            Glide.with(getActivity()).load(R.drawable.logo_zc).into(myFragmentHeadPhoto);
                        }
                    }
                } else {
                    // An HTTP error logs the error body and falls back to the default logo.
                    XLog.makeLog().e(response.errorBody());
                    Glide.with(getActivity()).load(R.drawable.logo_zc).into(myFragmentHeadPhoto);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                XLog.makeLog().e(t);
                // The failure is logged before the activity check, so it is recorded even when the
                // fragment has already left its activity.
                if (getActivity() == null) return;
                Glide.with(getActivity()).load(R.drawable.logo_zc).into(myFragmentHeadPhoto);
            }
        });
    }

    /**
     * Each money figure uses two decimals, so a returned balance of 12.5 shows as "12.50"; the
     * order counts show as plain numbers.
     */
    private void initAccountNumberToView() {
        myFragmentOrderNumberTodayTextView.setText(String.valueOf(accountNumberCallBackBean.getData().getTodayOrderNum()));//今日接单
        myfragmentFinishOrderNumberTextView.setText(String.valueOf(accountNumberCallBackBean.getData().getTodayFinishOrderNum()));//今日完成
        myFragmentTotalOrderNumberTextView.setText(String.valueOf(accountNumberCallBackBean.getData().getTotalOrderNum()));//累计完成
        myFragmentIncomeTodayTextView.setText(String.format("%.2f", accountNumberCallBackBean.getData().getTodayOrderMoney()));//今日收入
        myFragmentEstimateIncomeTextView.setText(String.format("%.2f", accountNumberCallBackBean.getData().getTodayOrderPreMoney()));//预计收入
        myFragmentAccountBalanceTextView.setText(String.format("%.2f", accountNumberCallBackBean.getData().getPersonBalance()));//余额
        // The dialog may already be closed, for example when a resume and an ORDER_REFRESH
        // broadcast both started requests; whichever finishes first closes it, and the check keeps
        // the second from dismissing it again.
        if (customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /**
     * Gives the same zeroed figures as the signed-out branch of initData, but also closes the
     * dialog that the failed request opened.
     */
    private void initDefultNumberToView() {
        myFragmentOrderNumberTodayTextView.setText(String.valueOf(0));//今日接单
        myfragmentFinishOrderNumberTextView.setText(String.valueOf(0));//今日完成
        myFragmentTotalOrderNumberTextView.setText(String.valueOf(0));//累计完成
        myFragmentIncomeTodayTextView.setText(String.format("%.2f", 0.00));//今日收入
        myFragmentEstimateIncomeTextView.setText(String.format("%.2f", 0.00));//预计收入
        myFragmentAccountBalanceTextView.setText(String.format("%.2f", 0.00));//余额
        if (customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /**
     * An inner class, so it can call getAccountNumber on this fragment; it is live from
     * onCreateView to onDestroyView.
     */
    private class MyFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastConstant.ORDER_REFRESH.equals(intent.getAction())) {
                // A refresh broadcast re-requests only the figures; the name and photo are
                // refreshed only by initData on resume. It can show the loading dialog even while
                // the fragment is not resumed.
                getAccountNumber();
            }
        }
    }

}
