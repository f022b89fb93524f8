/*
 * Shows a centered, short custom toast with an icon and a message, built from toast_custom_layout.
 * showSuccess and showError create a fresh instance on the application context each time. They
 * call ensureToast to create the Toast and inflate its view, set the icon and message, and then
 * show it. Instances are not reused between calls, so each message gets its own Toast.
 */
package com.galrerix.certificate.photo.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrerix.certificate.photo.App;
import com.galrerix.certificate.photo.R;

public class ToastUtils {
    private Context context = null;
    private Toast toast = null;
    private TextView messageView;
    private ImageView iconView;

    public ToastUtils(Context context) {
        this.context = context;
    }

    public static void showSuccess(String message) {
        ToastUtils toast = new ToastUtils(App.getInstance());
        toast.ensureToast();
        toast.setIcon(R.drawable.toast_success);
        toast.setMessage(message);
        toast.show();
    }

    public static void showError(String message) {
        ToastUtils toast = new ToastUtils(App.getInstance());
        toast.ensureToast();
        toast.setIcon(R.drawable.toast_error);
        toast.setMessage(message);
        toast.show();
    }

    /**
     * Must run before setGravity, setDuration, setIcon, setMessage or show, because those
     * dereference the toast and view fields filled in here. Later calls reuse the first toast and
     * views.
     */
    public void ensureToast() {
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            // 加载自定义布局文件
            View view = inflater.inflate(R.layout.toast_custom_layout, null, false);
            messageView = view.findViewById(R.id.message);
            iconView = view.findViewById(R.id.icon);
            toast.setView(view);

            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        toast.show();
    }
}
