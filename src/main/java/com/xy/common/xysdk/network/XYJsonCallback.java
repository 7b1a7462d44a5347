/*
 * Adapts the networking library's JSON callback. A failed request shows a network-error toast and
 * closes the loading dialog of a BaseControlActivity. Success does nothing here, so each caller
 * overrides onSuccess.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class XYJsonCallback<T> extends JsonCallback<T> {

    private Context context;

    public XYJsonCallback(TypeToken<T> token, Context context) {
        super(token);
        this.context = context;
    }

    @Override
    public void onSuccess(Response<T> response) {

    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // A null context skips both the toast and the dismissal. Only BaseControlActivity contexts
        // have a loading dialog to close.
        if (context != null){
            ToastHelper.showTipWithIcon(context,"网络异常，请检查网络连接", 2);
            if (context instanceof BaseControlActivity){
                ((BaseControlActivity)context).dismissLoading();
            }
        }

    }
}
