package com.veldelin.http;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ActionEventHandler {
    protected List<Integer> actionKeys;

    public ActionEventHandler() {
        // The abstract getActionKeys() runs here before subclass field initializers, so it must
        // not depend on subclass instance fields.
        this.actionKeys = getActionKeys();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ActionEvent event) {
        try {
            int actionKey = event.getActionKey();
            // A null key list makes the handler ignore every event.
            if (actionKeys != null && actionKeys.contains(actionKey)) {
                handleEvent(event);
            }
        } catch (Exception e) {
            // Exceptions from handleEvent are caught and only printed, so they never reach the
            // posting thread.
            e.printStackTrace();
        }
    }

    /**
     * @return the action keys this handler accepts.
     */
    public abstract List<Integer> getActionKeys();

    /**
     * Handles an event whose action key is one of {@link #getActionKeys()}.
     * @param event action event to handle
     */
    public abstract void handleEvent(ActionEvent event);

    public abstract void register();

    public abstract void unregister();

}
