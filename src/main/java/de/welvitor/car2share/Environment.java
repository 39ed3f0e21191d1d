/*
 * Maps an environment name to its backend base URL once, at construction.
 */
package de.welvitor.car2share;

class Environment {

    public String env;
    public String baseUrl;

    public Environment(String env) {
        this.env = env;
        // String.valueOf turns null into "null", so the switch never throws; any name but the
        // three cases leaves baseUrl null.
        switch (String.valueOf(env)) {
            case "production":
                this.baseUrl = "https://production.backend.example";
                break;
            case "staging":
                this.baseUrl = "https://new-staging.backend.example";
                break;
            case "testing":
                this.baseUrl = "https://testing.backend.example";
                break;
        }
    }
}
