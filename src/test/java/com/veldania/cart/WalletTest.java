/*
 * Tests the saved-wallets screen of a logged-in user against the test server. It links the first
 * wallet through the OTP dialog, first with a wrong code, then with the right one, and then
 * unlinks it. Finally it builds the screen afresh to show that the server kept the change. Every
 * step waits on the row's link label, which switches between the link and unlink strings.
 */
package com.veldania.cart;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.myaccount.SaveWalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Saved wallets of a logged-in user: linking one with the OTP the replacement server sends. */
public class WalletTest extends ServerTestBase {

    @Before
    public void loggedIn() {
        // Login comes before each test, so the wallets loaded are the user's own.
        logInAsAsha();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void walletIsLinkedWithTheOtpAfterAWrongOneThenUnlinked() {
        SaveWalletActivity screen = Robolectric.buildActivity(SaveWalletActivity.class, new Intent()).setup().get();
        LinearLayout wallets = screen.findViewById(R.id.ll_wallet);
        // Rows are added only after the server answers.
        waitFor(() -> wallets.getChildCount() > 0);
        View row = wallets.getChildAt(0);
        assertEquals("Veldania Wallet", text(row, R.id.tv_wallet_name));

        row.findViewById(R.id.tv_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_mobile);
        input.setText("9876543210");
        dialog.findViewById(R.id.tv_get_otp).performClick();
        // The server records the OTP sent for each phone; it is null until one is sent.
        waitFor(() -> server.lastOtp("9876543210") != null);
        String otp = server.lastOtp("9876543210");

        // Whichever of 0000 and 1111 differs from the real code, so this try is wrong whatever was
        // issued.
        input.setText(otp.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.tv_get_otp).performClick();
        // The error shows in the dialog's tv_otp_sent view, reached through the window's decor
        // view, and the row must still offer to link.
        waitFor(() -> screen.getString(R.string.error_invalid_otp).equals(text(dialog.getWindow().getDecorView(), R.id.tv_otp_sent)));
        assertEquals(screen.getString(R.string.link), text(row, R.id.tv_link));

        input.setText(otp);
        dialog.findViewById(R.id.tv_get_otp).performClick();
        // The dialog's single button both sends the OTP and submits it; the right code must turn
        // the row's label to unlink.
        waitFor(() -> screen.getString(R.string.unlink).equals(text(row, R.id.tv_link)));

        row.findViewById(R.id.tv_link).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.link).equals(text(row, R.id.tv_link)));
        // the server holds it unlinked: the wallets page drawn afresh offers to link it again
        SaveWalletActivity again = Robolectric.buildActivity(SaveWalletActivity.class, new Intent()).setup().get();
        LinearLayout list = again.findViewById(R.id.ll_wallet);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(screen.getString(R.string.link), text(list.getChildAt(0), R.id.tv_link));
    }
}
