/*
 * Robolectric tests of MainActivity. It loads the home page with the bridge, and
 * toggleFloatWindow(1) from the bridge leads either to the overlay permission screen or to the
 * capture consent. The consent answer decides whether FloatingInfoService starts with the consent
 * extras.
 */
package com.nutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.floating.AppConstants;
import app.floating.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    // setup() runs create, start and resume, so the page is loaded and the activity is registered
    // on the EventBus.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // Destroying the activity unregisters it, so a later test's bridge event does not reach this
    // one.
    controller.destroy();
  }

  @Test
  public void launchLoadsTheHomePageWithTheBridge() {
    ShadowWebView web = shadowOf(activity.webView);
    assertEquals(AppConstants.doctorExamUrl, web.getLastLoadedUrl());
    assertTrue(web.getJavascriptInterface(AppConstants.jsBridgeName) instanceof JsBridge);
  }

  /** Sends toggleFloatWindow(1) with the overlay permission and answers the capture consent. */
  private Intent openWithConsent(int resultCode, Intent data) {
    ShadowSettings.setCanDrawOverlays(true);
    new JsBridge().toggleFloatWindow(1);
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
    assertEquals(MainActivity.REQUEST_CAPTURE, request.requestCode);
    // This feeds the answer to onActivityResult as the consent screen would. The next started
    // service is null if none started.
    shadow.receiveResult(request.intent, resultCode, data);
    return shadowOf(activity.getApplication()).getNextStartedService();
  }

  @Test
  public void grantedConsentStartsTheFloatingWindow() {
    Intent consent = new Intent("consent");
    Intent started = openWithConsent(Activity.RESULT_OK, consent);
    assertEquals(FloatingInfoService.class.getName(), started.getComponent().getClassName());
    assertEquals(Activity.RESULT_OK, started.getIntExtra(FloatingInfoService.EXTRA_RESULT_CODE, 0));
    assertEquals("consent", ((Intent) started.getParcelableExtra(FloatingInfoService.EXTRA_DATA)).getAction());
  }

  @Test
  public void refusedConsentStartsNothing() {
    // RESULT_CANCELED fails the RESULT_OK check, so no service start is recorded.
    assertNull(openWithConsent(Activity.RESULT_CANCELED, null));
  }

  @Test
  public void withoutOverlayPermissionItOpensThePermissionScreen() {
    ShadowSettings.setCanDrawOverlays(false);
    new JsBridge().toggleFloatWindow(1);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
    assertEquals("package:com.sinldo.mvra", opened.getDataString());
    // Nothing else starts, so the consent request waits for another toggle after the permission is
    // granted.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
