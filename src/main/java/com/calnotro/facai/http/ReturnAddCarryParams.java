package com.calnotro.facai.http;

import com.calnotro.facai.utils.FormatUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 添加物流单
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/submit_logistics")
public class ReturnAddCarryParams extends RequestParams {

    /**
     * @param rid rid
     * @param express 物流公司名称
     * @param freightWay 物流支付方式
     * @param freight 运费
     * @param expressOddNumber 物流单号
     * @param logistics_pic 运单照片
     */
    public ReturnAddCarryParams(String rid, String express, int freightWay, double freight, String expressOddNumber,
            String logistics_pic) {
        // All six values are always sent, and an empty rid or logistics_pic is not filtered out.
        addParameter("rid", rid);
        addParameter("express", express);
        addParameter("freightWay", freightWay);
        // freight is sent as the text FormatUtils.formatPrice returns, not as the raw double.
        addParameter("freight", FormatUtils.formatPrice(freight));
        addParameter("expressOddNumber", expressOddNumber);
        addParameter("logistics_pic", logistics_pic);
    }
}
