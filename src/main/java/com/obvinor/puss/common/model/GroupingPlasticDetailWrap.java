/*
 * Wraps one sign-up detail under the key act.
 */
package com.obvinor.puss.common.model;

public class GroupingPlasticDetailWrap {
	public GroupingSignUpDetail act;
}
