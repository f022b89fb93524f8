/*
 * Shows a privacy and user-agreement prompt until the user accepts, keeping the acceptance as a
 * false "first" flag in the "LuckyPrivacy" preferences. showPrivacy checks that flag and opens the
 * dialog only while it is unset or true. onCreate loads the layout and binds the views, then
 * builds the message with two tappable titles and hooks up the buttons. Both buttons report to the
 * listener and close the dialog.
 */
package com.galrerix.certificate.photo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galrerix.certificate.photo.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.galrerix.certificate.photo.activity.PrivacyActivity;

/**
 * 隐私政策弹窗
 * Shown until the user agrees. Refusing stores nothing, so showPrivacy shows it again next time.
 */
public class PrivacyDialog extends Dialog {

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    /**
     * Must be non-null: both button handlers call it without checking.
     */
    public OnClickBottomListener onClickBottomListener;

    private TextView messageTv;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.MyDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    private void agreePrivacy(View v) {
        Context context = getContext();
        SharedPreferences preferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // apply() writes asynchronously; the in-memory preferences already read false, so an
        // immediate showPrivacy call will not reopen the dialog.
        preferences.edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void refusePrivacy(View v) {
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }


    /**
     * Must run after initView, as it uses the button fields.
     */
    private void initEvent() {
        positiveBn.setOnClickListener(this::agreePrivacy);
        negtiveBn.setOnClickListener(this::refusePrivacy);
    }


    private void initView() {
        negtiveBn = findViewById(R.id.btn_negtive);
        positiveBn = findViewById(R.id.btn_positive);
        messageTv = findViewById(R.id.message);
    }


    /**
     * Called from onCreate and again from show(); on first display onCreate runs inside
     * super.show(), so the text is built twice.
     */
    private void refreshView() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("请您先阅读并了解《隐私政策》和《用户协议》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意并继续”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");
        ClickableSpan spanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.startActivity(getContext(), 0);
            }
        };
        ClickableSpan spanLaw = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.startActivity(getContext(), 1);
            }
        };
        // Offsets index the fixed text: 9..13 covers the four characters of the first bracketed
        // title and 16..20 the second, excluding the brackets. Editing the text means moving these
        // offsets.
        spannable.setSpan(spanPrivacy, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(spanLaw, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannable);
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        ForegroundColorSpan lawColorSpan = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        spannable.setSpan(privacyColorSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(lawColorSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again so the colour spans added after the first setText appear; the movement method
        // lets the ClickableSpans receive taps.
        messageTv.setText(spannable);
    }


    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

    }

    /**
     * 首次使用时显示隐私政策弹窗，返回是否显示
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences preferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // A missing key counts as first use; the return value tells the caller whether the dialog
        // was opened.
        boolean firstStart = preferences.getBoolean("first", true);
        if (firstStart) {
            new PrivacyDialog(context, onClickBottomListener).show();
        }
        return firstStart;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        // With outside taps and Back both disabled, the dialog closes only through one of its
        // buttons.
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }


    @Override
    public void show() {
        super.show();
        refreshView();
    }
}
