/*
 * Builds, shows and returns centered custom toasts from inflated layouts: a text toast that can
 * carry a progress bar, a rotated photo-taking guide, and a confirmation that names a space. Each
 * method creates a new Toast and inflates its layout with no parent. It then fills the layout,
 * calls show() and returns the toast, so the caller can cancel it early. The two-argument
 * showToast passes TOAST_TYPE_COMMON to the three-argument one.
 */
package com.baidu.eduai.faststore.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.eduai.educloud_faststore.R;

/**
 * Toast工具类
 */
public class ShowToastUtil {

    /**
     * Picks whether showToast hides or shows the progress bar inside the common toast layout.
     */
    public enum ToastType {
        TOAST_TYPE_COMMON,
        TOAST_TYPE_LOADING,
    }
    /**
     * 显示标准的toast
     * @param context 上下文
     * @param tips 显示的文本
     * @return 弹出的toast
     */
    public static Toast showToast(Context context, String tips) {
       return showToast(context,tips,ToastType.TOAST_TYPE_COMMON);
    }
    
    /**
     * The common case sets LENGTH_SHORT, while the loading case leaves the duration the new Toast
     * had. A null toastType makes the switch throw NullPointerException after the view is built
     * but before show() runs.
     */
    public static Toast showToast(Context context, String tips,ToastType toastType) {
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ea_faststore_common_toast_layout, null);
        TextView toastTextView = (TextView) toastView.findViewById(R.id.ea_faststore_common_toast_text);
        toastTextView.setText(tips);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);

        ProgressBar progressBar = (ProgressBar) toastView.findViewById(R.id.ea_faststore_common_toast_icon);
        switch (toastType) {
            case TOAST_TYPE_COMMON:
            	progressBar.setVisibility(View.GONE);
                toast.setDuration(Toast.LENGTH_SHORT);
                break;
            case TOAST_TYPE_LOADING:
            	progressBar.setVisibility(View.VISIBLE);
                break;
            default:
            	progressBar.setVisibility(View.GONE);
                break;
        }
        
        toast.show();

        return toast;
    }

    /**
     * 显示拍照引导信息Toast
     * @param context 上下文
     * @param rotate 旋转角度
     * @return 弹出的Toast
     */
    public static Toast showTakePicGuideToast(Context context, int rotate) {
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ea_faststore_take_pic_guide_toast_layout, null);
        // The whole inflated view is rotated by the given degrees, with positive values turning
        // clockwise, so 90 lays the guide on its side.
        toastView.setRotation(rotate);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.show();
        return toast;
    }

    /**
     * 显示转存成功的Toast
     * @param context 上下文
     * @param spacePath 转存的空间名称
     * @return 弹出的Toast
     */
    public static Toast showChangeSpaceSuccessToast(Context context, String spacePath) {
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ea_faststore_change_space_toast_layout, null);

        TextView spaceInfo = (TextView) toastView.findViewById(R.id.ea_faststore_common_toast_text_2);
        // The string resource is used as a format pattern and spacePath fills its placeholder;
        // String.format ignores the extra argument if the pattern has none.
        spaceInfo.setText(String.format(context.getString(R.string.ea_change_save_success_prefix), spacePath));

        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.show();
        return toast;
    }

}
