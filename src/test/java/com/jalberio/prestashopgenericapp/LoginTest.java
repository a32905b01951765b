/*
 * Robolectric tests that drive the app's login screens against the test store fixture: email login
 * and its validation, the forgot-password panel, the signup form built from the store's
 * registration_fields, Google and Facebook logins, logout, and the guest tab of the checkout
 * login. Each test starts at the home screen and reaches a screen by tapping a drawer entry. It
 * then takes the Intent that screen started with next() and builds the target activity with
 * open(), which waits for its progress bar to go. Assertions compare the visible texts, toasts and
 * drawer header with the store's customers and carts and with the app's preferences and cart
 * session.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.Profile;
import com.google.android.gms.auth.api.Auth;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.*;
import com.jalberio.prestashopgenericapp.fragments.GuestLoginFragment;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StoreTest {

    /**
     * Cast to GlobalClass so the tests can read the current cart session and login state directly.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Test
    public void emailLoginFromTheDrawerOpensHomeAsTheUser() throws Exception {
        LoginSignupActivity login = loginScreen();
        // The expected string is each tab title preceded by " | ". The drawer route shows only
        // Login and Sign up, while the checkout route adds a guest tab.
        assertEquals(" | " + label(R.string.app_text_login) + " | " + label(R.string.app_text_signup), texts(login.findViewById(R.id.tabs)));
        logIn(login, "john@store.example", "secret123");
        MainActivity user = openHome(next(login));
        assertTrue(login.isFinishing());
        assertEquals("john@store.example", header(user));
        // Logging in ties the app's current cart session to the customer in the store's cart map.
        assertEquals("john@store.example", store.carts.get(app.getCartSessionData()).get("email").getAsString());
    }

    @Test
    public void emailLoginRefusesAnEmptyOrMalformedAddressAndAWrongPassword() throws Exception {
        LoginSignupActivity login = loginScreen();
        logIn(login, "", "secret123");
        assertEquals(label(R.string.app_text_msg_enter_email), toast());
        logIn(login, "john@store", "secret123");
        // "john@store" is not empty but has no part after a dot, so it fails the format check
        // instead of the empty check.
        assertEquals(login.getString(R.string.app_text_msg_enter_valid_email), toast());
        logIn(login, "john@store.example", "wrong");
        // The expected wording comes from calling the store's appLogin route directly with the
        // same fields, so the test follows whatever message the store returns under login_user.
        String message = reply("appLogin", "email", "john@store.example", "password", "wrong").getAsJsonObject("login_user").get("message").getAsString();
        // The reply arrives asynchronously, so the test polls for the toast instead of reading it
        // at once.
        waitUntil(() -> message.equals(toast()));
        assertFalse(login.isFinishing() || app.isLoggedIn());
    }

    @Test
    public void forgotPasswordPanelShowsTheStoresReply() throws Exception {
        LoginSignupActivity login = loginScreen();
        View panel = login.findViewById(R.id.relativeLayoutResetPassword);
        login.findViewById(R.id.textViewForgotPassword).performClick();
        // The visibility check at the top of each pass also proves that the panel stays open after
        // the first, unknown address is submitted.
        for (String email : new String[]{"nobody@store.example", "jane@store.example"}) {
            assertEquals(View.VISIBLE, panel.getVisibility());
            type(login, R.id.editTextForgetPasswordEmail, email);
            login.findViewById(R.id.buttonResetPassword).performClick();
            String message = reply("appForgotPassword", "email", email).get("message").getAsString();
            waitUntil(() -> message.equals(toast()));
        }
        // After the second reply the panel is hidden.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void signupShowsTheStoresFormAndRegistersTheCustomer() throws Exception {
        LoginSignupActivity login = loginScreen();
        ViewGroup form = (ViewGroup) login.findViewById(R.id.linearLayoutSignupFields);
        // The signup fields are added once the store's registration fields arrive, so the form
        // starts empty.
        waitUntil(() -> form.getChildCount() > 0);
        StringBuilder expected = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        Map<String, View> inputs = new HashMap<>();
        // i walks the form's child views and f walks registration_fields. A text-type field is a
        // single EditText that shows its label as a hint. Any other field is a TextView label
        // followed by its input, so i is advanced once more inside the loop. Example: firstname
        // uses one child, while newsletter uses a label plus a Spinner, moving i by 2 and f by 1.
        for (int i = 0, f = 0; i < form.getChildCount(); i++, f++) {
            JsonObject field = store.data.getAsJsonArray("registration_fields").get(f).getAsJsonObject();
            expected.append(field.get("label").getAsString()).append(' ').append(field.get("type").getAsString()).append('\n');
            View input = form.getChildAt(i);
            shown.append(input instanceof EditText ? ((EditText) input).getHint() : ((TextView) input).getText()).append(' ');
            input = input instanceof EditText ? input : form.getChildAt(++i);
            inputs.put(field.get("name").getAsString(), input);
            // Maps the widget back to the store's type name: Spinner to dropdownfield, RadioGroup
            // to radiofield, an EditText of the datetime class to datefield, one with the
            // multi-line flag to textarea, and anything else to textfield.
            shown.append(input instanceof Spinner ? "dropdownfield" : input instanceof RadioGroup ? "radiofield"
                    : (((EditText) input).getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME ? "datefield"
                    : (((EditText) input).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0 ? "textarea" : "textfield").append('\n');
        }
        assertEquals(expected.toString(), shown.toString());

        // The "other" value holds a newline, which the saved record must keep.
        for (String[] value : new String[][]{{"firstname", "Ann"}, {"lastname", "Lee"}, {"email", "ann@mail.example"}, {"password", "pass99"},
                {"birthday", "1990-05-17"}, {"other", "Hi\nthere"}}) {
            ((EditText) inputs.get(value[0])).setText(value[1]);
        }
        ((Spinner) inputs.get("newsletter")).setSelection(1);
        check((RadioGroup) inputs.get("optin"), "No");
        // The title buttons live outside the generated form, in their own radio group.
        check((RadioGroup) login.findViewById(R.id.radioGroupSignupTitles), "Mrs.");
        login.findViewById(R.id.buttonSignup).performClick();
        // Without a mobile phone the app refuses signup itself, and no customer reaches the store.
        assertEquals(AppConstants.phoneRequiredMessage, toast());
        assertNull(store.customers.get("ann@mail.example"));

        ((EditText) inputs.get("phone_mobile")).setText("5550199");
        login.findViewById(R.id.buttonSignup).performClick();
        assertEquals("ann@mail.example", header(openHome(next(login))));
        JsonObject customer = store.customers.get("ann@mail.example");
        StringBuilder saved = new StringBuilder();
        for (String name : new String[]{"firstname", "password", "gender", "birthday", "phone_mobile", "newsletter", "optin", "other"}) {
            saved.append(customer.get(name).getAsString()).append('|');
        }
        // "Mrs." is stored as gender 2, the newsletter spinner's position 1 as 0, and optin "No"
        // as 0. The newline in "other" survives.
        assertEquals("Ann|pass99|2|1990-05-17|5550199|0|0|Hi\nthere|", saved.toString());
    }

    @Test
    public void googleAccountLogsInAndTheHomeScreenFindsIt() throws Exception {
        MainActivity user = googleLogin();
        assertEquals("Gina Green", header(user));
        // googleLogin passes a photoUrl, so the header picture must come from the network.
        assertEquals(Picasso.LoadedFrom.NETWORK, photo(user));
        // The whole display name ends up in the store's firstname field.
        assertEquals("Gina Green", store.customers.get("gina@gmail.example").get("firstname").getAsString());
    }

    @Test
    public void facebookLoginReadsTheAccountOrIsCancelled() throws Exception {
        LoginSignupActivity login = loginScreen();
        login.findViewById(R.id.linearLayoutLoginWithFaceBook).performClick();
        // The first tap is answered with RESULT_CANCELED and no data. facebookLogin then taps
        // again on the same screen and succeeds.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login has been cancelled.", toast());
        MainActivity user = facebookLogin(login);
        assertEquals("Fred Fox", header(user));
        assertEquals(Picasso.LoadedFrom.NETWORK, photo(user));
        assertEquals("Fox", store.customers.get("fred@fb.example").get("lastname").getAsString());
    }

    @Test
    public void logoutClearsEachKindOfUser() throws Exception {
        LoginSignupActivity login = loginScreen();
        logIn(login, "john@store.example", "secret123");
        logOut(openHome(next(login)));
        MainActivity visitor = logOut(googleLogin());
        // After logout, a silent Google sign-in must no longer succeed.
        assertFalse(Auth.GoogleSignInApi.silentSignIn(null).get().isSuccess());
        tapDrawer(visitor, R.string.app_text_login);
        // The visitor's home opens a fresh login screen for the Facebook round.
        visitor = logOut(facebookLogin(open(LoginSignupActivity.class, next(visitor))));
        assertNull(Profile.getCurrentProfile());
        // The logged-out header no longer shows the network-loaded profile picture.
        assertNotEquals(Picasso.LoadedFrom.NETWORK, photo(visitor));
    }

    @Test
    public void checkoutLoginOffersAGuestTabAndGoesOnToTheAddressStep() throws Exception {
        // The same checkout Intent is used again later to open the login screen a second time.
        Intent checkout = checkout();
        LoginActivity login = open(LoginActivity.class, checkout);
        assertEquals(" | " + label(R.string.app_text_login) + " | " + label(R.string.app_text_signup) + " | " + label(R.string.app_text_continue_guest),
                texts(login.findViewById(R.id.tabs)));
        EditText email = guestField(login);
        assertEquals("", email.getText().toString());
        assertEquals(label(R.string.app_text_email), email.getHint().toString());
        ((View) email.getParent()).findViewById(R.id.buttonContinue).performClick();
        assertEquals(label(R.string.app_text_msg_enter_email), toast());

        email.setText("gus@mail.example");
        ((View) email.getParent()).findViewById(R.id.buttonContinue).performClick();
        assertEquals(AddNewShippingAddress.class.getName(), next(login).getComponent().getClassName());
        // A guest continue closes the login screen and records the address in the store as a guest
        // customer.
        assertTrue(login.isFinishing() && store.customers.get("gus@mail.example").get("guest").getAsBoolean());

        // Reopening the login for the same checkout prefills the guest address that was entered
        // before.
        assertEquals("gus@mail.example", guestField(open(LoginActivity.class, checkout)).getText().toString());
    }

    @Test
    public void aHomeLeftForAGoogleLoginShowsLogoutInItsDrawer() throws Exception {
        // This home is kept, not replaced by the one the Google login opens, so the test checks a
        // home screen left behind during the login.
        MainActivity home = home();
        tapDrawer(home, R.string.app_text_login);
        LoginSignupActivity login = open(LoginSignupActivity.class, next(home));
        login.findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "gina@gmail.example").putExtra("displayName", "Gina Green"));
        openHome(next(login));
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.navList);
        int g = 0;
        // The group is found by its data, which still equals the Login label. The rendered header
        // view below must show Logout instead.
        while (!label(R.string.app_text_login).equals(drawer.getExpandableListAdapter().getGroup(g))) {
            g++;
        }
        View row = drawer.getExpandableListAdapter().getGroupView(g, false, null, drawer);
        assertEquals(label(R.string.app_text_logout), ((TextView) row.findViewById(R.id.lblListHeader)).getText().toString());
    }

    // ---- helpers ----

    private JsonObject reply(String route, String... form) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            fields.put(form[i], form[i + 1]);
        }
        return store.routes.get(route).handle(fields);
    }

    /**
     * Clicks every button whose text matches. If none matches, nothing is clicked and nothing
     * fails.
     */
    private static void check(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label)) {
                group.getChildAt(i).performClick();
            }
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String label(int id) {
        return CommonHelper.getLocalizedString(app, id);
    }

    /** The app started to its home screen, with the launcher's permission prompt taken off the started list. */
    private MainActivity home() throws InterruptedException {
        // Pops every started Intent, so that a later next(home) returns the one started by a
        // drawer tap.
        MainActivity home = launchApp();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drained
        }
        return home;
    }

    private LoginSignupActivity loginScreen() throws InterruptedException {
        MainActivity home = home();
        tapDrawer(home, R.string.app_text_login);
        return open(LoginSignupActivity.class, next(home));
    }

    /** The Intent the cart's checkout button starts, with a product in the cart. */
    private Intent checkout() throws InterruptedException {
        // The home screen is started first so the app is set up before the product page. The bag's
        // checkout Intent is returned without being opened.
        home();
        ProductActivity product = open(ProductActivity.class, new Intent(app, ProductActivity.class).putExtra(AppConstants.extraProductId, "2"));
        product.findViewById(R.id.buttonAddToCart).performClick();
        ShoppingBagActivity bag = open(ShoppingBagActivity.class, next(product));
        bag.findViewById(R.id.buttonCheckout).performClick();
        return next(bag);
    }

    /** Taps the Guest tab (its title turns white) and returns the tab's e-mail field. */
    private static EditText guestField(LoginActivity login) {
        // The first child of the tab layout holds the tab views, and index 2 is the guest tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // Idling the main looper lets the tab selection and the fragment change run before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // -1 is 0xFFFFFFFF as a signed int, which is opaque white.
        assertEquals(-1, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuestLoginFragment) {
                return (EditText) fragment.getView().findViewById(R.id.editTextEmailAddress);
            }
        }
        // Returns null when no GuestLoginFragment is attached.
        return null;
    }

    private MainActivity googleLogin() throws InterruptedException {
        LoginSignupActivity login = loginScreen();
        login.findViewById(R.id.linearLayoutLoginWithGoogle).performClick();
        // The Google account is delivered as the result of the activity the tap started, carrying
        // email, displayName and photoUrl extras.
        Intent account = new Intent().putExtra("email", "gina@gmail.example").putExtra("displayName", "Gina Green")
                .putExtra("photoUrl", store.image("gina"));
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, account);
        return openHome(next(login));
    }

    private MainActivity facebookLogin(LoginSignupActivity login) throws InterruptedException {
        login.findViewById(R.id.linearLayoutLoginWithFaceBook).performClick();
        Intent account = new Intent().putExtra("email", "fred@fb.example").putExtra("first_name", "Fred")
                .putExtra("last_name", "Fox").putExtra("picture_url", store.image("fred"));
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, account);
        return openHome(next(login));
    }

    /** Taps Logout and opens the restarted home screen, checking that it is the logged-out one. */
    private MainActivity logOut(MainActivity user) throws InterruptedException {
        // The cart session is read before logout because logout must change it.
        String cart = app.getCartSessionData();
        tapDrawer(user, R.string.app_text_logout);
        MainActivity visitor = openHome(next(user));
        assertEquals(label(R.string.app_text_msg_logout), toast());
        assertEquals(label(R.string.app_text_login_signup), header(visitor));
        assertFalse(AppPreferences.isLoggedIn(app) || AppPreferences.isRegisteredUserLoggedIn(app) || AppPreferences.isGoogleLoggedIn(app) || AppPreferences.isFacebookLoggedIn(app));
        assertEquals("", AppPreferences.getLoginUserEmail(app));
        assertNotEquals(cart, app.getCartSessionData());
        return visitor;
    }

    private MainActivity openHome(Intent intent) throws InterruptedException {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return open(MainActivity.class, intent);
    }

    private static String header(MainActivity home) {
        return ((TextView) home.findViewById(R.id.textViewUserName)).getText().toString();
    }

    /** Where the drawer header's picture came from, once Picasso has delivered it. */
    private static Picasso.LoadedFrom photo(MainActivity home) throws InterruptedException {
        ImageView photo = (ImageView) home.findViewById(R.id.imageViewProfileImage);
        // Polls for up to 30 seconds. Each round advances the main looper by 100 ms and sleeps 20
        // ms of real time, so Picasso's background loading can finish. If time runs out, the
        // reflective read is made on whatever drawable is there.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // loadedFrom is a field of Picasso's drawable that is read by reflection.
        return ReflectionHelpers.getField(photo.getDrawable(), "loadedFrom");
    }

    private void tapDrawer(MainActivity home, int label) {
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.navList);
        int g = 0;
        while (!label(label).equals(drawer.getExpandableListAdapter().getGroup(g))) {
            g++;
        }
        // The click goes through the flat list position of the group's packed position, as a real
        // tap on the group row would.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
    }

    private static void logIn(Activity login, String email, String password) {
        type(login, R.id.editTextEmailAddress, email);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * setup() takes the activity through create, start and resume. Screens without a progressBar
     * return at once.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        waitUntil(() -> progress == null || progress.getVisibility() == View.GONE);
        return activity;
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // Waits until an Intent is queued, then removes it, so each started Intent is taken only
        // once.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
