/*
 * Exposes a mobile number, a registration type and a doRegister action.
 */
package com.obvinor.puss.ui.fragment;

public interface IRegisterDispatcher {

	public void doRegister();

	public String getMobile();

	public int getRegisterType();
}
