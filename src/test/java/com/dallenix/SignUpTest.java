/*
 * Robolectric tests for UserRegistActivity against a test server: filling the form and signing up,
 * the server refusing input, a returning withdrawn user, the footer hiding behind the keyboard,
 * the links to the terms pages, and taking over another account through
 * RegistrationSucceedFragment. The private helpers wrap view lookups and dialogs, and most are
 * static, with click, press, until and dialog calls from the base class. pickAddress needs the
 * form already open, and submit needs the take-over fragment that openTakeOver returns. Results
 * are checked in the stored preferences, the server's user records and its per-endpoint call
 * counts.
 */
package com.dallenix;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

import retrofit2.Call;

import stub.State;

/** Sign-up (UserRegistActivity), its terms pages and the take-over of an existing account. */
public class SignUpTest extends StubTest {

    /**
     * Sets the text directly, without key events.
     */
    private static void type(UserRegistActivity regist, int field, String text) {
        ((EditText) regist.findViewById(field)).setText(text);
    }

    private static int image(UserRegistActivity regist, int button) {
        // Returns the resource id the ImageView's drawable was created from, so a button's on or
        // off state can be compared with R.drawable ids.
        return shadowOf(((ImageView) regist.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    private static boolean titled(int title) {
        // The null check comes first because no dialog may have been shown yet; the title is then
        // compared with the resolved string resource.
        return dialog() != null && dialog().isShowing()
                && context().getString(title).contentEquals(shadowOf(dialog()).getTitle());
    }

    /** With location services off, the address comes from the pickers: prefecture, then city. */
    private static void pickAddress(UserRegistActivity regist, int prefecture, int city) {
        // Turning location off makes tapping the address field open the prefecture picker.
        shadowOf(context().getSystemService(LocationManager.class)).setLocationEnabled(false);
        click(regist.findViewById(R.id.addressText));
        shadowOf(dialog()).clickOnItem(prefecture);
        press(BUTTON_POSITIVE);
        // The city picker opens only after the prefecture is confirmed, so the test waits for a
        // dialog titled textCity before choosing a city.
        until("city picker", () -> titled(R.string.textCity));
        shadowOf(dialog()).clickOnItem(city);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void signUpStoresTheUserAndOpensTheTutorial() {
        UserRegistActivity regist = openSignUp();
        click(regist.findViewById(R.id.btnFemale));
        // Tapping female switches that button's image on and male's off.
        assertEquals(R.drawable.sex_male_off, image(regist, R.id.btnMale));
        assertEquals(R.drawable.sex_female_on, image(regist, R.id.btnFemale));
        type(regist, R.id.nicknameText, "はなこ");
        type(regist, R.id.ageText, "25");
        // Prefecture 12 and city 1 are the picks that later show up as the stored address 日本, 東京都,
        // 渋谷区.
        pickAddress(regist, 12, 1);
        click(regist.findViewById(R.id.checkbox));
        click(regist.findViewById(R.id.btnSignUp));

        // dialogMessage2 is formatted with the bonus text as its one argument.
        String notice = context().getString(R.string.dialogMessage2, "登録特典として100ポイントをプレゼントしました。");
        until("sign-up notice", () -> dialogShows(notice));
        press(BUTTON_POSITIVE);
        next(regist, TutorialActivity.class);

        // After sign-up the registration code is 2, both crossing flags are 1 and the profile
        // country is JP.
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "CROSSING_FLAG"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "CROSSING_NOTICE"));
        assertEquals("JP", pref("PROFILE_COUNTRY_CD"));
        // The server record is found by the UID the app stored for this device.
        State.User user = server.state.userByUid(pref("UID"));
        assertTrue(user.isRegistered());
        assertEquals(1, user.getSex());
        assertEquals("はなこ", user.getNickname());
        assertEquals(25, user.getAge());
        assertEquals("日本, 東京都, 渋谷区", user.getAddress());
        assertEquals("JP", user.getCountry());
    }

    @Test
    public void signUpChecksTheTermsBoxAndShowsWhatTheServerRefuses() {
        UserRegistActivity regist = openSignUp();
        click(regist.findViewById(R.id.btnFemale));
        // Tapping male after female swaps both images back.
        click(regist.findViewById(R.id.btnMale));
        assertEquals(R.drawable.sex_male_on, image(regist, R.id.btnMale));
        assertEquals(R.drawable.sex_female_off, image(regist, R.id.btnFemale));
        type(regist, R.id.nicknameText, "たろう");
        type(regist, R.id.ageText, "17");
        // Prefecture 26 and city 0 fill the address field with 日本, 大阪府, 大阪市.
        pickAddress(regist, 26, 0);
        assertEquals("日本, 大阪府, 大阪市", ((TextView) regist.findViewById(R.id.addressText)).getText().toString());

        // Without the terms box ticked, sign-up stops at a dialog and users/registAll is never
        // called.
        click(regist.findViewById(R.id.btnSignUp));
        assertTrue(dialogShows(context().getString(R.string.dialogErrorConfirmTermsOfService)));
        assertEquals(0, server.calls("users/registAll"));

        click(regist.findViewById(R.id.checkbox));
        click(regist.findViewById(R.id.btnSignUp));
        // The server refuses age 17, and the account stays unregistered.
        until("refusal", () -> dialogShows("18歳未満の方はご登録いただけません。"));
        assertFalse(server.state.userByUid(pref("UID")).isRegistered());

        // Age 30 passes the form, but with the server stopped the request fails with the error
        // dialog and no activity is started.
        server.stop();
        type(regist, R.id.ageText, "30");
        click(regist.findViewById(R.id.btnSignUp));
        until("error dialog", () -> dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void aReturningUserGetsNoNoticeAndTheSearchDefaults() throws Exception {
        User old = newUser(DEVICE, "もどり", 0, 40, "35.0", "135.0");
        // The account is withdrawn on the server and its UID is stored locally, so the sign-up
        // reuses that account.
        call("secessions/execute?id=" + old.key + "&reason=1");
        AppUtils.putStringPreference(context(), "PREFS", "UID", old.uid);
        // Opened without the start chain (as Android restores it), so AppController.initialized is unset.
        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, new Intent()).setup().get();
        type(regist, R.id.nicknameText, "もどり");
        type(regist, R.id.ageText, "41");
        pickAddress(regist, 12, 0);
        click(regist.findViewById(R.id.checkbox));
        click(regist.findViewById(R.id.btnSignUp));

        // A returning user goes straight to the tutorial without the notice dialog, gets the
        // search preferences 2, 1 and 1, ends registered again and has 100 points.
        next(regist, TutorialActivity.class);
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_SEX"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_ATTACHMENT"));
        assertEquals(1, AppUtils.getIntPreference(context(), "PREFS", "SEARCH_ORDER"));
        assertTrue(server.state.userByUid(old.uid).isRegistered());
        assertEquals(100, server.state.userByUid(old.uid).getPoints());
    }

    /** The soft keyboard covers the lower part of the window: what stays visible shrinks, the window does not. */
    private static void keyboard(UserRegistActivity regist, boolean shown) {
        View window = regist.getWindow().getDecorView();
        // Shown lowers the display height by 300 pixels below the window's height, and dispatching
        // a global layout makes the activity's layout listener compare the two again.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(window.getHeight() - (shown ? 300 : 0));
        window.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void theKeyboardHidesTheFooter() {
        UserRegistActivity regist = openSignUp();
        View footer = regist.findViewById(R.id.footerLayout);
        // The nickname field must take focus before the keyboard is simulated.
        assertTrue(regist.findViewById(R.id.nicknameText).requestFocus());
        keyboard(regist, true);
        assertEquals(View.GONE, footer.getVisibility());
        keyboard(regist, false);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void termsPrivacyAndLawLinksShowTheirArticle() {
        UserRegistActivity regist = openSignUp();
        // links, headers and firstLines pair by index.
        int[] links = {R.id.terms, R.id.privacy, R.id.law};
        int[] headers = {R.string.headerTerms, R.string.headerPrivacy, R.string.headerTokusho};
        String[] firstLines = {"利用規約", "プライバシーポリシー", "特定商取引法に基づく表記"};
        for (int i = 0; i < links.length; i++) {
            click(regist.findViewById(links[i]));
            ProvisionalTermsActivity page = next(regist, ProvisionalTermsActivity.class);
            TextView content = page.findViewById(R.id.content);
            until("article " + i, () -> content.getText().length() > 0);
            assertEquals(context().getString(headers[i]), ((TextView) page.findViewById(R.id.headerTitle)).getText().toString());
            // The article text must begin with its title line followed by a newline.
            assertTrue(content.getText().toString().startsWith(firstLines[i] + "\n"));
            // Agreeing finishes the terms page.
            click(page.findViewById(R.id.btnAgreement));
            assertTrue(page.isFinishing());
        }
        // One article request is made per link, three in all.
        assertEquals(3, server.calls("articles/unAuthGetArticle"));

        // With the server stopped, the terms page shows the error dialog and leaves no progress
        // dialog open.
        server.stop();
        click(regist.findViewById(R.id.terms));
        next(regist, ProvisionalTermsActivity.class);
        until("error dialog", () -> dialogShows(context().getString(R.string.dialogErrorMessage)));
        assertFalse(progressShowing());
    }

    /** Another account that registered a mail address and password (users/registMailAddress). */
    private User otherAccount() throws Exception {
        User other = newUser("device-2", "ゆうこ", 1, 31, "34.69", "135.50");
        assertEquals("SUCCESS", call("users/registMailAddress?id=" + other.key + "&mail_address=yuko%40example.com&password=secret1"));
        return other;
    }

    private static RegistrationSucceedFragment openTakeOver(UserRegistActivity regist) {
        // The succeed link puts RegistrationSucceedFragment into the container over the form.
        click(regist.findViewById(R.id.succeed));
        RegistrationSucceedFragment fragment = (RegistrationSucceedFragment)
                regist.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment.getView());
        // It covers the sign-up form: opaque, and its empty parts take the taps.
        assertTrue(fragment.getView().isClickable());
        // An alpha of 0xFF means the background is fully opaque.
        assertEquals(0xFF, ((ColorDrawable) fragment.getView().getBackground()).getAlpha());
        return fragment;
    }

    private static void submit(RegistrationSucceedFragment takeOver, String mail, String password) {
        // requireView throws if the fragment has no view.
        View view = takeOver.requireView();
        ((EditText) view.findViewById(R.id.mailAddress)).setText(mail);
        ((EditText) view.findViewById(R.id.password)).setText(password);
        click(view.findViewById(R.id.btnSubmit));
    }

    @Test
    public void takeOverStoresTheAccountAndRestartsFromSplash() throws Exception {
        User other = otherAccount();
        UserRegistActivity regist = openSignUp();
        submit(openTakeOver(regist), "yuko@example.com", "secret1");

        until("take-over notice", () -> dialogShows(context().getString(R.string.dialogMessage33)));
        press(BUTTON_POSITIVE);
        Intent splash = shadowOf(regist).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(regist.isFinishing());
        assertEquals(other.uid, pref("UID"));
        assertEquals(server.state.userByUid(other.uid).getKey(), pref("ONETIME_KEY"));
        assertEquals(2, AppUtils.getIntPreference(context(), "PREFS", "REGIST_CD"));
    }

    @Test
    public void passwordsGoInTheRequestBodyNotTheAddress() {
        // The calls are only built, never executed; their requests are inspected.
        ApiService api = ((AppController) context()).getApiService();
        for (Call<String> call : Arrays.asList(api.preLoginSucceed("yuko@example.com", "secret1"),
                api.succeed("key", "yuko@example.com", "secret1"), api.registMailAddress("key", "yuko@example.com", "secret1"))) {
            // Each of the three calls must be a POST with no password query parameter in its URL.
            assertEquals("POST", call.request().method());
            assertNull(call.request().url().queryParameter("password"));
        }
    }

    @Test
    public void takeOverNeedsBothFieldsAndShowsTheServersRefusal() throws Exception {
        otherAccount();
        UserRegistActivity regist = openSignUp();
        String uid = pref("UID");
        RegistrationSucceedFragment takeOver = openTakeOver(regist);

        // A missing address or password shows dialogMessage26 without any users/preLoginSucceed
        // call.
        submit(takeOver, "yuko@example.com", "");
        assertTrue(dialogShows(context().getString(R.string.dialogMessage26)));
        submit(takeOver, "", "secret1");
        assertTrue(dialogShows(context().getString(R.string.dialogMessage26)));
        assertEquals(0, server.calls("users/preLoginSucceed"));

        // A wrong password is refused by the server, and the stored UID is still the one from
        // before.
        submit(takeOver, "yuko@example.com", "wrong");
        until("refusal", () -> dialogShows("メールアドレスまたはパスワードが違います。"));
        assertEquals(uid, pref("UID"));

        // Closing removes the fragment, leaving the container empty.
        click(takeOver.requireView().findViewById(R.id.buttonClose));
        assertNull(regist.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
