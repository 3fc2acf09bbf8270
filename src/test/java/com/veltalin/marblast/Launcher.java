package com.veltalin.marblast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs MarblastActivity on a 480x800 screen, sends each step of -Dtaps ("x,y" screen
 * pixels or "back", separated by ';'), renders about a second after each, and prints the screen
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launcher {

    @Test
    public void run() {
        try (Harness app = new Harness()) {
            app.frames(40);
            System.out.println("start: " + app.screen().getClass().getSimpleName());
            for (String step : System.getProperty("taps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (step.equals("back")) {
                    app.back();
                } else {
                    String[] xy = step.split(",");
                    app.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
                app.frames(45);
                System.out.println(step + ": " + app.screen().getClass().getSimpleName());
            }
        }
    }
}
