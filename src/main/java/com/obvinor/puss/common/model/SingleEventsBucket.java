/*
 * Pairs one ProductActDetail, tminfo, with a list of further ProductActDetail entries.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class SingleEventsBucket {
    public ProductActDetail tminfo;
    public List<ProductActDetail> acts;
}
