/*
 * Orders patients by their sort letters through the shared PinyinOrder rule.
 */
package com.meldenor.app2.yjk.utils.compartor;

import com.meldenor.app2.json.bean.VermicelliBean;

import java.util.Comparator;

/**
 * 转诊选择患者列表按拼音首字母排序：A-Z 在前按拼音排，其它（"#"、数字等）排在最后。
 */
public class SelectPatientPinyinComparator implements Comparator<VermicelliBean> {

    @Override
    public int compare(VermicelliBean o1, VermicelliBean o2) {
        // The beans must be non-null; a null sort-letter value sorts as empty.
        return PinyinOrder.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
