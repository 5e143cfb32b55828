/*
 * Builds the order submission request. The constructor sets the cart data and buyer message, and
 * the setters then add delivery, discount and tracking fields to the same instance before it is
 * sent.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/order_bill")
public class SubmitParams extends RequestParams {

    // 订单提交
    public SubmitParams(ArrayList<String> CarSkus, ArrayList<Integer> CartIds, String BuyerMessage) {
        // 请求来源标识
        addParameter("from", 4);
        // Both lists go out as JSON array text, so CartIds [3, 7] becomes "[3,7]".
        addParameter("CarSkus", GsonUtils.toJson(CarSkus));
        addParameter("CartIds", GsonUtils.toJson(CartIds));
        addParameter("BuyerMessage", BuyerMessage);
    }

    public void setDelivery(int ReceiverId, long DeliveryTime) {
        addParameter("ReceiverId", ReceiverId);
        // A DeliveryTime earlier than now, including 0, is left out. Otherwise milliseconds become
        // whole seconds, so 1700000000999 gives "1700000000".
        if (DeliveryTime >= System.currentTimeMillis()) {
            addParameter("DeliveryTime", String.valueOf(DeliveryTime / 1000));
        }
    }

    public void setDiscount(ArrayList<String> CouponCode, int Point) {
        // CouponCode is sent as a JSON array string and Point as a plain integer.
        addParameter("CouponCode", GsonUtils.toJson(CouponCode));
        addParameter("Point", Point);
    }

    // 运单号
    public void setTrack(TrackItem track, TrackItem noyokeTrack) {
        // Each track is optional: a null one adds neither of its two fields, and receiver pay maps
        // to 1, otherwise 0.
        if (track != null) {
            addParameter("TrackingCode", track.code);
            addParameter("TrackingPayWay", track.isReceiverPay ? 1 : 0);
        }
        if (noyokeTrack != null) {
            addParameter("NoyokeTrackingCode", noyokeTrack.code);
            addParameter("NoyokeTrackingPayWay", noyokeTrack.isReceiverPay ? 1 : 0);
        }
    }
}
