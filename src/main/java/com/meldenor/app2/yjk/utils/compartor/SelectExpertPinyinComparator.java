/*
 * Orders referral doctors by their sort letters through the shared PinyinOrder rule.
 */
package com.meldenor.app2.yjk.utils.compartor;

import com.meldenor.app2.json.bean.ReferralDoctorBean;

import java.util.Comparator;

/**
 * 转诊选择专家列表按拼音首字母排序：A-Z 在前按拼音排，其它（"#"、数字等）排在最后。
 */
public class SelectExpertPinyinComparator implements Comparator<ReferralDoctorBean> {

    @Override
    public int compare(ReferralDoctorBean o1, ReferralDoctorBean o2) {
        // The beans must be non-null; only their sort letters may be null.
        return PinyinOrder.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
