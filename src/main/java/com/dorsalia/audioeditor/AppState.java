/*
 * Eagerly created singleton holding one in-memory enabled flag; it starts false and is not
 * persisted.
 */
package com.dorsalia.audioeditor;

public class AppState {
    private static AppState instance = new AppState();
    private boolean enabled = false;

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
