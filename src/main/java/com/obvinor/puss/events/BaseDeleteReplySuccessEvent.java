/*
 * Has no fields or methods, so only the type itself conveys anything.
 */
package com.obvinor.puss.events;

public class BaseDeleteReplySuccessEvent {
}
