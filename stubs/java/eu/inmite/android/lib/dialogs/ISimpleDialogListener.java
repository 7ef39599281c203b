// Stand-in for the listener interface of the eu.inmite styled-dialogs library (not served by a
// registry): only the members that the project calls.
package eu.inmite.android.lib.dialogs;

/**
 * Told which button of a SimpleDialogFragment was pressed, with the dialog's request code.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
