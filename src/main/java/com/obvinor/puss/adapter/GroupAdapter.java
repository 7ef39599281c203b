/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.obvinor.puss.adapter;

public class GroupAdapter {
}
