package com.calteto.krsabrosita;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by the README's command: opens the app from its launcher with Host as Android,
 * follows it to the main screen and prints that screen every few seconds. Settings:
 * -Dseconds=N (how long it runs, 30 by default), -Dpermission=deny (the prompt's answer).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        try (Host host = new Host()) {
            // Allow unless the property is exactly "deny", including when it is absent.
            host.allowPermissions = !"deny".equals(System.getProperty("permission"));
            Activity shown = host.launch();
            System.out.println("opened: " + shown.getClass().getSimpleName());
            // At most 1000 steps, about 10 seconds of app time, in case the main screen never
            // opens.
            for (int step = 0; step < 1000 && !(shown instanceof MainActivity); step++) {
                host.step();
                if (host.top() != shown) {
                    shown = host.top();
                    System.out.println("opened: " + shown.getClass().getSimpleName());
                }
            }
            long seconds = Long.getLong("seconds", 30);
            // With the default 30 this prints 11 times and runs for 33 seconds.
            for (long second = 0; second <= seconds; second += 3) {
                System.out.println(second + " s: " + host.screen());
                host.run(3);
            }
        }
    }
}
