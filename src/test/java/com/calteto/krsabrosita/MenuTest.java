/*
 * Drives the main screen's toolbar menu and buttons through Host and checks what the app hands to
 * other apps, how the exit dialog ends and the ad banner's failure toast. Each test starts through
 * AppTestBase: the phone permission is allowed only where a song must be playing, and denied where
 * the screen must stay stopped. Menu actions go through choose, and the intents they send outward
 * are read back with lastOutside.
 */
package com.calteto.krsabrosita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share, exit, WhatsApp and the ad banner, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {
    /**
     * The store link that both share texts end with.
     */
    private static final String STORE_LINK = "market://details?id=com.calteto.krsabrosita";

    // Chosen from the toolbar's menu, as a user does.
    private void choose(int item) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the menu has no item with that id, so a lost
        // menu entry fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    private Intent lastOutside() {
        // One step moves the intents the app started into host.outside, and the newest one is the
        // one just sent.
        host.step();
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void shareWhilePlayingNamesTheSong() {
        start(true);
        // The song appears in the share text only after a metadata poll has set TrackMain, so the
        // test waits for it.
        assertTrue(host.runUntil(() -> "Cancion uno".equals(MainActivity.TrackMain), 20));
        choose(R.id.action_share);
        // While playing, the share text names the track first, then the artist, then the station.
        Intent share = lastOutside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Estoy escuchando\nCancion uno - Artista uno desde Radio Ejemplo\nDescarga gratis la app en:\n " + STORE_LINK,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWhileStoppedInvitesToListen() {
        // With the permission denied nothing plays, so sharing gives the station's invitation
        // text.
        start(false);
        choose(R.id.action_share);
        assertEquals("Radio Ejemplo\nEscucha la radio en vivo desde tu celular\n" + STORE_LINK,
                lastOutside().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitOkGoesToTheHomeScreen() {
        start(false);
        choose(R.id.action_exit);
        // The exit item shows an ExitDialog, and ShadowDialog keeps the newest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Not stepped on: the process would end 500 ms later.
        Intent home = shadowOf(host.app).getNextStartedActivity();
        // OK opens the home screen as a MAIN intent with the HOME category.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void exitCancelGoesOn() {
        start(false);
        choose(R.id.action_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // One second gives a delayed exit time to surface, and Cancel must not start one.
        host.run(1);
        assertFalse(dialog.isShowing());
        assertTrue(host.outside.toString(), host.outside.isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void whatsappButtonOpensTheChat() {
        start(false);
        main.findViewById(R.id.btn_whatsapp).performClick();
        // WhatsApp opens as a VIEW of a wa.me link, for any app that takes it.
        Intent chat = lastOutside();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/5210000000000", chat.getDataString());
    }

    @Test
    public void adBannerReportsItsFailedLoad() {
        start(false);
        // The banner's failure is posted to the main looper, so the toast exists only after the
        // looper has run.
        host.run(0.5);
        assertTrue(ShadowToast.showedToast("Error al obterner ADS: no ad network here (ads stand-in)"));
    }
}
