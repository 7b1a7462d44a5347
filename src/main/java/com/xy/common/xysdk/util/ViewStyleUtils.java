/*
 * Styles SDK views from code. It builds rounded GradientDrawable backgrounds from colour strings
 * and dp radii, resizes views in dp, loads asset images, and sets text colours and sizes. Every
 * overload funnels into the full createRoundedDrawable or createSizedDrawable.
 * bindPasswordStrength attaches a TextWatcher that strips spaces from a password field and rates
 * it into three coloured bars plus a low, medium or high label, reporting each step to an optional
 * StrengthListener. Its colours come from XYTheme, which must be filled first.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.widget.toast.ToastHelper;

import java.io.IOException;
import java.io.InputStream;

public class ViewStyleUtils {
	
	/**
	 * Radii are in dp and converted with DimenUtils.dpToPx, while strokeWidth is passed as raw
	 * pixels. An empty or null fillColor leaves the fill unset. strokeColor is parsed only when
	 * strokeWidth is above zero, so it may be null otherwise. Color.parseColor throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	public static GradientDrawable createRoundedDrawable(Context context, int strokeWidth, String strokeColor, String fillColor,
                                                         float topLeft, float topRight, float bottomLeft, float bottomRight) {
        GradientDrawable gradientDrawable =  new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);//设置四个角为直角（0），此为默认值，可以不设定
         // setCornerRadii below takes eight values, an x and y radius per corner in clockwise
         // order from top-left, which is why bottomRight comes before bottomLeft despite the
         // parameter order.
         if (!TextUtils.isEmpty(fillColor)) gradientDrawable.setColor(Color.parseColor(fillColor));//设置填充色
        //四个角的度数
         gradientDrawable.setCornerRadii(new float[]{
                 DimenUtils.dpToPx(context, topLeft), DimenUtils.dpToPx(context, topLeft),
                 DimenUtils.dpToPx(context, topRight), DimenUtils.dpToPx(context, topRight),
                 DimenUtils.dpToPx(context, bottomRight), DimenUtils.dpToPx(context, bottomRight),
                 DimenUtils.dpToPx(context, bottomLeft), DimenUtils.dpToPx(context, bottomLeft)
         });
        //轮廓设置  第1个参数为外框的宽度，第2个参数为外框的颜色。
        if (strokeWidth > 0) gradientDrawable.setStroke(strokeWidth,Color.parseColor(strokeColor));
        return gradientDrawable;
	}
	
	/**
	 * Builds the same drawable as createRoundedDrawable and also resizes target. The drawable is
	 * returned, not applied, so the caller must set it as the background.
	 */
	public static GradientDrawable createSizedDrawable(Context context, View target, int width, int height, int strokeWidth, String strokeColor, String fillColor,
                                                        float topLeft, float topRight, float bottomLeft, float bottomRight) {
		GradientDrawable gradientDrawable =  new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);//设置四个角为直角（0），此为默认值，可以不设定
         if (!TextUtils.isEmpty(fillColor)) gradientDrawable.setColor(Color.parseColor(fillColor));//设置填充色
        //四个角的度数
         gradientDrawable.setCornerRadii(new float[]{
                 DimenUtils.dpToPx(context, topLeft), DimenUtils.dpToPx(context, topLeft),
                 DimenUtils.dpToPx(context, topRight), DimenUtils.dpToPx(context, topRight),
                 DimenUtils.dpToPx(context, bottomRight), DimenUtils.dpToPx(context, bottomRight),
                 DimenUtils.dpToPx(context, bottomLeft), DimenUtils.dpToPx(context, bottomLeft)
         });
        //轮廓设置  第1个参数为外框的宽度，第2个参数为外框的颜色。
        if (strokeWidth > 0) gradientDrawable.setStroke(strokeWidth,Color.parseColor(strokeColor));
        // Width and height are in dp, and target must already have layout params. If either is
        // zero the size is left alone, so (0, 40) changes nothing.
        if (width != 0 && height != 0) {
	        ViewGroup.LayoutParams params = target.getLayoutParams();
	        params.width = DimenUtils.dpToPx(context, width);
	        params.height = DimenUtils.dpToPx(context, height);
	        target.setLayoutParams(params);
        }
        return gradientDrawable;
    }
	
	/**
	 * The background is applied only inside the size branch, so a zero width or height skips both
	 * the resize and the background. A failure loading the asset through ImageAssets is printed
	 * and leaves the old background.
	 */
	public static void setSizeAndBackground(Context context, View target, int width, int height, String assetName) {
        if (width != 0 && height != 0) {
	        ViewGroup.LayoutParams params = target.getLayoutParams();
	        params.width = DimenUtils.dpToPx(context, width);
	        params.height = DimenUtils.dpToPx(context, height);
	        target.setLayoutParams(params);
	        if (!TextUtils.isEmpty(assetName)) {
		        try {
					target.setBackground(ImageAssets.getDrawable(context, assetName));
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
        }
    }
	
	/**
	 * Uses the same asset lookup without resizing; an empty name does nothing.
	 */
	public static void setBackground(Context context, View target, String assetName) {
        if (!TextUtils.isEmpty(assetName)) {
	        try {
				target.setBackground(ImageAssets.getDrawable(context, assetName));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * AssetManager opens assetName exactly as given, relative to the asset root. The result is
	 * null for an empty name, an asset that cannot be opened, or data BitmapFactory cannot decode.
	 */
	public static Bitmap loadBitmap(Context context, String assetName) { 
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(assetName)) {
			AssetManager assetManager = context.getAssets();
			InputStream is = null;
			try {
				is = assetManager.open(assetName);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			bitmap = BitmapFactory.decodeStream(is);
			try {
				// A close failure is printed and the decoded bitmap is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return bitmap;  
    }
	
	public static GradientDrawable createSizedDrawable(Context context, View target, int width, int height, String fillColor,
			float topLeft, float topRight, float bottomLeft, float bottomRight) {
		// A stroke width of 0 means the empty stroke colour is never parsed.
		return createSizedDrawable(context, target, width, height, 0, "", fillColor, topLeft, topRight, bottomLeft, bottomRight);
	}
	
	/**
	 * Applies the same radius to all four corners, with resizing and no stroke.
	 */
	public static GradientDrawable createRoundedDrawable(Context context, View target, int width, int height, String fillColor,
			float radius) {
		return createSizedDrawable(context, target, width, height, 0, "", fillColor, radius, radius, radius, radius);
	}
	
	public static GradientDrawable createRoundedDrawable(Context context, int strokeWidth, String strokeColor, String fillColor,
			float radius) {
		// Applies a uniform radius with a stroke and no resizing.
		return createRoundedDrawable(context, strokeWidth, strokeColor, fillColor, radius, radius, radius, radius);
	}
	
	public static GradientDrawable createRoundedDrawable(Context context, String fillColor,
			float radius) {
		// Fill only: strokeWidth 0 lets strokeColor be null.
		return createRoundedDrawable(context, 0, null, fillColor, radius, radius, radius, radius);
	}
	
	/**
	 * colors[0] is always read, so at least one colour must be given. fontSize goes to
	 * setTextSize(float), which treats it as sp. Button is tested before TextView because Button
	 * extends TextView.
	 */
	public static void setTextStyle(View target, int fontSize, String... colors) {
		if (target instanceof Button) {
			((Button) target).setTextColor(Color.parseColor(colors[0]));
			((Button) target).setTextSize(fontSize);
		} else if (target instanceof EditText) {
			// Before the TextView branch, as an EditText is a TextView; colors[1], when given, is
			// the hint colour.
			((EditText) target).setTextColor(Color.parseColor(colors[0]));
			if (colors.length > 1 && !TextUtils.isEmpty(colors[1])) ((EditText) target).setHintTextColor(Color.parseColor(colors[1]));
			((EditText) target).setTextSize(fontSize);
		} else if (target instanceof TextView) {
			((TextView) target).setTextColor(Color.parseColor(colors[0]));
			((TextView) target).setTextSize(fontSize);
		} else {
			// Non-text views get colors[0] as a background colour, and fontSize is ignored.
			target.setBackgroundColor(Color.parseColor(colors[0]));
		}
	}

    /**
     * Same as the full version, with no listener.
     */
    public static void bindPasswordStrength(final Context context, final EditText password, final View strength1, final View strength2, final View strength3, final TextView passwordStrength){
        bindPasswordStrength(context, password, strength1, strength2, strength3, passwordStrength, null);
    }

    /**
     * Each bar starts as an outline with a 1 px supportColor stroke, transparent fill and 3 dp
     * corners. Bars are filled with lowLevelColor, middleLevelColor and highLevelColor as strength
     * rises.
     */
    public static void bindPasswordStrength(final Context context, final EditText password, final View strength1, final View strength2, final View strength3, final TextView passwordStrength, final StrengthListener listener){
        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) listener.onBeforeChange();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // spaces are not allowed in the password
                if (s.toString().contains(" ")) {
                    // Splitting on spaces and joining removes them all. For example, typing a
                    // space between ab and cd gives start 2 and text abcd, with the cursor put
                    // back at 2. setText fires this watcher again, nested, on text with no spaces,
                    // so it stops after one level; the listener callbacks also run for that nested
                    // pass.
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    password.setText(joined);
                    password.setSelection(start);
                }

                if (listener != null) listener.onTextChange();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pw = password.getText().toString().trim();
                // Empty input resets all three bars to outlines, but the strength label keeps its
                // old text.
                if (pw.length() == 0) {
                    LogUtil.info("===== +1");
                    strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                    strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                    strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                } else {
                    // matches requires the whole string to fit. Branches go from one kind of
                    // character to mixes: one kind of 6 to 20 characters fills one bar (low), two
                    // kinds fill two (medium), and all three fill three (high). For example,
                    // 123456 gives low; abc123 fails the first three patterns and matches
                    // letters-and-digits for medium; abc12! reaches only the last pattern, for
                    // high.
                    if (pw.matches("^[0-9]{6,20}")) {
                        LogUtil.info("===== +2");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("低");
                    } else if (pw.matches("^[a-zA-Z]{6,20}")) {
                        LogUtil.info("===== +3");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("低");
                    } else if (pw.matches("^[! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                        LogUtil.info("===== +4");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("低");
                    } else if (pw.matches("^[A-Za-z0-9]{6,20}")) {
                        LogUtil.info("===== +5");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.middleLevelColor, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("中");
                    } else if (pw.matches("^[A-Za-z：! \" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                        LogUtil.info("===== +6");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.middleLevelColor, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("中");
                    } else if (pw.matches("^[0-9：：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\'\\] ^ _` { | } ~]{6,20}")) {
                        LogUtil.info("===== +7");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.middleLevelColor, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, 1, XYTheme.supportColor, XYTheme.transparent, 3f));
                        passwordStrength.setText("中");
                    } else if (pw.matches("^[A-Za-z0-9：!\" # $ % & ' ( ) * + , - . / : ; < = > ? @ \\[ ‘\\\\' \\] ^ _` { | } ~]{6,20}")) {
                        LogUtil.info("===== +8");
                        strength1.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.lowLevelColor, 3f));
                        strength2.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.middleLevelColor, 3f));
                        strength3.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.highLevelColor, 3f));
                        passwordStrength.setText("高");
                    } else {
                        // Reached for lengths outside 6 to 20, or for characters in none of the
                        // classes. The tip shows only above 5 characters, so 1 to 5 characters
                        // leave the bars and label as the previous edit set them, while anything
                        // longer than 20 shows the tip.
                        if (pw.length() > 5) {
                            ToastHelper.showTipWithIcon(context, "输入不符合规范", 1);
                        }
                    }
                }
                // Runs on every edit whichever branch was taken, including after the tip is shown.
                if (listener != null) listener.onAfterChange();
            }
        });
    }

    /**
     * Each callback runs at the end of the matching TextWatcher callback; onTextChange runs
     * after spaces are stripped.
     */
    public interface StrengthListener {
        void onBeforeChange();
        void onTextChange();
        void onAfterChange();
    }
	
}
