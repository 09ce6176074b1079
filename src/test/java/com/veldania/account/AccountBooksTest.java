/*
 * Drives the address book and bank-details screens of the account section under Robolectric,
 * against the stub shop server that ServerTestBase starts for the class. Before each test the
 * shopper is logged in through AccountMenuTest's login steps. Each test then opens a screen with
 * AccountMenuTest's open helper, taps views and waits with waitFor until the server's answer has
 * been drawn. The bank flow always runs in the same order: the list, then the add card or edit
 * link, then the password check, then the form. The IFSC finder's chained spinners are walked one
 * level at a time by pick and filled. The server is started once per class, so any change a test
 * makes to its data stays visible to the later tests of this class.
 */
package com.veldania.account;

import static com.veldania.account.AccountMenuTest.drawn;
import static com.veldania.account.AccountMenuTest.open;
import static com.veldania.account.AccountMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.dialog.IfscFinderDialog;
import com.veldania.fragments.myaccount.AddBankAccountFragment;
import com.veldania.utils.network.AddressNetworkService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved addresses and bank accounts of my account, against the replacement server. */
public class AccountBooksTest extends ServerTestBase {

    @Before
    public void logIn() {
        new AccountMenuTest().logIn();
    }

    /**
     * Returns only once the progress bar has gone and an edit link exists, which means at least
     * one address card has been drawn. An empty book never gets there and would time out after 15
     * s; such a book opens the add form instead.
     */
    private static AddressBookActivity openBook() {
        AddressBookActivity book = open(AddressBookActivity.class, new Intent().putExtra("IS_FROM_MY_ACCOUNT", true));
        waitFor(() -> book.findViewById(R.id.pb_address).getVisibility() != View.VISIBLE && drawn() && book.findViewById(R.id.tv_edit) != null);
        return book;
    }

    /** How many addresses the server holds, read the way the book reads them. */
    private static int savedAddresses(android.app.Activity activity) {
        // The count starts at -1 so that the wait can tell "no answer yet" apart from an answer
        // with no addresses; a null list counts as 0.
        int[] count = {-1};
        // Sends the same fetch the book screen uses, so the count comes from the server and not
        // from any screen's state.
        new AddressNetworkService().fetchAddressList(activity, (list, code) -> count[0] = list == null ? 0 : list.size());
        waitFor(() -> count[0] >= 0);
        return count[0];
    }

