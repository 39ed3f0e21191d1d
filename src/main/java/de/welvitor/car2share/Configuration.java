/*
 * Keeps one process-wide current backend environment and lets callers read its name and base URL
 * or step to the next one. cycleEnvironments walks production, staging, testing, then wraps back
 * to production, replacing the Environment object each time.
 */
package de.welvitor.car2share;

import android.util.Log;

import java.util.Arrays;

public enum Configuration {
    INSTANCE;
    private String[] environmentNames = {"production", "staging", "testing"};
    private Environment environment = new Environment("production");

    public String getBaseUrl() {
        return environment.baseUrl;
    }

    public String getEnvironmentName() {
        return environment.env;
    }

    public boolean hasMoreEnvironments() {
        // True unless the current name is the last entry, so from testing it is false and
        // getNextEnvName wraps to index 0.
        return Arrays.asList(environmentNames).indexOf(environment.env) != environmentNames.length - 1;
    }

    public String getNextEnvName() {
        String nextEnv;
        if (hasMoreEnvironments()) {
            int currentEnvIndex = Arrays.asList(environmentNames).indexOf(environment.env);
            nextEnv = environmentNames[currentEnvIndex + 1];
        } else {
            nextEnv = environmentNames[0];
        }
        return nextEnv;
    }

    public void cycleEnvironments() {
        String env = getNextEnvName();
        this.environment = new Environment(env);
        Log.i("New Environment:", env);
    }

}
