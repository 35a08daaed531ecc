/*
 * Maps each gui id to its controller, taking the id from spec().id() once at registration.
 * GuiSessions uses find to resolve the id a player asks to open.
 */
package dev.priteto.core.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class GuiRegistry {
    /**
     * LinkedHashMap keeps registration order.
     */
    private final Map<String, GuiController> controllers = new LinkedHashMap<>();

    public void register(GuiController controller) {
        Objects.requireNonNull(controller, "controller");
        String id = controller.spec().id();
        // A second controller with the same id fails instead of replacing the first.
        if (controllers.containsKey(id)) throw new IllegalStateException("Duplicate GUI: " + id);
        controllers.put(id, controller);
    }

    public Optional<GuiController> find(String guiId) {
        // An unknown or null id yields an empty Optional.
        return Optional.ofNullable(controllers.get(guiId));
    }

    public int size() {
        return controllers.size();
    }
}
