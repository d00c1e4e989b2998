package com.meldenor.app2.yjk.utils.compartor;

import com.meldenor.app2.json.bean.ConversationBean;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<ConversationBean> {
    @Override
    public int compare(ConversationBean lds, ConversationBean rds) {
        // Stays 1 when only the left time is empty or parsing throws, so that entry sorts after the
        // right.
        int ret = 1;
        try {
            if (!StringUtils.isEmpty(lds.getTime())) {
                if (!StringUtils.isEmpty(rds.getTime())) {
                    Date d1 = PublicUtil.stringToDate(lds.getTime());
                    Date d2 = PublicUtil.stringToDate(rds.getTime());
                    if (null != d1 && null != d2) {
                        // Newer dates sort first; equal dates return 0.
                        ret = d2.compareTo(d1);
                    } else {
                        ret = 0;
                    }
                } else {
                    // A non-empty left time sorts before an empty right time.
                    ret = -1;
                }
            } else if (StringUtils.isEmpty(rds.getTime())) {
                ret = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
