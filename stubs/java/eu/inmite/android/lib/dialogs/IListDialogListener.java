// Stand-in for the listener interface of the eu.inmite styled-dialogs library (not served by a
// registry): only the members that the project calls.
package eu.inmite.android.lib.dialogs;

/**
 * Told which item of a ListDialogFragment was picked: its label and its position.
 */
public interface IListDialogListener {

    void onListItemSelected(String value, int number);
}
