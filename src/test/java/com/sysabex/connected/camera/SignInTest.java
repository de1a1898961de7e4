package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends StandInHarness {

    private AppPreferences preferences() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the app with nothing stored and picks a sign-in on the choice that it opens. */
    private LoginActivity fromSplash(int choice) throws Exception {
        launch(Splash.class);
        LoginSelectionActivity selection = launch(awaitStarted());
        click(selection, choice);
        // The type is inferred from the return type, so if the chosen button opened a screen that
        // is not a LoginActivity, this line would fail with a ClassCastException.
        return launch(awaitStarted());
    }

    /** Signs the Sysabex account in, remembered, and accepts the terms; returns the camera list's intent. */
    private Intent signInAndAcceptTerms() throws Exception {
        typeIn(fromSplash(R.id.btn_sysabex_login), "5321234567", "camera1");
        TermsAndTermisionsActivity terms = launch(awaitStarted());
        click(terms, R.id.button_accept);
        // The camera list's intent is returned but not started, so a caller can start it and keep
        // the controller, or only check its class.
        return awaitStarted();
    }

    @Test
    public void sysabexSignInOpensTheTermsAndRemembersTheAccount() throws Exception {
        LoginActivity login = typeIn(fromSplash(R.id.btn_sysabex_login), "5321234567", "camera1");

        Intent next = awaitStarted();
        assertEquals(TermsAndTermisionsActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the terms markup that the portal answered with.
        assertTrue(next.getStringExtra("extra.terms.and.conditions").contains("Terms of use"));
        assertTrue(login.isFinishing());
        assertEquals("5321234567", preferences().getUserName());
        // typeIn turned remember-me on, so a token is stored.
        assertTrue(preferences().getToken().length() > 0);

        // A fresh screen shows the user name, so the name is read back from preferences and is not
        // left over in the first screen's fields.
        LoginActivity again = launch(SysabexLoginActivity.class);
        assertEquals("5321234567", text(again, R.id.input_user_name));
        // Nothing is typed here, yet the terms screen opens again, so this sign-in is made with
        // what the first one stored. Terms are still unapproved, so the terms screen is where it
        // lands.
        click(again, R.id.btn_login);
        assertEquals(TermsAndTermisionsActivity.class.getName(), awaitStarted().getComponent().getClassName());
        click(launch(SysabexLoginActivity.class), R.id.btn_sol_login);
        assertEquals(SolLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void signInNeedsBothFields() throws Exception {
        // The password is empty, so no request should be sent.
        typeIn(SysabexLoginActivity.class, "5321234567", "");

        // The toast is checked without await: the missing field is caught when the button is
        // clicked, before any request.
        assertEquals("Please fill in the user name and the password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingTheTermsOpensTheCameraListAndDecliningCloses() throws Exception {
        assertEquals(CamerasActivity.class.getName(), signInAndAcceptTerms().getComponent().getClassName());
        // Accepting was sent to the portal and stored on the account there.
        assertTrue(portal.account("5321234567").getBoolean("termsApproved"));

        TermsAndTermisionsActivity terms = launch(new Intent(RuntimeEnvironment.getApplication(), TermsAndTermisionsActivity.class)
                .putExtra("extra.terms.and.conditions", "<p>Terms</p>"));
        click(terms, R.id.button_decline);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void splashSignsInAgainWithTheStoredToken() throws Exception {
        signInAndAcceptTerms();

        // A token is now stored and the terms are approved, so Splash signs in with the token and
        // skips both the sign-in choice and the terms.
        Splash splash = launch(Splash.class);

        assertEquals(CamerasActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void solSignInFromTheChoiceKeepsTheUserForTheSplash() throws Exception {
        LoginActivity login = fromSplash(R.id.btn_sol_login);
        assertTrue(login instanceof SolLoginActivity);
        typeIn(login, "sol.user", "camera3");
        assertEquals(TermsAndTermisionsActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The SOL user is kept under its own preference, apart from the Sysabex user name.
        assertEquals("sol.user", preferences().getSolUsername());
        // The second sign-in also works with nothing typed.
        click(launch(SolLoginActivity.class), R.id.btn_login);
        assertEquals(TermsAndTermisionsActivity.class.getName(), awaitStarted().getComponent().getClassName());

        launch(Splash.class);

        // The stored SOL user alone is enough for Splash to sign in again. The SOL account's terms
        // were never approved in this test, so it lands on the terms screen.
        assertEquals(TermsAndTermisionsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordsAreToldApart() throws Exception {
        typeIn(SysabexLoginActivity.class, "5321234567", "wrong");
        // The portal's answer arrives asynchronously, so the toast is awaited instead of being
        // read at once.
        await(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));

        typeIn(SysabexLoginActivity.class, "5329876543", "camera2");
        await(() -> "Your password has expired.".equals(ShadowToast.getTextOfLatestToast()));

        // The SOL failure shows the same text as the first step, so the old toast must be cleared,
        // or the await below would pass at once.
        ShadowToast.reset();
        typeIn(SolLoginActivity.class, "sol.user", "wrong");
        await(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed SOL sign-in stores no user.
        assertNull(preferences().getSolUsername());
    }

    @Test
    public void aStoredTokenNoLongerValidIsForgotten() throws Exception {
        // The portal never issued these values, so the token sign-in that Splash makes is refused.
        preferences().setToken("stale");
        preferences().setSecret("stale");
        preferences().setUserName("5321234567");

        launch(Splash.class);

        assertEquals(SysabexLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("Your saved sign-in is no longer valid. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // The token is removed (null), while the user name is set to an empty string.
        assertNull(preferences().getToken());
        assertEquals("", preferences().getUserName());
    }

    @Test
    public void aSessionLostInTheMiddleOfARequestIsRenewed() throws Exception {
        // start, not launch, keeps the controller so the screen can be paused and resumed below.
        ActivityController<CamerasActivity> cameras = start(signInAndAcceptTerms());
        final ListView list = awaitCameraList(cameras.get());

        // Without sessions, every portal call is answered with a redirectUrl instead of data.
        portal.dropSessions();
        MyApplication.pendingRefresh = 1;
        // The adapter is cleared so the await below passes only after the repeated requests have
        // filled the list again.
        list.setAdapter(null);
        // Resuming sends the camera list's requests, which now find their session lost.
        cameras.pause().resume();

        Intent renewal = awaitStarted();
        assertEquals(Splash.class.getName(), renewal.getComponent().getClassName());
        // The renewal empties the cookie store before it opens the sign-in screen.
        assertTrue(CameraApiClient.getInstance(cameras.get()).getCookieStore().getCookies().isEmpty());
        assertTrue(renewal.getBooleanExtra("extra.for.session.timeout", false));
        // Splash signs in again with the stored token. This opens a new session, and the requests
        // waiting on it are sent once more.
        Splash splash = launch(renewal);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(splash.isFinishing());
        // the renewal opens no screen of its own (both waiting requests may ask for it)
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        }
    }
}
