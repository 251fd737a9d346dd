package com.prilanor.riverpiratesfree;

import android.content.DialogInterface;

/**
 * Handles clicks on a "dismiss" button on AlertDialogs
 */
final class DismissListener implements DialogInterface.OnClickListener {

    DismissListener(RiverPiratesFree game) {
        super();
    }

    /**
     * Does nothing, so the dialog just closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
