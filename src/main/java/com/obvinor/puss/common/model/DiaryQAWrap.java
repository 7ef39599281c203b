/*
 * Wraps a list of DiaryQA replies; the list is not initialized.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class DiaryQAWrap {
    public List<DiaryQA> reply;
}
