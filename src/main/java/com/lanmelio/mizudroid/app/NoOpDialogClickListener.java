/*
 * Gives a dialog button a handler with no side effects; an AlertDialog still dismisses itself
 * after the click.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

// DialogInterface.OnClickListener that does nothing.
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
