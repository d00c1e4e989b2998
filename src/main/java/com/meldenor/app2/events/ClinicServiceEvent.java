/*
 * Event that carries a single integer operation code, which subscribers read through getOperation.
 */
package com.meldenor.app2.events;

/**
 * EventBus 事件：诊所服务有变化（如 1 表示服务被修改或删除，诊所管理页据此刷新服务列表）。
 */
public class ClinicServiceEvent {

    private final int operation;

    public ClinicServiceEvent(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }
}
