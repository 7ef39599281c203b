/*
 * Bundles one hospital with its case topics and two activity lists.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class HospitalDetial {
    public Hospital hospital;
    public List<Topic> caseList;
    public List<RecommendEvents> acts;

    public List<EventsAllInOne> actList;
}
