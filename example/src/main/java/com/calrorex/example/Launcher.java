/*
 * Runs Start through JUnit outside any test runner and prints each failure's stack trace to
 * standard error. It then ends the process with 0 if every test passed, else 1.
 */
package com.calrorex.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example app under Robolectric and exits with 0 once its services are up.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

}
