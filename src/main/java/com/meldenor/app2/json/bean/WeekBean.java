/*
 * Serializable holder of an int weeks value and a list of AppointmentTimeBean entries, extending
 * JsonBean typed on itself; the setter stores the given list directly, with no copy.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * 一周时间表
 */
public class WeekBean extends JsonBean<WeekBean> implements Serializable {

    private int weeks;
    private List<AppointmentTimeBean> list;

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    public List<AppointmentTimeBean> getList() {
        return list;
    }

    public void setList(List<AppointmentTimeBean> list) {
        this.list = list;
    }
}
