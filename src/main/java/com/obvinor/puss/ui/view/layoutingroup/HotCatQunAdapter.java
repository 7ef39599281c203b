/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.obvinor.puss.ui.view.layoutingroup;

public class HotCatQunAdapter {
}
