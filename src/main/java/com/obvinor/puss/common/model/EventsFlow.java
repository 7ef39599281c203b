/*
 * Holds one flow image plus a list of steps and a list of notes.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class EventsFlow {
    public String flowimg;//流程图某个活动的流程图
    public List<String> step;//→连接成一张图
    public List<String> ps;//流程图备注
}
