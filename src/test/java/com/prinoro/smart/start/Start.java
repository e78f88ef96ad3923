package com.prinoro.smart.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app as a phone would (README: the start command). The app's host is Robolectric, so
 * the session runs as Robolectric's single test, reading the person's actions from standard input.
 */
public class Start {
    public static void main(String[] args) {
        String arch = System.getProperty("os.arch", "");
        if (arch.contains("amd64") || arch.contains("x86")) {
            // real pixels for the screen pictures; Arm's native graphics can't
            System.setProperty("robolectric.graphicsMode", "NATIVE");
            System.setProperty("start.screenshots", "true");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(StartSession.class);
        if (!r.wasSuccessful()) {
            r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
