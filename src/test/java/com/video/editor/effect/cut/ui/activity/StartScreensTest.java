/*
 * Checks the navigation of the start screens under Robolectric. The launch screen opens the main
 * screen and finishes itself. The main screen's settings button opens the settings screen. Each
 * settings button fires its intent: mail, privacy page, app share and close.
 */
package com.video.editor.effect.cut.ui.activity;

import android.content.Intent;

import com.fast.square.video.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void launchOpensMainScreen() {
        // setup() runs the full create-start-resume sequence, so whatever the launch screen starts
        // on its way up is recorded.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void mainSetOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the started intent; the settings screen itself is not built.
        main.findViewById(R.id.main_set).performClick();
        assertEquals(SetActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonsFireTheirIntents() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(set);
        set.findViewById(R.id.contaceus).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries the contact address from resources as a mailto: URI.
        assertEquals("mailto:" + set.getString(R.string.contact_mail), mail.getDataString());
        set.findViewById(R.id.privacy).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(set.getString(R.string.privacy_url), page.getDataString());
        set.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app share is wrapped in a chooser; the inner send intent is read from EXTRA_INTENT
        // and must carry the store link as its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(set.getString(R.string.store_url), send.getStringExtra(Intent.EXTRA_TEXT));
        // The button with id black closes the settings screen.
        set.findViewById(R.id.black).performClick();
        assertTrue(set.isFinishing());
    }
}
