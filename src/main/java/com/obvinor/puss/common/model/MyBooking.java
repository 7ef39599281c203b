/*
 * Declares an empty class with no fields or methods.
 */
package com.obvinor.puss.common.model;

public class MyBooking {
}
