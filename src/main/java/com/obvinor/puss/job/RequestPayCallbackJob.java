/*
 * Declares an empty class in the job package, with no members.
 */
package com.obvinor.puss.job;

public class RequestPayCallbackJob {
}
