/*
 * Holds one public ThirdLogin model reference, null until assigned.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.ThirdLogin;

public class BaseThirdLoginSuccessEvent {

    public ThirdLogin thirdLogin;
}
