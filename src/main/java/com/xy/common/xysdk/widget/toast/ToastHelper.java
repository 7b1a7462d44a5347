/*
 * Shows short popups through PopupBuilder, using layouts and view ids looked up by name through
 * ResourceUtils. showTip and showTipWithIcon both go through showTipDialog, which sets a
 * translucent rounded background, picks an icon, sets the text and shows the view centred.
 * showSuccessToast inflates a separate layout, widens it in landscape, styles the text and shows
 * it at the top. Each method returns without showing anything when the context or the text is
 * null, and a failure while showing is printed and dropped.
 */
package com.xy.common.xysdk.widget.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.popup.PopupBuilder;
import com.xy.common.xysdk.util.DimenUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class ToastHelper {


    public static void showTip(final Context context, final String text) {
        // An iconType of 0 sets no icon, so the layout's own image stays.
        showTipDialog(context, "xyyou2_correct", text, Gravity.CENTER, 0, 0);
    }

    //    iconType 选择提示图标：1 感叹号，2 错误，3 正确
    public static void showTipWithIcon(final Context context, final String text, int iconType) {
        showTipDialog(context, "xyyou2_correct", text, Gravity.CENTER, iconType, 0);
    }

    /**
     * gravity is applied with zero x and y offsets.
     */
    private static void showTipDialog(final Context context, String imgName, final String content, int gravity, int iconType, int yOffset) {
        if (context == null) {
            return;
        }
        if (content == null) {
            return;
        }
        View layout = View.inflate(context, ResourceUtils.getResId(context, "layout", "xyyou_dialog_tip"), null);//创建一个布局文件在之后的界面写入
        LinearLayout tipLayout = layout.findViewById(ResourceUtils.getResId(context, "id", "lly_tip_dialog"));
        //设置圆角 和颜色

        Drawable drawable = ViewStyleUtils.createRoundedDrawable(context, "#b3000000", 5.0f);

        // "#b3000000" is black with alpha 0xb3 of 0xff, about 70% opaque, drawn with a corner
        // radius of 5.
        tipLayout.setBackground(drawable);
        ImageView imageTip = layout.findViewById(ResourceUtils.getResId(context, "id", "img_tip_dialog"));

        Log.i("=====","iconType"+iconType);

        // iconType picks the icon: 1 exclamation, 2 error, 3 correct. Any other value keeps
        // the layout's image.
        if (iconType==1){
            imageTip.setImageBitmap(ImageAssets.getBitmap(context, "xyyou2_exclamation_point.png"));
        }else if (iconType==2){
            imageTip.setImageBitmap(ImageAssets.getBitmap(context, "xyyou2_error.png"));
        }else if (iconType==3){
            imageTip.setImageBitmap(ImageAssets.getBitmap(context, "xyyou2_correct.png"));
        }


        // The text is set after the icon, just before the view is handed to the popup.
        TextView tip = layout.findViewById(ResourceUtils.getResId(context, "id", "tv_tip_dialog"));
        tip.setText(content);
        try {
            // Any exception from building or showing the popup is caught here, so callers never
            // see it.
            PopupBuilder.from(context).setView(layout).setGravity(gravity, 0, 0).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSuccessToast(Context context, String content) {
        if (context == null) {
            return;
        }
        if (content == null) {
            return;
        }
        View layout = View.inflate(context, ResourceUtils.getResId(context, "layout", "xyyou_toast_loginsucc"), null);
        TextView tip = layout.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_tip_toast"));
        RelativeLayout toastLayout = layout.findViewById(
                ResourceUtils.getResId(context, "id", "xyyou_rl_layout_toast"));
        // The orientation is read from the context's current configuration each time the method is
        // called.
        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait keeps the layout's own width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时设置提示框宽度
            toastLayout.getLayoutParams().width = DimenUtils.dpToPx(context, 350.0f);
        }

        // The text size comes from XYTheme.buttonSize and the colour is dark grey (#333333),
        // overriding the layout's own values.
        ViewStyleUtils.setTextStyle(tip, XYTheme.buttonSize, "#333333");
        tip.setText(content);
        try {

            // Centred horizontally at the top of the screen and moved 5 dp down from the top edge.
            PopupBuilder.from(context).setView(layout).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, DimenUtils.dpToPx(context, 5.0f)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
