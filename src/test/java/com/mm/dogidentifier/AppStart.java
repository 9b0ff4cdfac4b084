package com.mm.dogidentifier;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its Android host would (the README's start command): the backend stand-in, the launcher
 * activity and the activities it opens, then a PNG of the screen in target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first, so the launched screens' requests find a server.
        AppHost.startBackend();
        Activity screen = AppHost.launch();
        // launch() settled after each activity; this extra pass gives the first screen's network
        // results time to show before the picture.
        AppHost.settle();
        System.out.println("[start] " + screen.getClass().getName() + " shown, picture in "
                + AppHost.screenshot(screen, "start"));
    }
}
