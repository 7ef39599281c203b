/*
 * Holds two string lists; neither is initialized, so each may be null.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class BeautyPromise {
    public List<String> sList;//成功案例
    public List<String> tList;//微塑团警示
}
