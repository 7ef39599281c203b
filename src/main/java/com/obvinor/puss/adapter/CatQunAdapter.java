/*
 * Declares an empty adapter class with no members or behavior.
 */
package com.obvinor.puss.adapter;

public class CatQunAdapter {
}
