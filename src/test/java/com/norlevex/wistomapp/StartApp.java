package com.norlevex.wistomapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Not a test: starts the app under Robolectric as a launcher would, against the stand-in server, lets the splash
 * route on its own, then prints the screen it lands on and writes a PNG of it.
 * Kept out of the default suite (surefire excludes); run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.grantAll();
        AppHost.locateAtPark();
        Activity splash = AppHost.launch();
        System.out.println("Stand-in server: " + AppHost.SERVER.baseUrl());
        System.out.println("Started " + splash.getClass().getName() + " on SDK " + android.os.Build.VERSION.SDK_INT);
        Activity screen = AppHost.follow(splash, 10000);
        if (screen == null) {
            screen = splash;
        }
        AppHost.waitFor(1000);
        System.out.println("Landed on " + screen.getClass().getName());
        System.out.print(Screens.dump(screen));
        File png = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        Screens.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
