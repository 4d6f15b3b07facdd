/*
 * Covers the transmission screen, which Splash opens once the policy is accepted and the server
 * settings are loaded unchanged. The YouTube button must open a JavaScript-enabled WebView on the
 * embed URL for the server's video id. The schedule button must list the three entries from
 * cultos.xml, or toast when the schedule URL answers 404. The menu shows the policy, restarts
 * Splash on refresh and finishes the screen on exit.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The transmission screen and the YouTube screen, opened from Splash with the server's status 1. */
@RunWith(RobolectricTestRunner.class)
public class TransmissaoTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.startStub();
        AppDriver.acceptPolicy();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void youtubeButtonShowsTheServersLiveVideo() throws Exception {
        TransmissaoActivity transmissao = AppDriver.open(AppDriver.launchSplash());
        AppDriver.click(transmissao.findViewById(R.id.youtubeButton));
        YoutubeActivity youtube = AppDriver.open(AppDriver.nextScreen());
        WebView webView = youtube.findViewById(R.id.youtubeWebView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The URL is the embed prefix followed by the id Splash received ("videoAoVivo1").
        assertEquals("https://www.youtube.com/embed/videoAoVivo1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void horarioDeCultosListsTheScheduleOrToastsWhenItCannotBeHad() throws Exception {
        TransmissaoActivity transmissao = AppDriver.open(AppDriver.launchSplash());
        AppDriver.click(transmissao.findViewById(R.id.horarioCultosButton));
        AppDriver.waitFor("the schedule", () -> ShadowDialog.getLatestDialog() != null);
        // The schedule dialog is an androidx AlertDialog, unlike the menu's policy dialog, which
        // ShadowAlertDialog reads as android.app.AlertDialog.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Domingo 09:00 - Escola Bíblica", list.getAdapter().getItem(0));
        assertEquals("Quarta 20:00 - Culto de Oração", list.getAdapter().getItem(2));

        // A value starting with "/" becomes a full URL on the stub itself; no such file exists, so
        // the stub answers 404.
        stub.settings.setProperty("urlCultosGrade", "/nenhuma.xml");
        // Splash is launched again so the changed setting is fetched.
        transmissao = AppDriver.open(AppDriver.launchSplash());
        AppDriver.click(transmissao.findViewById(R.id.horarioCultosButton));
        AppDriver.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Não foi possível carregar a grade de Horário de Cultos!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsThePolicyExitsAndRefreshes() throws Exception {
        TransmissaoActivity transmissao = AppDriver.open(AppDriver.launchSplash());
        shadowOf(transmissao).clickMenuItem(R.id.politic_privacity);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertTrue(shadowOf(policy).getMessage().toString().startsWith("POLÍTICA DE PRIVACIDADE"));

        // Refresh starts Splash and finishes this screen; exit only finishes it.
        shadowOf(transmissao).clickMenuItem(R.id.refresh);
        assertEquals(Splash.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        assertTrue(transmissao.isFinishing());

        transmissao = AppDriver.open(AppDriver.launchSplash());
        shadowOf(transmissao).clickMenuItem(R.id.exit);
        assertTrue(transmissao.isFinishing());
    }
}
