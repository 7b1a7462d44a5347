/*
 * Holds a list of Gift rows. GiftBagAdapter reads their fields to draw each row, including the
 * button text and colours.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getGiftList: the gifts the user can still claim.
 */
public class GiftBean {
    public List<Gift> giftList;

    /**
     * Serializable so that GiftBagAdapter can put a row's gift into a Bundle;
     * GiftReceiveListBean.Gift inherits this.
     */
    public static class Gift implements Serializable {
        public String giftId;
        public String sid;
        /** 1 = only claimable with a bound phone. */
        public int isMobileCdk;
        public String giftName;
        public String giftContent;
        // Set by the client for the row's button.
        public String isRedemption;
        public String btTextColor;
        public String btBackColor;
    }
}
