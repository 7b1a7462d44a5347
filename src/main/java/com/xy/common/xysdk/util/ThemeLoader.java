/*
 * Loads a per-app theme. It picks an asset directory from the app id and records it in
 * ImageAssets.assetDir, reads the XYTheme JSON asset from that directory through readAssetText,
 * and copies its colour strings and integer sizes into XYTheme's static fields.
 * ViewStyleUtils.bindPasswordStrength reads those statics, so this must run before it.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.data.XYTheme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {

    private static String logTag="ae";

    public static void loadTheme(Context context, String appid){
        // An empty or null appid selects default/. Otherwise appid 1001, for example, gives the
        // directory 1001/ and the config path 1001/XYTheme.
        if(TextUtils.isEmpty(appid)){
            ImageAssets.assetDir = "default/";
        }else{
            ImageAssets.assetDir = appid+"/";
        }

        // assetDir is already set here and stays set even when the config cannot be parsed.
        String themeConfig = readAssetText(context, ImageAssets.assetDir+"XYTheme");
        try {
            // A missing or unreadable asset yields an empty string, which this constructor rejects
            // with JSONException, so no XYTheme field changes.
            JSONObject jsonObject = new JSONObject(themeConfig);

            // getString and getInt throw JSONException on a missing key, which ends the whole
            // block. Fields assigned before that key keep their new values and the rest keep their
            // old ones, so the key order below matters.
            XYTheme.transparent = jsonObject.getString("transparent");
            XYTheme.mainColor = jsonObject.getString("mainColor");
            XYTheme.floatBacKColor = jsonObject.getString("floatBacKColor");
            XYTheme.primaryColor = jsonObject.getString("primaryColor");
            XYTheme.secondaryColor = jsonObject.getString("secondaryColor");
            XYTheme.supportColor = jsonObject.getString("supportColor");
            XYTheme.backgroundColor = jsonObject.getString("backgroundColor");
            XYTheme.selectorbackgroundColor = jsonObject.getString("selectorbackgroundColor");
            XYTheme.buttonColor = jsonObject.getString("buttonColor");
            XYTheme.titleColor = jsonObject.getString("titleColor");
            XYTheme.lowLevelColor = jsonObject.getString("lowLevelColor");
            XYTheme.middleLevelColor = jsonObject.getString("middleLevelColor");
            XYTheme.highLevelColor = jsonObject.getString("highLevelColor");

            XYTheme.loginTipSize = jsonObject.getInt("loginTipSize");
            XYTheme.accountSize = jsonObject.getInt("accountSize");
            XYTheme.buttonSize = jsonObject.getInt("buttonSize");
            XYTheme.giftSize = jsonObject.getInt("giftSize");

            XYTheme.buttonWidth = jsonObject.getInt("buttonWidth");
            XYTheme.buttonHeight = jsonObject.getInt("buttonHeight");
            XYTheme.buttonRadius = jsonObject.getInt("buttonRadius");

            XYTheme.payWidth = jsonObject.getInt("payWidth");
            XYTheme.payHeight = jsonObject.getInt("payHeight");
            XYTheme.payRadius = jsonObject.getInt("payRadius");

            XYTheme.giftWidth = jsonObject.getInt("giftWidth");
            XYTheme.giftHeight = jsonObject.getInt("giftHeight");

            XYTheme.verifyWidth = jsonObject.getInt("verifyWidth");
            XYTheme.verifyHeight = jsonObject.getInt("verifyHeight");

            XYTheme.titleHeight = jsonObject.getInt("titleHeight");

            XYTheme.UIWidth = jsonObject.getInt("UIWidth");
            XYTheme.UIHeight = jsonObject.getInt("UIHeight");
            XYTheme.UIRadius = jsonObject.getInt("UIRadius");

            XYTheme.dialogWidth = jsonObject.getInt("dialogWidth");
            XYTheme.dialogHeight = jsonObject.getInt("dialogHeight");

            XYTheme.systemWidth = jsonObject.getInt("systemWidth");
            XYTheme.systemHeight = jsonObject.getInt("systemHeight");

            XYTheme.inputWidth = jsonObject.getInt("inputWidth");
            XYTheme.inputHeight = jsonObject.getInt("inputHeight");
            XYTheme.inputRadius = jsonObject.getInt("inputRadius");

            XYTheme.floatRadioMoreThan4 = jsonObject.getInt("floatRadioMoreThan4");
            XYTheme.floatRadioLessThan4 = jsonObject.getInt("floatRadioLessThan4");

            XYTheme.bigdialogbackgroundColorWidth = jsonObject.getInt("bigdialogbackgroundColorWidth");
            XYTheme.bigdialogbackgroundColorHeight = jsonObject.getInt("bigdialogbackgroundColorHeight");

            XYTheme.littledialogbackgroundColorWidth = jsonObject.getInt("littledialogbackgroundColorWidth");
            XYTheme.littledialogbackgroundColorHeight = jsonObject.getInt("littledialogbackgroundColorHeight");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string, never null, when the asset cannot be opened or read. Lines are
     * joined with no separator, since readLine drops line endings.
     */
    public static String readAssetText(Context context, String path) {
        String result = "";
        try {
            InputStream in = context.getAssets().open(path);

            BufferedReader bufReader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every space is removed, including any inside JSON string values, so no theme value can
        // depend on a space.
        return result.replace("/n","").replace("/r","").replace(" ","").replace("/t","");
    }

}
