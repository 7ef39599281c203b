/*
 * Serializable wrapper that pairs a PromiseResult with two strings, surl and sinfo.
 */
package com.obvinor.puss.common.model;

import java.io.Serializable;

public class PromiseResultWrap implements Serializable{

	public String surl;

	public PromiseResult urModel;

	public String sinfo;
}
