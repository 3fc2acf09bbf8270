/*
 * Starts the app in the harness on a 480 by 800 dp screen and checks that the first screen is
 * exactly MainMenuScreen, not a subclass.
 */
package com.veltalin.marblast;

import static org.junit.Assert.assertEquals;

import com.veltalin.marblast.levelselect.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {

    @Test
    public void startShowsTheMainMenu() {
        try (Harness app = new Harness()) {
            assertEquals(MainMenuScreen.class, app.screen().getClass());
        }
    }
}
