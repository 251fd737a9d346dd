/*
 * When the buy dialog button is pressed, writes a single byte 1 to the private file buyDialog as a
 * record of the click, then opens game.freeVersionUrl with a view intent.
 */
package com.prilanor.riverpiratesfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.FileOutputStream;

/**
 * Handles clicks on BuyDialog
 */
final class BuyClickListener implements DialogInterface.OnClickListener {

    private RiverPiratesFree game;

    BuyClickListener(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // remember that the button was clicked
        try {
            FileOutputStream outputStream;
            outputStream = game.openFileOutput("buyDialog", Context.MODE_PRIVATE);
            outputStream.write(1);
            outputStream.close();
        } catch (Exception e) {
            // ignored
        }
        // Runs whether or not the write succeeded, because any exception above is swallowed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.freeVersionUrl));
        game.startActivity(intent);
    }

}
