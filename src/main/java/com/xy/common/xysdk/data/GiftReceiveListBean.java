/*
 * Same list shape as GiftBean, but its Gift adds the code that GiftBagAdapter shows in mode 1.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * Reply of giftReceiveList: the gifts the user has claimed, each with its code.
 */
public class GiftReceiveListBean {
    public List<Gift> giftList;

    public static class Gift extends GiftBean.Gift {
        public String giftCode;
    }
}
