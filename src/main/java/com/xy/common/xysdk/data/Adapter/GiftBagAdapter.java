/*
 * Binds gift rows to a shared item layout whose views are found by resource name. The mode, fixed
 * at construction, chooses which text a row shows and how its button click is reported. A click
 * does not act on the gift itself. It wraps the gift in a Message and hands it to
 * LoginCallbackManager, so the listening screen tells the two actions apart by msg.what and reads
 * the gift under the key that matches that value.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.util.LoginCallbackManager;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;

/**
 * Gift rows for XYGiftActivity. Mode 0 (unclaimed) shows the content and its button posts
 * what 0 with the gift under "gift"; mode 1 (claimed) shows the code and posts what 1 with the
 * gift under "bundle".
 */
public class GiftBagAdapter extends BaseAdapter {

    private final Context context;
    private final List<? extends GiftBean.Gift> gifts;
    private final int mode;

    public GiftBagAdapter(Context context, List<? extends GiftBean.Gift> gifts, int mode) {
        this.context = context;
        this.gifts = gifts;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every view in it is set again below, so no value is
        // left over from an earlier gift.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtils.getResId(context, "layout", "xyyou_item_gift"), null);
        }
        final GiftBean.Gift gift = gifts.get(position);
        TextView name = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_gift_name"));
        TextView content = (TextView) convertView.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_gift_content"));
        Button button = (Button) convertView.findViewById(ResourceUtils.getResId(context, "id", "xyyou_bt_gift"));
        name.setText(gift.giftName);
        // Mode 1 casts every item to GiftReceiveListBean.Gift, so a plain GiftBean.Gift in mode 1
        // fails with ClassCastException; any mode other than 0 takes this branch.
        content.setText(mode == 0 ? gift.giftContent : ((GiftReceiveListBean.Gift) gift).giftCode);
        button.setText(gift.isRedemption);
        // btTextColor must be text that Color.parseColor accepts, such as "#FF8800"; otherwise the
        // call throws while the row is drawn.
        button.setTextColor(Color.parseColor(gift.btTextColor));
        button.setBackground(ViewStyleUtils.createRoundedDrawable(context, gift.btBackColor, 4.0f));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The key depends on the mode: mode 0 stores the gift under "gift" and mode 1
                // under "bundle". A receiver has to read the key that matches msg.what.
                bundle.putSerializable(mode == 0 ? "gift" : "bundle", gift);
                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message msg = Message.obtain();
                msg.what = mode;
                msg.setData(bundle);
                LoginCallbackManager.getInstance().sendMessage(msg);
            }
        });
        return convertView;
    }
}
