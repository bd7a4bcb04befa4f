package app.core.state.registry;

import app.core.state.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every state object registered with it.
 */
public class StateRegistry {
    public static final List<AppState> registered = new ArrayList<AppState>();

    public static void register(AppState state) {
        registered.add(state);
    }
}
