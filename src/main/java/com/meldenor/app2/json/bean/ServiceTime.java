/*
 * Serializable holder for two integer ids, doctor_service_id and week_time_id, with plain getters
 * and setters; both stay 0 until set.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

public class ServiceTime implements Serializable {
    private int doctor_service_id;
    private int week_time_id;


    public int getDoctor_service_id() {
        return doctor_service_id;
    }

    public void setDoctor_service_id(int doctor_service_id) {
        this.doctor_service_id = doctor_service_id;
    }

    public int getWeek_time_id() {
        return week_time_id;
    }

    public void setWeek_time_id(int week_time_id) {
        this.week_time_id = week_time_id;
    }
}
