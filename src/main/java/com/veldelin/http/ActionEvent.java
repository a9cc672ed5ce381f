/*
 * Carries one integer action key from whoever posts it to the handlers that accept events by that
 * key; the key never changes after construction.
 */
package com.veldelin.http;

/**
 * Event posted on EventBus; ActionEventHandler picks it up by its action key.
 */
public class ActionEvent {
    private final int actionKey;

    public ActionEvent(int actionKey) {
        this.actionKey = actionKey;
    }

    public int getActionKey() {
        return actionKey;
    }
}
