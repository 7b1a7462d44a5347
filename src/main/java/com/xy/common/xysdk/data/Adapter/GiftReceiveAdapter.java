/*
 * Narrows GiftBagAdapter's list type to claimed gifts, so the mode 1 cast holds; mode is passed
 * through unchanged.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;

import com.xy.common.xysdk.data.GiftReceiveListBean;

import java.util.List;

/**
 * Claimed gifts: the same rows as GiftBagAdapter (mode 1 shows the code).
 */
public class GiftReceiveAdapter extends GiftBagAdapter {

    public GiftReceiveAdapter(Context context, List<GiftReceiveListBean.Gift> gifts, int mode) {
        super(context, gifts, mode);
    }
}
