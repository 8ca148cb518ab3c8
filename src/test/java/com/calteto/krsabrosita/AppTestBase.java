package com.calteto.krsabrosita;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.util.List;

import radio.RadioServer;

/** The radio stand-in in this process, on the port that the setting strings name, and the host. */
abstract class AppTestBase {
    RadioServer radio;
    Host host;
    MainActivity main;

    @Before
    public void setUp() throws IOException {
        // Port 8000 must match the port in the setting strings. Songs are "artist - title", lower
        // case; the app shows them capitalized.
        radio = new RadioServer(8000, List.of("artista uno - cancion uno", "artista uno - cancion dos"), 8);
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
        radio.stop();
    }

    // From the launcher to the main screen, with the permission prompt answered as given.
    void start(boolean allowPermission) {
        host.allowPermissions = allowPermission;
        host.launch();
        // Five seconds leaves room for the logo's two-second wait.
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5));
        main = (MainActivity) host.top();
    }
}
