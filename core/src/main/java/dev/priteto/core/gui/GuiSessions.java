/*
 * Tracks at most one open GUI session per player, holding a random token, the controller, the
 * latest state and an expiry tick. open resolves the controller, checks permission and capacity,
 * builds the initial state and issues a token. action checks expiry, token and revision, checks
 * that the target widget accepts the action type, then asks the controller for the next state.
 * Time is given as a tick that must never go back, and each applied action extends expiry by
 * ttlTicks from now. Every public method is synchronized, so the map and lastTick change only
 * under the instance lock.
 */
package dev.priteto.core.gui;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class GuiSessions {
    /**
     * Outcomes are reported through this enum; only a bad player id or tick throws. accepted()
     * treats OPENED, APPLIED and CLOSED as success.
     */
    public enum Status {
        OPENED,
        APPLIED,
        CLOSED,
        UNKNOWN_GUI,
        DENIED,
        EXPIRED,
        WRONG_PLAYER,
        BAD_TOKEN,
        STALE,
        BAD_ACTION,
        CONTROLLER_ERROR,
        CAPACITY
    }

    /**
     * What callers get back. The client must echo the token and the state's revision on each
     * action.
     */
    public record SessionView(String token, GuiSpec spec, GuiStateSnapshot state, long expiresAtTick) {
    }

    public record Result(Status status, SessionView view) {
        public boolean accepted() {
            return status == Status.OPENED || status == Status.APPLIED || status == Status.CLOSED;
        }
    }

    /**
     * Each change replaces the session record instead of mutating it.
     */
    private record Session(String owner, String token, GuiController controller,
                           GuiStateSnapshot state, long expiresAtTick) {
    }

    private final GuiRegistry registry;
    /**
     * Keyed by player id. Opening again for the same player replaces the old session and its
     * token.
     */
    private final Map<String, Session> byPlayer = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int maxSessions;
    private final long ttlTicks;
    /**
     * -1 means no tick has been seen since construction or clear.
     */
    private long lastTick = -1;

    public GuiSessions(GuiRegistry registry, int maxSessions, long ttlTicks) {
        this.registry = Objects.requireNonNull(registry);
        // Accepts 1 to 4096 sessions and a TTL of 20 to 72000 ticks.
        if (maxSessions < 1 || maxSessions > 4096 || ttlTicks < 20 || ttlTicks > 72000)
            throw new IllegalArgumentException("Invalid session limits");
        this.maxSessions = maxSessions;
        this.ttlTicks = ttlTicks;
    }

    public synchronized Result open(String player, String guiId, long now) {
        validatePlayer(player);
        validateTick(now);
        // Expiry runs before the capacity check so that lapsed sessions free their slots.
        expire(now);
        Optional<GuiController> controller = registry.find(guiId);
        if (controller.isEmpty()) return new Result(Status.UNKNOWN_GUI, null);
        if (!controller.get().mayOpen(player)) return new Result(Status.DENIED, null);
        // A player who already has a session may reopen at full capacity, because the put replaces
        // their entry.
        if (!byPlayer.containsKey(player) && byPlayer.size() >= maxSessions)
            return new Result(Status.CAPACITY, null);
        try {
            // A null initial state raises NullPointerException, which the catch below reports as
            // CONTROLLER_ERROR.
            GuiStateSnapshot snapshot = Objects.requireNonNull(controller.get().initialState(player));
            if (!snapshot.guiId().equals(controller.get().spec().id()))
                return new Result(Status.CONTROLLER_ERROR, null);
            validateState(snapshot);
            // 24 random bytes encode to 32 URL-safe Base64 chars with no padding, since 24 divides
            // by 3. The token is pure ASCII, as constantTimeEquals expects.
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            // addExact throws ArithmeticException on overflow, which is caught below.
            long until = Math.addExact(now, ttlTicks);
            Session session = new Session(player, token, controller.get(), snapshot, until);
            byPlayer.put(player, session);
            return new Result(Status.OPENED, view(session));
        } catch (RuntimeException problem) {
            return new Result(Status.CONTROLLER_ERROR, null);
        }
    }

    public synchronized Result action(String player, String token, long revision, GuiAction action, long now) {
        validatePlayer(player);
        validateTick(now);
        Session s = byPlayer.get(player);
        // Without a session, the map is swept and EXPIRED is returned. Callers cannot tell a
        // never-opened GUI from a lapsed one.
        if (s == null) {
            expire(now);
            return new Result(Status.EXPIRED, null);
        }
        // Expiry uses >=. Opened at 100 with a TTL of 200, an action at 299 proceeds and one at
        // 300 is EXPIRED.
        if (now >= s.expiresAtTick()) {
            byPlayer.remove(player);
            return new Result(Status.EXPIRED, null);
        }
        if (!s.owner().equals(player)) return new Result(Status.WRONG_PLAYER, null);
        // MessageDigest.isEqual compares in time that does not depend on where the tokens first
        // differ.
        if (token == null || !constantTimeEquals(s.token(), token)) return new Result(Status.BAD_TOKEN, null);
        // The current view is returned so the client can resync to the right revision.
        if (revision != s.state().revision()) return new Result(Status.STALE, view(s));
        if (action == null || !allowed(s.controller().spec(), action))
            return new Result(Status.BAD_ACTION, view(s));
        // Close and cancel end the session without consulting the controller or rechecking
        // mayOpen.
        if (action.type() == GuiActionType.CLOSE || action.type() == GuiActionType.CANCEL) {
            byPlayer.remove(player);
            return new Result(Status.CLOSED, null);
        }
        try {
            // Permission is rechecked on every action, and losing it drops the session.
            if (!s.controller().mayOpen(player)) {
                byPlayer.remove(player);
                return new Result(Status.DENIED, null);
            }
            GuiStateSnapshot next = Objects.requireNonNull(s.controller().apply(player, s.state(), action));
            validateState(next);
            // The next revision must be exactly one higher: current 7 requires next 8. On a
            // mismatch the stored session stays unchanged.
            if (!next.guiId().equals(s.state().guiId()) || next.revision() != revision + 1)
                return new Result(Status.CONTROLLER_ERROR, view(s));
            // Expiry slides forward from the current tick on every applied action.
            Session updated = new Session(player, s.token(), s.controller(), next, Math.addExact(now, ttlTicks));
            byPlayer.put(player, updated);
            return new Result(Status.APPLIED, view(updated));
        } catch (RuntimeException problem) {
            // Any controller failure leaves the previous session and state in place.
            return new Result(Status.CONTROLLER_ERROR, view(s));
        }
    }

    public synchronized void closePlayer(String player) {
        byPlayer.remove(player);
    }

    public synchronized void clear() {
        byPlayer.clear();
        // Resetting lastTick lets tick counting restart from zero.
        lastTick = -1;
    }

    public synchronized int activeCount() {
        return byPlayer.size();
    }

    private void validateTick(long tick) {
        // && binds tighter than ||, so this reads tick < 0 || (lastTick >= 0 && tick < lastTick).
        // Equal ticks are allowed, and even requests that later fail advance lastTick.
        if (tick < 0 || lastTick >= 0 && tick < lastTick) throw new IllegalArgumentException("Time went backwards");
        lastTick = tick;
    }

    private void expire(long now) {
        // removeIf on the values view removes the matching map entries.
        byPlayer.values().removeIf(s -> now >= s.expiresAtTick());
    }

    private static boolean constantTimeEquals(String a, String b) {
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.US_ASCII),
                b.getBytes(StandardCharsets.US_ASCII));
    }

    private static SessionView view(Session s) {
        return new SessionView(s.token(), s.controller().spec(), s.state(), s.expiresAtTick());
    }

    /**
     * Size limits are checked first, then SERVER_COMMAND is always refused. CLOSE and CANCEL pass
     * for any widget id because they are accepted before the widget lookup. Otherwise the first
     * enabled widget with a matching id decides, and disabled matches are skipped.
     */
    private static boolean allowed(GuiSpec spec, GuiAction action) {
        if (action.widgetId().length() > 96 || action.value().length() > 512 || action.params().size() > 12)
            return false;
        if (action.type() == GuiActionType.SERVER_COMMAND) return false;
        for (Map.Entry<String, String> v : action.params().entrySet())
            if (v.getKey().length() > 64 || v.getValue().length() > 512) return false;
        if (action.type() == GuiActionType.CLOSE || action.type() == GuiActionType.CANCEL) return true;
        for (GuiWidgetSpec w : spec.widgets()) {
            if (!w.id().equals(action.widgetId()) || !w.enabled()) continue;
            // For example, a SLIDER accepts only ADJUST and a LIST only SELECT, while buttons
            // accept CONFIRM, SUBMIT or SELECT.
            return switch (w.type()) {
                case BUTTON, ICON_BUTTON -> action.type() == GuiActionType.CONFIRM ||
                        action.type() == GuiActionType.SUBMIT || action.type() == GuiActionType.SELECT;
                case TOGGLE -> action.type() == GuiActionType.TOGGLE;
                case SLIDER -> action.type() == GuiActionType.ADJUST;
                case TEXT_INPUT -> action.type() == GuiActionType.SUBMIT;
                case LIST, GRID -> action.type() == GuiActionType.SELECT;
                // Other widget types, such as PROGRESS_BAR, accept nothing.
                default -> false;
            };
        }
        return false;
    }

    private static void validatePlayer(String id) {
        // A player id must be 1 to 128 characters and not blank.
        if (id == null || id.isBlank() || id.length() > 128) throw new IllegalArgumentException("Bad player id");
    }

    /**
     * The limits count UTF-16 chars, while GuiPacketCodec applies the same numbers to UTF-8 bytes.
     * A 2048-char value of two-byte characters passes here but is too long to encode.
     */
    private static void validateState(GuiStateSnapshot s) {
        if (s.values().size() > 128) throw new IllegalArgumentException("State too large");
        for (Map.Entry<String, String> e : s.values().entrySet())
            if (e.getKey().length() > 96 || e.getValue().length() > 2048)
                throw new IllegalArgumentException("Value too large");
    }
}
