/*
 * Drives the address flows under Robolectric: what follows a checkout login, the address form
 * built from the store's appGetAddressForm fields, the shipping and billing lists, editing from
 * the account page, and a list rebuilt by recreation. Inputs are found by row position, which must
 * follow the store's field order, and results are checked both on screen and in the store
 * fixture's customer records. handledReplies counts replies on a route so a test can wait for an
 * exact number of region or address replies before acting.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.fragments.AddressFragment;
import com.jalberio.prestashopgenericapp.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import store.AddressRoutes;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends StoreTest {

    @Test
    public void theStepAfterLoginDependsOnTheCustomersAddresses() throws Exception {
        // Jane has no addresses, so login leads to the add-address form with an empty
        // fragmentActivity extra; John has one and goes straight to the review.
        Intent jane = logIn("jane@store.example");
        assertScreen(AddNewShippingAddress.class, jane);
        assertEquals("", jane.getStringExtra("fragmentActivity"));
        assertScreen(ReviewCheckoutActivity.class, logIn("john@store.example"));
    }

    @Test
    public void theFormAddsTheAddressWithTheCountrysRegionAndGoesOnToTheReview() throws Exception {
        // Counts region replies from here: one when the form loads, two after France, three after
        // the US.
        int[] regions = handledReplies(AppConstants.routeGetRegions);
        AddNewShippingAddress form = form(logIn("jane@store.example"));
        String shown = texts(form.findViewById(R.id.linearLayoutAddressFields));
        for (JsonElement field : formFields()) {
            assertTrue(shown.contains(field.getAsJsonObject().get("label").getAsString()));
        }
        Spinner countries = (Spinner) input(form, "country_id");
        Spinner states = (Spinner) input(form, "id_state");
        assertEquals(store.data.getAsJsonArray("countries").size(), countries.getCount());
        JsonObject usa = store.data.getAsJsonArray("countries").get(0).getAsJsonObject();
        // each choice's regions are waited for: the form draws any region list that comes back
        choose(countries, "France");
        waitUntil(() -> regions[0] == 2);
        // France's reply brings no regions, so the state row, the spinner's parent, is hidden.
        assertEquals(View.GONE, ((View) states.getParent()).getVisibility());
        choose(countries, usa.get("name").getAsString());
        waitUntil(() -> regions[0] == 3);
        // The US reply fills the state spinner with one item per state in the store data.
        assertEquals(usa.getAsJsonArray("states").size(), states.getCount());
        choose(states, "New York");

        fill(form, "Jane", "Roe", "5 Elm Road", "10001", "New York", "5550123");
        form.findViewById(R.id.buttonSaveAddress).performClick();
        Intent review = next(form);
        // Jane's first and only address is the one just saved.
        JsonObject address = addresses("jane@store.example").get(0).getAsJsonObject();
        assertEquals("5 Elm Road", address.get("address_1").getAsString());
        assertEquals(usa.get("id").getAsString(), address.get("country_id").getAsString());
        // AddressRoutes.address turns the stored record into its reply form, whose state must read
        // New York.
        assertEquals("New York", AddressRoutes.address(store, address).get("state").getAsString());
        assertScreen(ReviewCheckoutActivity.class, review);
        // The review receives the new address's id in the shipping-address extra.
        assertEquals(address.get("id").getAsString(), review.getStringExtra(AppConstants.extraShippingAddressId));
    }

    @Test
    public void theFormRefusesAMissingRequiredFieldOrPhone() throws Exception {
        AddNewShippingAddress form = form(logIn("jane@store.example"));
        fill(form, "Jane", "", "5 Elm Road", "10001", "New York", "5550123");
        form.findViewById(R.id.buttonSaveAddress).performClick();
        // The toast is the field's label from the store, a colon and a space, then the localized
        // required text.
        assertEquals(formFields().get(row("lastname")).getAsJsonObject().get("label").getAsString() + ": " + CommonHelper.getLocalizedString(form, R.string.app_text_required), ShadowToast.getTextOfLatestToast());
        // With every other field filled but the phone empty, the separate phone-required message
        // shows.
        fill(form, "Jane", "Roe", "5 Elm Road", "10001", "New York", "");
        form.findViewById(R.id.buttonSaveAddress).performClick();
        assertEquals(AppConstants.phoneRequiredMessage, ShadowToast.getTextOfLatestToast());
        // Neither attempt saved anything, and the form stays open.
        assertEquals(0, addresses("jane@store.example").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void withTwoAddressesCheckoutListsThemAndGoesOnWithThePickedOne() throws Exception {
        logIn("john@store.example");
        OrderHistoryActivity account = addressesOnTheAccountPage();
        account.findViewById(R.id.buttonAddNewAddress).performClick();
        // The account page's add button opens the form, which loads as any other.
        AddNewShippingAddress form = form(next(account));
        choose((Spinner) input(form, "country_id"), "France");
        fill(form, "John", "Doe", "9 Rue Haute", "75001", "Paris", "5550199");
        form.findViewById(R.id.buttonSaveAddress).performClick();
        // Saving an address added from the account page returns to the account page.
        assertScreen(OrderHistoryActivity.class, next(form));
        JsonArray addresses = addresses("john@store.example");
        assertEquals(2, addresses.size());

        // Logging in again now leads to the address list, since John has two addresses.
        ShippingAddressActivity list = open(ShippingAddressActivity.class, logIn("john@store.example"));
        waitUntil(() -> cards(list).size() == addresses.size());
        List<View> cards = cards(list);
        assertTrue(texts(cards.get(1)).contains("9 Rue Haute"));
        // The first card's radio starts checked; tapping the second card's address area picks that
        // address instead.
        assertTrue(((RadioButton) cards.get(0).findViewById(R.id.radioButtonSelectAddress)).isChecked());
        cards.get(1).findViewById(R.id.linearLayoutAddress).performClick();
        Intent review = next(list);
        assertScreen(ReviewCheckoutActivity.class, review);
        // The review gets the picked address's id, the second stored one.
        assertEquals(addresses.get(1).getAsJsonObject().get("id").getAsString(), review.getStringExtra(AppConstants.extraShippingAddressId));

        list.findViewById(R.id.buttonAddNewAddress).performClick();
        Intent add = next(list);
        assertScreen(AddNewShippingAddress.class, add);
        // The list's add button opens the form with an empty fragmentActivity extra and the
        // shipping kind.
        assertEquals("", add.getStringExtra("fragmentActivity"));
        assertEquals("shipping", add.getStringExtra(AppConstants.shippingAddressType));
    }

    @Test
    public void anEmptyBillingListOpensTheFormWhichReturnsToTheBillingList() throws Exception {
        logIn("jane@store.example");
        // the billing kind, keyed as the form starts the list after saving a billing address
        Intent billing = new Intent(RuntimeEnvironment.getApplication(), ShippingAddressActivity.class)
                .putExtra(AppConstants.billingAddressType, "billing");
        // With no billing addresses, the list opens the form at once, passing the billing extra
        // on.
        ShippingAddressActivity empty = open(ShippingAddressActivity.class, billing);
        AddNewShippingAddress form = form(next(empty));
        assertEquals("billing", form.getIntent().getStringExtra(AppConstants.billingAddressType));
        choose((Spinner) input(form, "country_id"), "United Kingdom");
        fill(form, "Jane", "Roe", "2 High Street", "SW1A 1AA", "London", "5550177");
        form.findViewById(R.id.buttonSaveAddress).performClick();

        // After saving, the form starts the billing list again.
        ShippingAddressActivity list = open(ShippingAddressActivity.class, next(form));
        waitUntil(() -> cards(list).size() == 1);
        // The list's title shows the billing-addresses text.
        assertEquals(CommonHelper.getLocalizedString(list, R.string.app_text_billing_addresses),
                ((TextView) list.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(texts(cards(list).get(0)).contains("London"));
        // Tapping a card's radio picks its address, and the review gets its id in the billing
        // extra.
        cards(list).get(0).findViewById(R.id.radioButtonSelectAddress).performClick();
        Intent review = next(list);
        assertScreen(ReviewCheckoutActivity.class, review);
        assertEquals(addresses("jane@store.example").get(0).getAsJsonObject().get("id").getAsString(),
                review.getStringExtra(AppConstants.extraBillingAddressId));
    }

    @Test
    public void editingAnAddressFromTheAccountPageUpdatesIt() throws Exception {
        logIn("john@store.example");
        OrderHistoryActivity account = addressesOnTheAccountPage();
        cards(account).get(0).findViewById(R.id.buttonEditAddress).performClick();
        AddNewShippingAddress form = form(next(account));
        // The stored address the first card shows, read before the edit.
        JsonObject stored = addresses("john@store.example").get(0).getAsJsonObject();
        EditText city = (EditText) input(form, "city");
        assertEquals(stored.get("city").getAsString(), city.getText().toString());
        Spinner states = (Spinner) input(form, "id_state");
        // The state spinner fills only after its regions reply, so the selection is checked after
        // items appear.
        waitUntil(() -> states.getCount() > 0);
        assertEquals(AddressRoutes.address(store, stored).get("state").getAsString(), states.getSelectedItem());
        city.setText("Dallas");
        form.findViewById(R.id.buttonSaveAddress).performClick();

        // Saving an edit returns to the account page.
        OrderHistoryActivity back = open(OrderHistoryActivity.class, next(form));
        JsonArray addresses = addresses("john@store.example");
        assertEquals(1, addresses.size());
        // Still one address with the same id, so the edit updated it in place.
        assertEquals(stored.get("id"), addresses.get(0).getAsJsonObject().get("id"));
        assertEquals("Dallas", addresses.get(0).getAsJsonObject().get("city").getAsString());
        waitUntil(() -> cards(back).size() == 1);
        assertTrue(texts(back.findViewById(R.id.linearLayoutAddFragmentShippingAddress)).contains("Dallas"));
    }

    @Test
    public void aRotatedAddressListShowsEachAddressOnce() throws Exception {
        logIn("john@store.example");
        // Counts address-list replies from here: one for the first screen and one after
        // recreation.
        int[] replies = handledReplies(AppConstants.routeGetCustomerAddress);
        ActivityController<ShippingAddressActivity> list = Robolectric.buildActivity(ShippingAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShippingAddressActivity.class)).setup();
        waitUntil(() -> replies[0] == 1);
        // recreate() rebuilds the screen, which asks for the addresses again.
        list.recreate();
        waitUntil(() -> replies[0] == 2);
        // Runs pending main-thread work so the cards from both replies are in place before
        // counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each address must show once, not once per reply.
        assertEquals(addresses("john@store.example").size(), cards(list.get()).size());
    }

    // ---- helpers ----

    /** From the app's start, logs in on checkout's login screen (the cart opens it without extras); the next screen. */
    private Intent logIn(String email) throws InterruptedException {
        MainActivity home = launchApp();
        // LoginActivity is built with no extras, as the cart opens it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(home, LoginActivity.class)).setup().get();
        View form = null;
        // Keeps the view of the last LoginFragment among the added fragments; form stays null if
        // none is there.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            form = fragment instanceof LoginFragment ? fragment.getView() : form;
        }
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText(email);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("secret123");
        form.findViewById(R.id.buttonLogin).performClick();
        // Returns the Intent login starts, which depends on the customer's addresses.
        return next(login);
    }

    /** The account page (as the drawer opens it), showing the addresses from its menu. */
    private OrderHistoryActivity addressesOnTheAccountPage() throws InterruptedException {
        // Opened straight from an Intent, as the drawer would open it.
        OrderHistoryActivity account = open(OrderHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity.class));
        waitUntil(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        account.findViewById(R.id.iconMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Popup item 1 shows the addresses.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // Waits for at least one card as well as the progress bar being GONE.
        waitUntil(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE && !cards(account).isEmpty());
        return account;
    }

    /** The form, shown once its first country's regions came too (a later list would replace a country chosen meanwhile). */
    private AddNewShippingAddress form(Intent intent) throws InterruptedException {
        int[] regions = handledReplies(AppConstants.routeGetRegions);
        AddNewShippingAddress form = open(AddNewShippingAddress.class, intent);
        // Ready means the scroll view is VISIBLE and exactly the first region reply, for the
        // initial country, has been handled.
        waitUntil(() -> form.findViewById(R.id.scrollViewAddressForm).getVisibility() == View.VISIBLE && regions[0] == 1);
        return form;
    }

    /** Types first name, last name, street, postcode, city and phone. */
    private void fill(AddNewShippingAddress form, String... values) throws Exception {
        // Values must come in this order; the phone's field name comes from AppConstants.
        String[] names = {"firstname", "lastname", "address_1", "postcode", "city", AppConstants.phoneFieldName};
        for (int i = 0; i < names.length; i++) {
            ((EditText) input(form, names[i])).setText(values[i]);
        }
    }

    /** The form's input for the store's field of that name: the rows follow the store's field list. */
    private View input(AddNewShippingAddress form, String name) throws Exception {
        // Row row(name) of the fields layout, and child 1 of that row is taken as the input.
        return ((ViewGroup) ((ViewGroup) form.findViewById(R.id.linearLayoutAddressFields)).getChildAt(row(name))).getChildAt(1);
    }

    private int row(String name) throws Exception {
        JsonArray fields = formFields();
        int row = 0;
        // Linear search by name; the index is the row position. A name not in the list runs past
        // the end and JsonArray.get throws.
        while (!fields.get(row).getAsJsonObject().get("name").getAsString().equals(name)) {
            row++;
        }
        return row;
    }

    private JsonArray formFields() throws Exception {
        // Calls the store's appGetAddressForm handler directly with no params to get the same
        // fields the form shows.
        return store.routes.get("appGetAddressForm").handle(new HashMap<>()).getAsJsonArray("fields");
    }

    private JsonArray addresses(String email) {
        return store.customers.get(email).getAsJsonArray("addresses");
    }

    private static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects every position whose item equals the name, so with duplicates the last one
            // stays selected.
            if (spinner.getItemAtPosition(i).equals(name)) {
                spinner.setSelection(i);
            }
        }
        // Idles the main looper so the spinner's selection callback has run before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The address cards the screen shows. */
    private static List<View> cards(FragmentActivity activity) {
        List<View> cards = new ArrayList<>();
        // null until the first fragment is added
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // Only AddressFragment views count as cards; other fragments are skipped.
            if (fragment instanceof AddressFragment) {
                cards.add(fragment.getView());
            }
        }
        return cards;
    }

    private static void assertScreen(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails first if the Intent targets another screen, then builds and sets up that activity.
        assertScreen(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started (the launcher's permission prompt, with no target, skipped). */
    private static Intent next(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        waitUntil(() -> {
            // Takes every Intent with no component off the queue on each poll, then stops once any
            // Intent with a target is next.
            while (shadow.peekNextStartedActivity() != null && shadow.peekNextStartedActivity().getComponent() == null) {
                shadow.getNextStartedActivity();
            }
            return shadow.peekNextStartedActivity() != null;
        });
        // Returns that Intent and takes it off the queue.
        return shadow.getNextStartedActivity();
    }
}
