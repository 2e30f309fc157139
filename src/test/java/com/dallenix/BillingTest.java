/*
 * Checks the point purchase screen (BillingFragment) inside MainActivity against the stub server,
 * with store purchases handed straight to the app's billing lifecycle. Tests sign in, build
 * MainActivity, switch to the point screen with btnNavPoint and wait for the fragment to take
 * R.id.container. Points are granted from the server side: only for a token the server state marks
 * paid, and only once per token. Other tests stop the server partway through, to check that late
 * failures close the progress dialog and that the screen survives its activity being stopped.
 */
package com.dallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class BillingTest extends StubTest {

    /**
     * The activity being driven; pointScreen and storeDelivers both read it, so openMain or an
     * explicit assignment must come first.
     */
    private MainActivity main;

    private MainActivity openMain(User user) {
        // Signing in before the activity is built lets it start with a session.
        signIn(user, 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private BillingFragment pointScreen() {
        main.findViewById(R.id.btnNavPoint).performClick();
        // The button's fragment change lands later, so the container is polled until it holds a
        // BillingFragment.
        until("point screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillingFragment);
        return (BillingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String points(BillingFragment screen) {
        return ((TextView) screen.getView().findViewById(R.id.pointText)).getText().toString();
    }

    /** What the store hands the app when a purchase completes; only a test can make one here. */
    private void storeDelivers(String token, String productId) throws Exception {
        // The billing library parses this JSON. Only the product id and token vary per call;
        // purchaseState 0 and acknowledged false describe an unconfirmed completed purchase.
        // Response code 0 is BillingResponseCode.OK, as the store's listener would receive it.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.dallenix\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":false}", "signature");
        ((AppController) main.getApplication()).getBillingLifecycle()
                .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
    }

    @Test
    public void pointButtonOpensTheWebPaymentPageWhenTheServerSaysSo() throws Exception {
        // While the server rejects home, the point button opens WebViewActivity on a page under
        // the server's base URL instead of the point screen.
        server.state.setHomeReject(true);
        signIn(newUser(DEVICE, "はなこ", 1, 25, "35.69", "139.70"), 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = next(splash, MainActivity.class);
        main.findViewById(R.id.btnNavPoint).performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").startsWith(server.baseUrl()));

        // With the server stopped, the button still switches to the point screen.
        server.stop();
        pointScreen();

        // The user leaves before the reply; the point screen is there on return.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        main = left.get();
        main.findViewById(R.id.btnNavPoint).performClick();
        left.pause().stop();
        until("point screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillingFragment);
        left.start().resume();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    @Test
    public void productsThatFailToLoadAfterTheScreenIsGoneLeaveNoProgressDialog() throws Exception {
        signIn(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"), 2);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting until the main screen's own requests are done means the stopped server fails
        // only the products load.
        until("main screen loaded", () -> server.quietFor(300) && !progressShowing());
        server.stop();
        // commitNow makes the replacement immediate, so its progress dialog is already up when
        // checked. Destroying the activity then leaves the failed load to close it.
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, new BillingFragment()).commitNow();
        assertTrue(progressShowing());
        screen.pause().stop().destroy();
        until("progress closed", () -> !progressShowing());
    }

    @Test
    public void pointScreenShowsPointsAndProductsAndTheStoreRefusesWithoutDetails() throws Exception {
        openMain(newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70"));
        BillingFragment screen = pointScreen();
        ListView products = screen.getView().findViewById(R.id.listView);
        // The stub offers six products and starts the user at 100pt; row 0 reads 75pt. Tapping it
        // shows the billing error dialog, because the store refuses without details here.
        until("products and points", () -> products.getCount() == 6 && points(screen).equals("100pt"));
        shadowOf(products).populateItems();
        assertEquals("75pt", ((TextView) products.getChildAt(0).findViewById(R.id.title)).getText().toString());

        products.performItemClick(products.getChildAt(0), 0, 0);
        assertTrue(dialogShows(context().getString(R.string.dialogGooglePlayBillingErrorMessage)));
    }

    @Test
    public void aPaidPurchaseIsGrantedOnceAndOthersAreRefused() throws Exception {
        User user = newUser("dev-2", "はなこ", 1, 25, "35.69", "139.70");
        openMain(user);
        BillingFragment screen = pointScreen();
        until("points", () -> points(screen).equals("100pt"));

        // Only a token marked paid is granted. For example, token-1 for gksan01500 adds 150
        // points, taking 100 to 250, shown through dialogMessage34 with "150".
        server.state.markPaid("token-1", "gksan01500");
        storeDelivers("token-1", "gksan01500");
        until("granted", () -> dialogShows(context().getString(R.string.dialogMessage34, "150")));
        assertEquals(250, server.state.userById(user.id).getPoints());
        until("refreshed", () -> points(screen).equals("250pt"));

        // Delivering token-1 again and delivering token-2, which was never marked paid, each show
        // the server's own refusal text, and the points stay at 250.
        storeDelivers("token-1", "gksan01500");
        until("refused twice", () -> dialogShows("この購入は処理済みです。"));
        storeDelivers("token-2", "gksan20000");
        until("refused unpaid", () -> dialogShows("購入を確認できませんでした。"));
        assertEquals(250, server.state.userById(user.id).getPoints());
    }
}
