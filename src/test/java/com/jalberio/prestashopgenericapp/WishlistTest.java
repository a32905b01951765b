/*
 * Checks the wishlist screen against the wishlist that the store server keeps for its test
 * customer. Each test logs in through the login screen and adds products with the app's own
 * helper. It then builds the wishlist screen from the Intent the add or the home toolbar icon
 * started, since nothing launches it by itself. wishlist() rereads the store's record on every
 * call, so the waits poll the server's state. The count is checked both in GlobalClass and in
 * AppPreferences.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest extends StoreTest {
    /**
     * Cast to GlobalClass so the in-memory wishlist count can be read next to the stored
     * preference.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    /** Starts the app, logs John in through the login screen the drawer opens; returns the home it reopens. */
    private ActivityController<MainActivity> logIn() throws InterruptedException {
        MainActivity home = launchApp();
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, new Intent(home, LoginSignupActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmailAddress)).setText("john@store.example");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret123");
        login.findViewById(R.id.buttonLogin).performClick();
        // The activity the login screen starts next is built as the new home; its controller is
        // returned so tests can drive its lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        waitUntil(() -> controller.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return controller;
    }

    /** The screen started next (the launcher's permission prompt, with no component, is skipped). */
    private static Intent nextStarted(Activity screen) throws InterruptedException {
        // Intents with no component are dropped from the queue as they are seen; the wait ends at
        // the first Intent that names a screen, or fails after 30 seconds.
        waitUntil(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(screen).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Adds the products through the app's own call; returns the wishlist screen the last add opens. */
    private Intent add(Activity from, String... productIds) throws InterruptedException {
        // With no ids this returns null.
        Intent opened = null;
        for (String productId : productIds) {
            CommonHelper.addProductToWishlist(app, from, productId);
            // Each started Intent is consumed before the next add, so they do not pile up; only
            // the last one is returned.
            opened = nextStarted(from);
        }
        return opened;
    }

    private static Intent tapWishlistIcon(MainActivity home) throws InterruptedException {
        // Passes the toolbar's wishlist item straight to onOptionsItemSelected, as a tap on the
        // icon would.
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_wishlist));
        return nextStarted(home);
    }

    private WishlistActivity open(Intent intent) throws InterruptedException {
        assertEquals(WishlistActivity.class.getName(), intent.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(WishlistActivity.class, intent).setup().get());
    }

    /** Waits until the screen shows what the store has: one card per item, or the empty layout. */
    private WishlistActivity loaded(WishlistActivity wishlist) throws InterruptedException {
        // Done when the store's list is empty and the empty layout shows, or when the content
        // shows with exactly one card per stored item.
        waitUntil(() -> wishlist().size() == 0 ? visible(wishlist, R.id.linearLayoutEmptyWishlist)
                : visible(wishlist, R.id.linearLayoutParentView) && cards(wishlist).getChildCount() == wishlist().size());
        return wishlist;
    }

    private JsonArray wishlist() {
        JsonObject john = store.customers.get("john@store.example");
        // A customer record with no "wishlist" key counts as empty; the new array is not stored
        // back.
        return john.has("wishlist") ? john.getAsJsonArray("wishlist") : new JsonArray();
    }

    /** Taps Remove on a card and waits until the store's reply is handled. */
    private void remove(WishlistActivity wishlist, int card) throws InterruptedException {
        int before = wishlist().size();
        cards(wishlist).getChildAt(card).findViewById(R.id.buttonRemove).performClick();
        // Waits on the store's list first, then on the screen catching up with it.
        waitUntil(() -> wishlist().size() < before);
        loaded(wishlist);
    }

    private static ViewGroup cards(WishlistActivity wishlist) {
        return (ViewGroup) wishlist.findViewById(R.id.linearLayoutAddFragmentCartItems);
    }

    private static boolean visible(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /**
     * Both the in-memory count and the stored preference have to agree with count.
     */
    private void assertCount(int count) {
        assertEquals(count, app.getWishlistCount());
        assertEquals(count, AppPreferences.getWishlistItemCount(app));
    }

    @Test
    public void homeIconShowsOneCardPerItemOrTheEmptyLayoutAndKeepsTheCount() throws Exception {
        MainActivity home = logIn().get();
        WishlistActivity wishlist = open(tapWishlistIcon(home));
        // A new login starts with nothing in the wishlist.
        assertTrue(visible(wishlist, R.id.linearLayoutEmptyWishlist) && !visible(wishlist, R.id.progressBar));
        assertCount(0);

        add(home, "2", "6");
        wishlist = open(tapWishlistIcon(home));
        assertTrue(!visible(wishlist, R.id.progressBar) && !visible(wishlist, R.id.linearLayoutEmptyWishlist));
        String remove = " | " + CommonHelper.getLocalizedString(app, R.string.app_text_remove);
        JsonObject jacket = store.product("2");
        double price = jacket.get("price").getAsDouble();
        int discount = jacket.get("discount").getAsInt();
        // Cards show name, full price, discounted price, percentage off and Remove; a price of 100
        // with discount 20 gives 100 × 80 / 100 = 80.
        assertEquals(" | Denim Jacket | " + store.price(price) + " | " + store.price(price * (100 - discount) / 100) + " | " + discount + "% off" + remove,
                texts(cards(wishlist).getChildAt(0)));
        TextView jacketPrice = (TextView) cards(wishlist).getChildAt(0).findViewById(R.id.textViewPrice);
        // The full price of a discounted item is drawn struck through.
        assertTrue((jacketPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        JsonObject belt = store.product("6");
        // The belt card shows a single price, with no second price and no percentage.
        assertEquals(" | " + belt.get("name").getAsString() + " | " + store.price(belt.get("price").getAsDouble()) + remove,
                texts(cards(wishlist).getChildAt(1)));
        assertCount(wishlist().size());
    }

    @Test
    public void removingAnItemDropsItsCardAndTheCountFollowsDownToTheEmptyLayout() throws Exception {
        MainActivity home = logIn().get();
        WishlistActivity wishlist = open(add(home, "2", "6"));
        // Card 0 is the jacket, so product 6 is the one left in the store.
        remove(wishlist, 0);
        assertEquals(1, wishlist().size());
        assertEquals("6", wishlist().get(0).getAsJsonObject().get("product_id").getAsString());
        assertEquals(" | Leather Belt", texts(cards(wishlist).getChildAt(0).findViewById(R.id.textViewProductName)));
        assertCount(1);

        remove(wishlist, 0);
        assertTrue(visible(wishlist, R.id.linearLayoutEmptyWishlist) && !visible(wishlist, R.id.linearLayoutParentView));
        assertCount(0);
    }

    @Test
    public void backOrUpFinishesAndTheHomeBadgeShowsTheNewCount() throws Exception {
        ActivityController<MainActivity> home = logIn();
        add(home.get(), "2", "6");
        CommonHelper.updateCartCount(app, 1); // a cart badge too: the refresh on leaving also draws it
        WishlistActivity wishlist = open(tapWishlistIcon(home.get()));
        // Home is paused and stopped as it would be under the wishlist screen, so restarting it
        // later runs its refresh.
        home.pause().stop();
        remove(wishlist, 0);
        wishlist.onBackPressed();
        assertTrue(wishlist.isFinishing());
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View badge = ((Toolbar) home.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_wishlist).getActionView();
        // The badge on the home toolbar shows the store's new size, 1.
        assertEquals(" | " + wishlist().size(), texts(badge));

        wishlist = open(tapWishlistIcon(home.get()));
        // The toolbar's up arrow finishes the screen as back does.
        shadowOf(wishlist).clickMenuItem(android.R.id.home);
        assertTrue(wishlist.isFinishing());
    }

    @Test
    public void aRemoveTheStoreRefusesOrCannotAnswerLeavesTheCountAsTheStoreHasIt() throws Exception {
        MainActivity home = logIn().get();
        WishlistActivity wishlist = open(add(home, "2", "6", "7"));
        View remove = cards(wishlist).getChildAt(0).findViewById(R.id.buttonRemove);
        // Two taps before the reply send the same removal twice; the store refuses the second one,
        // and the test waits for its message to show as a toast.
        remove.performClick();
        remove.performClick();
        waitUntil(() -> "This product is not in your wishlist.".equals(ShadowToast.getTextOfLatestToast()));
        loaded(wishlist);
        // Three items less one removal leaves 2.
        assertCount(2);

        // With the server stopped, the next removal fails; the card stays and the count is
        // unchanged.
        store.stop();
        cards(wishlist).getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        waitUntil(() -> CommonHelper.getLocalizedString(app, R.string.app_text_msg_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cards(wishlist).getChildCount());
        assertCount(2);
    }

    @Test
    public void aRotatedWishlistShowsEachItemOnceAndStillRemovesByTag() throws Exception {
        MainActivity home = logIn().get();
        Intent intent = add(home, "2", "6");
        ActivityController<WishlistActivity> controller = Robolectric.buildActivity(WishlistActivity.class, intent).setup();
        loaded(controller.get());
        // recreate rebuilds the activity as a rotation would; the wait and the idle let it finish
        // loading before the cards are counted.
        controller.recreate();
        WishlistActivity wishlist = controller.get();
        waitUntil(() -> !visible(wishlist, R.id.progressBar));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 2 cards, so the rebuilt screen did not add its items twice.
        assertEquals(2, cards(wishlist).getChildCount());

        // Removing the second card (the belt) leaves the jacket.
        remove(wishlist, 1);
        assertEquals(" | Denim Jacket", texts(cards(wishlist).getChildAt(0).findViewById(R.id.textViewProductName)));
        assertCount(1);
    }

    @Test
    public void aWishlistTheStoreCannotSendEndsItsSpinnerWithAMessage() throws Exception {
        MainActivity home = logIn().get();
        Intent intent = tapWishlistIcon(home);
        // The Intent is taken while the server runs, then the server is stopped, so the screen's
        // first load fails.
        store.stop();
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class, intent).setup().get();
        waitUntil(() -> !visible(wishlist, R.id.progressBar));
        // The failed load ends its spinner and shows the general error message as a toast.
        assertEquals(CommonHelper.getLocalizedString(app, R.string.app_text_msg_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
