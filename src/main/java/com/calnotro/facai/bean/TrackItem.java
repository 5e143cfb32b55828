/*
 * Describes a courier or logistics company entry that plugs into the index-bar library through
 * IndexPinyinItem so lists can be grouped by letter. The suspension tag, index tag and index
 * pinyin all come from first_letter as supplied in the data. isNeedToPinyin returns false, so no
 * pinyin is derived from the company name. The private integer flags is_valid and is_recommend are
 * exposed only as booleans.
 */
package com.calnotro.facai.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.IndexPinyinItem;

import java.io.Serializable;

public class TrackItem extends IndexPinyinItem implements Serializable {
    private static final long serialVersionUID = -6994343177879640798L;
//    "id": 5925,
//            "company": "AGS速递",
//            "code": "AGS",
//            "type": 26,
//            "mode": 0,
//            "exp_fee": 15,
//            "last": "2017-10-18T11:18:00:00.000Z,
//    "first_letter": "A",
//    "is_valid": 1,
//    "is_recommend": 0

    public int id;
    public String company;
    public String code;
    public int type;
    public int mode;
    public double exp_fee;
    public String first_letter;
    private int is_valid;
    private int is_recommend;
    public String last;

    /**
     * isReceiverPay : true
     */

    public boolean isReceiverPay;

    /**
     * Only the exact value 1 counts; any other value, including the default 0, reads as false, and
     * isRecommend follows the same rule.
     */
    public boolean canCheck() {
        return is_valid == 1;
    }

    public boolean isRecommend() {
        return is_recommend == 1;
    }

    @Override
    public String getTarget() {
        return company;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspensionTag() {
        return first_letter;
    }

    @Override
    public String getBaseIndexTag() {
        return first_letter;
    }

    @Override
    public String getBaseIndexPinyin() {
        return first_letter;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    @Override
    public String toString() {
        String target = company;
        return target.trim();
    }
}
