/*
 * Serializable record of a stated goal and effect, with a nickname and an id.
 */
package com.obvinor.puss.common.model;

import java.io.Serializable;

public class PromiseResult implements Serializable{

	public String goal;

	public String effect;

	public String nick;

	public long id;
}
