/*
 * Shows a loading dialog with a frame animation and a tip text, both given to the constructor and
 * applied in onCreate. The constructor only stores them; initView inflates the layout and initData
 * sets the animation and the text. setContent therefore works only after the dialog has been
 * created, because the text view is null before that.
 */
package com.sollabex.hxr.ps.ui.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollabex.hxr.ps.R;

public class CustomProgressDialog extends ProgressDialog {

    protected ImageView progressLoadingImageView;
    protected TextView progressLoadingTextView;

    private String mLoadingTip;
    private AnimationDrawable mAnimation;
    private Context mContext;
    private int mResid;


    public CustomProgressDialog(Context context, String content, int id) {
        super(context, R.style.myDialog);
        this.mContext = context;
        this.mLoadingTip = content;
        this.mResid = id;
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        // mResid must name a frame-animation drawable, or the cast on the next line fails.
        progressLoadingImageView.setBackgroundResource(mResid); //设置帧动画
        mAnimation = (AnimationDrawable) progressLoadingImageView.getBackground();
        // Starting the animation through post defers it until the view is attached; an
        // AnimationDrawable started during onCreate may not play.
        progressLoadingImageView.post(new Runnable() { //开始播放帧动画
            @Override
            public void run() {
                mAnimation.start();
            }
        });
        progressLoadingTextView.setText(mLoadingTip);
    }

    public void setContent(String content) {
        progressLoadingTextView.setText(content);
    }

    private void initView() {
        setContentView(R.layout.dialog_progress_layout);
        progressLoadingImageView = (ImageView) findViewById(R.id.progress_loading_image_view);
        progressLoadingTextView = (TextView) findViewById(R.id.progress_loading_text_view);
    }


}