    /**
     * Edits the first address line, saves, reopens the book to read it back from the server, then
     * deletes the address and expects the book to be empty, which means exactly one address is
     * expected before the delete.
     */
    @Test
    public void addressIsEditedThenDeleted() {
        AddressBookActivity book = openBook();
        book.findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = open(AddAddressActivity.class, shadowOf(book).getNextStartedActivity());
        // A selection past position 0 in the state spinner is the sign used here that the saved
        // address has been loaded into the form. Only then is the line typed.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spinner_state)).getSelectedItemPosition() > 0);
        ((EditText) edit.findViewById(R.id.et_address1)).setText("14 Lake Road");
        edit.findViewById(R.id.tv_save).performClick();
        // A successful save closes the edit screen, so waiting for it to finish waits for the
        // server's reply.
        waitFor(edit::isFinishing);

        // A new screen is opened so the address shown comes from a fresh fetch, not from the old
        // screen's list.
        AddressBookActivity again = openBook();
        assertTrue(text(again, R.id.tv_address).startsWith("14 Lake Road"));
        again.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Every poll sends its own fetch and runs a nested waitFor until that fetch returns, so
        // the server may be asked several times before the delete shows.
        waitFor(() -> savedAddresses(again) == 0);
        // an empty book opens straight on the add form
        AddressBookActivity empty = open(AddressBookActivity.class, new Intent().putExtra("IS_FROM_MY_ACCOUNT", true));
        // The empty book starts another screen on its own, so the test waits for that start
        // instead of for a drawn list.
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        assertEquals(AddAddressActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits for the edit link of an account card, so it needs at least one saved bank account on
     * the server.
     */
    private static BankingDetailsActivity openBanks() {
        BankingDetailsActivity bank = open(BankingDetailsActivity.class, new Intent());
        waitFor(() -> drawn() && bank.findViewById(R.id.tv_bankingdetails_editaccount) != null);
        return bank;
    }

    /** The account password the bank forms ask for first. */
    private static void verifyPassword(BankingDetailsActivity bank) {
        // The bank forms come after a password step: the password option is chosen and the
        // password sent, and the add-account button only exists once the form has replaced that
        // step.
        waitFor(() -> drawn() && bank.findViewById(R.id.btn_banking_details_verify) != null);
        bank.findViewById(R.id.rg_banking_details_pwd).performClick();
        ((EditText) bank.findViewById(R.id.et_banking_details_enter_pwd)).setText("secret123");
        bank.findViewById(R.id.btn_banking_details_verify).performClick();
        waitFor(() -> drawn() && bank.findViewById(R.id.btn_banking_details_add_account) != null);
    }

    private static BankingDetailsActivity openAddCheck() {
        return tapAddCard(openBanks());
    }

    /** The bank list's "add account" card: first the account check. */
    private static BankingDetailsActivity tapAddCard(BankingDetailsActivity bank) {
        // The add card is the last item of the list, and RecyclerView only lays out rows that are
        // on screen, so findViewById would return null until the list has been scrolled to the
        // end.
        RecyclerView accounts = bank.findViewById(R.id.recyclerview_bankingdetails);
        accounts.scrollToPosition(accounts.getAdapter().getItemCount() - 1);
        waitFor(() -> drawn() && bank.findViewById(R.id.cardview_bankingdetails_add_new_account) != null);
        bank.findViewById(R.id.cardview_bankingdetails_add_new_account).performClick();
        return bank;
    }

    private static BankingDetailsActivity openAddForm() {
        BankingDetailsActivity bank = openAddCheck();
        verifyPassword(bank);
        return bank;
    }

    /**
     * Waits until the latest toast has exactly this text and returns it; if the toast never comes,
     * the wait fails after 15 s.
     */
    private static String toastIs(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        return message;
    }

    /**
     * The account number is typed twice with the same digits and the terms box is ticked, so every
     * check the form makes passes and the success toast is expected.
     */
    @Test
    public void bankAccountIsAdded() {
        BankingDetailsActivity bank = openAddForm();
        ((EditText) bank.findViewById(R.id.et_bank_account_number)).setText("998877665544");
        ((EditText) bank.findViewById(R.id.et_confirm_bank_account_number)).setText("998877665544");
        ((EditText) bank.findViewById(R.id.et_enter_ifsc)).setText("SBIN0000691");
        ((EditText) bank.findViewById(R.id.et_account_holder_name)).setText("Asha Rao");
        ((android.widget.CheckBox) bank.findViewById(R.id.checkbox_banking_details_tnc)).setChecked(true);
        bank.findViewById(R.id.btn_banking_details_add_account).performClick();
        toastIs("Banking account added successfully");
    }

    /**
     * Edits the holder name of the first account, then deactivates it, and checks both after
     * reopening the list so that the server's copy is read.
     */
    @Test
    public void bankAccountIsEditedThenDeactivated() {
        BankingDetailsActivity bank = openBanks();
        bank.findViewById(R.id.tv_bankingdetails_editaccount).performClick();
        verifyPassword(bank);
        // Waits until the form has been filled with the stored holder name; typing before that
        // would let the loaded value replace the new one.
        waitFor(() -> text(bank, R.id.et_account_holder_name).length() > 0);
        ((EditText) bank.findViewById(R.id.et_account_holder_name)).setText("Asha R Rao");
        ((android.widget.CheckBox) bank.findViewById(R.id.checkbox_banking_details_tnc)).setChecked(true);
        // The same button submits both a new account and an edit; the toast text shows which one
        // the form performed.
        bank.findViewById(R.id.btn_banking_details_add_account).performClick();
        toastIs("Banking details edited successfully");

        BankingDetailsActivity again = openBanks();
        assertEquals("Asha R Rao", text(again, R.id.tv_bankingdetails_accholdername));
        again.findViewById(R.id.tv_bankingdetails_deactivateacc).performClick();
        // The deactivation is confirmed through the dialog's own positive button view, not through
        // an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // After a deactivation the card's link changes to the activate text, both on this screen
        // and on a freshly opened one.
        waitFor(() -> drawn() && again.getString(R.string.activate_account).equals(text(again, R.id.tv_bankingdetails_deactivateacc)));
        BankingDetailsActivity after = openBanks();
        waitFor(() -> drawn() && after.getString(R.string.activate_account).equals(text(after, R.id.tv_bankingdetails_deactivateacc)));
        after.findViewById(R.id.tv_bankingdetails_editaccount).performClick();
        // Editing a deactivated account is refused with a toast instead of going on to the
        // password step.
        toastIs("Activate account to edit");
    }

    /** Picks the first entry of a list once it has loaded (as a tap does: one selection event), and waits for the step it starts. */
    private static void pick(View sheet, int spinner, BooleanSupplier loaded, BooleanSupplier done) {
        waitFor(() -> drawn() && loaded.getAsBoolean());
        ((Spinner) sheet.findViewById(spinner)).setSelection(1, false);
        waitFor(() -> drawn() && done.getAsBoolean());
    }

    /**
     * The thresholds count the prompt row too: 2 means a prompt plus one entry. The bank and
     * branch levels use 3, as the comment in the test explains.
     */
    private static BooleanSupplier filled(View sheet, int spinner, int entries) {
        return () -> ((Spinner) sheet.findViewById(spinner)).getCount() >= entries;
    }

    @Test
    public void ifscFinderFillsTheBranchCode() {
        BankingDetailsActivity bank = openAddForm();
        bank.findViewById(R.id.find_ifsc).performClick();
        // The finder is a DialogFragment looked up by its tag, and its views are reached through
        // requireView once it exists.
        waitFor(() -> bank.getSupportFragmentManager().findFragmentByTag(IfscFinderDialog.TAG) != null);
        View sheet = ((DialogFragment) bank.getSupportFragmentManager().findFragmentByTag(IfscFinderDialog.TAG)).requireView();
        View code = sheet.findViewById(R.id.ifsc_code);
        // state, city, bank (after its prompt) and branch (before "Other")
        pick(sheet, R.id.select_state, filled(sheet, R.id.select_state, 2), filled(sheet, R.id.select_city, 2));
        pick(sheet, R.id.select_city, filled(sheet, R.id.select_city, 2), filled(sheet, R.id.select_bank, 3));
        pick(sheet, R.id.select_bank, filled(sheet, R.id.select_bank, 3), filled(sheet, R.id.select_branch, 3));
        pick(sheet, R.id.select_branch, filled(sheet, R.id.select_branch, 3), () -> code.getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.btn_banking_details_add_account).performClick();
        // The finder's code is copied into the form's field; 11 characters means the whole code
        // has arrived.
        waitFor(() -> text(bank, R.id.et_enter_ifsc).length() == 11 && drawn());
        assertEquals(String.valueOf(((android.widget.TextView) code).getText()), text(bank, R.id.et_enter_ifsc));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the form's own look-up of the code
        // A null error on the field means that the form's own look-up accepted the copied code.
        assertEquals(null, ((TextInputLayout) bank.findViewById(R.id.til_enter_ifsc)).getError());
    }

    /** Opens the IFSC finder from the form and picks state, city, bank and branch until the branch's code shows. */
    private static View findBranchCode(BankingDetailsActivity bank) {
        bank.findViewById(R.id.find_ifsc).performClick();
        waitFor(() -> bank.getSupportFragmentManager().findFragmentByTag(IfscFinderDialog.TAG) != null);
        View sheet = ((DialogFragment) bank.getSupportFragmentManager().findFragmentByTag(IfscFinderDialog.TAG)).requireView();
        pick(sheet, R.id.select_state, filled(sheet, R.id.select_state, 2), filled(sheet, R.id.select_city, 2));
        pick(sheet, R.id.select_city, filled(sheet, R.id.select_city, 2), filled(sheet, R.id.select_bank, 3));
        pick(sheet, R.id.select_bank, filled(sheet, R.id.select_bank, 3), filled(sheet, R.id.select_branch, 3));
        pick(sheet, R.id.select_branch, filled(sheet, R.id.select_branch, 3), () -> sheet.findViewById(R.id.ifsc_code).getVisibility() == View.VISIBLE);
        return sheet;
    }

    @Test
    public void ifscFinderReturnsTheCodeTypedForBranchOther() {
        BankingDetailsActivity bank = openAddForm();
        View sheet = findBranchCode(bank);
        Spinner branch = sheet.findViewById(R.id.select_branch);
        // The last branch entry is chosen after a code was already found, so switching to it has
        // to bring up the fields for a typed branch and code.
        branch.setSelection(branch.getCount() - 1, false); // "Other", after a code was found
        // Waits for the typed-code field to show before text is entered into it.
        waitFor(() -> drawn() && sheet.findViewById(R.id.til_ifsc_code).getVisibility() == View.VISIBLE);
        ((EditText) sheet.findViewById(R.id.et_branch_name)).setText("Lake Road");
        ((EditText) sheet.findViewById(R.id.et_ifsc_code)).setText("SBIN0000691");
        sheet.findViewById(R.id.btn_banking_details_add_account).performClick();
        waitFor(() -> text(bank, R.id.et_enter_ifsc).length() == 11 && drawn());
        assertEquals("SBIN0000691", text(bank, R.id.et_enter_ifsc));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the form's own look-up of the code
    }

    /**
     * Typing an unknown code is enough to start the form's look-up: it answers with a toast and an
     * error on the field. The checks after the submit tap are made at once, with no wait, because
     * that validation runs on the click itself.
     */
    @Test
    public void bankFormRefusesBadEntries() {
        BankingDetailsActivity bank = openAddForm();
        ((EditText) bank.findViewById(R.id.et_enter_ifsc)).setText("ABCD0999999");
        toastIs("Unknown IFSC Code");
        assertEquals("Please Enter Valid IFSC", String.valueOf(((TextInputLayout) bank.findViewById(R.id.til_enter_ifsc)).getError()));

        ((EditText) bank.findViewById(R.id.et_bank_account_number)).setText("998877665544");
        ((EditText) bank.findViewById(R.id.et_confirm_bank_account_number)).setText("998877665545");
        bank.findViewById(R.id.btn_banking_details_add_account).performClick();
        assertEquals(bank.getString(R.string.account_number_mismatch),
                String.valueOf(((TextInputLayout) bank.findViewById(R.id.til_confirm_bank_account_number)).getError()));
        assertEquals(bank.getString(R.string.account_holder_name),
                String.valueOf(((TextInputLayout) bank.findViewById(R.id.til_account_holder_name)).getError()));
        assertEquals("Please accept Terms and conditions",
                String.valueOf(((TextInputLayout) bank.findViewById(R.id.til_checkbox_banking_details_tnc)).getError()));
    }

    @Test
    public void bankCheckRefusesAnEmptyOrWrongPassword() {
        BankingDetailsActivity bank = openAddCheck();
        waitFor(() -> drawn() && bank.findViewById(R.id.btn_banking_details_verify) != null);
        TextInputLayout password = bank.findViewById(R.id.til_banking_details_enter_pwd);
        bank.findViewById(R.id.rg_banking_details_pwd).performClick();
        // The field's input type is checked to be a plain text class with the password variation:
        // a text keyboard with masked input.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) bank.findViewById(R.id.et_banking_details_enter_pwd)).getInputType()); // a text keyboard, masked
        // With nothing typed, the empty-password error is set at once, before any request.
        bank.findViewById(R.id.btn_banking_details_verify).performClick();
        assertEquals(bank.getString(R.string.error_password_cannot_be_empty), String.valueOf(password.getError()));
        ((EditText) bank.findViewById(R.id.et_banking_details_enter_pwd)).setText("secret124");
        bank.findViewById(R.id.btn_banking_details_verify).performClick();
        // A wrong password is refused by the server, so its error comes later and is waited for.
        waitFor(() -> "The password is incorrect".equals(String.valueOf(password.getError())));
        // After a refusal the form never replaced the password step, so its add button does not
        // exist.
        assertEquals(null, bank.findViewById(R.id.btn_banking_details_add_account));
    }

    /** The password's answer comes while the app is in the background: the form opens when the app is back. */
    @Test
    public void bankCheckOpensTheFormWhenThePasswordIsAnsweredInTheBackground() {
        // The activity is built with its own controller instead of the open helper, so the test
        // can drive its lifecycle by hand.
        ActivityController<BankingDetailsActivity> screen = Robolectric.buildActivity(BankingDetailsActivity.class, new Intent()).setup();
        BankingDetailsActivity bank = screen.get();
        waitFor(() -> drawn() && bank.findViewById(R.id.tv_bankingdetails_editaccount) != null);
        tapAddCard(bank);
        waitFor(() -> drawn() && bank.findViewById(R.id.btn_banking_details_verify) != null);
        bank.findViewById(R.id.rg_banking_details_pwd).performClick();
        ((EditText) bank.findViewById(R.id.et_banking_details_enter_pwd)).setText("secret123");
        bank.findViewById(R.id.btn_banking_details_verify).performClick();
        // The screen is stopped straight after the tap, so the server's answer arrives while it is
        // in the background.
        screen.pause().stop();
        // The answer still switches the container to the add-account fragment while the screen is
        // stopped.
        waitFor(() -> bank.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof AddBankAccountFragment);
        // Back in the foreground, the form's views have to be drawn and usable.
        screen.restart().resume();
        waitFor(() -> drawn() && bank.findViewById(R.id.btn_banking_details_add_account) != null);
    }
}
