package dev.priteto.core.neoforge;

import dev.priteto.core.gui.GuiActionType;
import dev.priteto.core.gui.GuiLayout;
import dev.priteto.core.gui.GuiRect;
import dev.priteto.core.gui.GuiSpec;
import dev.priteto.core.gui.GuiStateSnapshot;
import dev.priteto.core.gui.GuiWidgetSpec;
import dev.priteto.core.gui.GuiWidgetType;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Neutral screen rendering only server-approved declarative widgets. */
public final class CoreGuiScreen extends Screen {
    /**
     * The layout map starts empty so render can run before init; render skips widgets with no
     * rectangle.
     */
    private final GuiSpec spec; private final String sessionToken; private GuiStateSnapshot snapshot; private boolean serverClosed; private Map<String, GuiRect> layout = Map.of();
    public CoreGuiScreen(String token, GuiSpec spec, GuiStateSnapshot state) { super(Component.literal(spec.title())); this.sessionToken = Objects.requireNonNull(token); this.spec = Objects.requireNonNull(spec); this.snapshot = Objects.requireNonNull(state); }
    public String sessionToken() { return sessionToken; }
    /**
     * Only snapshots for this GUI id are taken, and an older revision never replaces a newer one;
     * an equal revision does replace it.
     */
    public void update(GuiStateSnapshot state) { if (state.guiId().equals(spec.id()) && state.revision() >= snapshot.revision()) snapshot = state; }
    /**
     * Setting the flag first keeps onClose from sending a CLOSE intent back to a server that
     * already ended the session.
     */
    public void serverClose() { serverClosed = true; onClose(); }
    @Override protected void init() {
        layout = GuiLayout.resolve(spec, width, height, 1.0);
        for (GuiWidgetSpec widget : spec.widgets()) {
            // Layout coordinates are truncated to ints and each widget gets at least 16 by 16
            // pixels, so a zero-sized rectangle still shows a clickable control.
            GuiRect r = layout.get(widget.id()); int x = (int) r.x(), y = (int) r.y(), w = Math.max(16, (int) r.width()), h = Math.max(16, (int) r.height());
            switch (widget.type()) {
                // Only the ids "exit" and "leave" close the screen; every other button is sent as
                // CONFIRM. After a close the flag is set so onClose does not send a second CLOSE.
                case BUTTON, ICON_BUTTON -> { Button b = Button.builder(Component.literal(widget.label()), btn -> { GuiActionType type = widget.id().equals("exit") || widget.id().equals("leave") ? GuiActionType.CLOSE : GuiActionType.CONFIRM; submit(widget.id(), type, ""); if (type == GuiActionType.CLOSE) { serverClosed = true; onClose(); } }).bounds(x, y, w, h).build(); b.active = widget.enabled(); addRenderableWidget(b); }
                // The new value is the negation of the last server snapshot, not of a local state,
                // so repeated clicks before an update all send the same value.
                case TOGGLE -> { Button b = Button.builder(Component.literal(widget.label()), btn -> { boolean v = Boolean.parseBoolean(snapshot.values().getOrDefault(widget.id(), "false")); submit(widget.id(), GuiActionType.TOGGLE, Boolean.toString(!v)); }).bounds(x, y, w, h).build(); b.active = widget.enabled(); addRenderableWidget(b); }
                // The split keeps empty entries, so "a,,b" gives three options. The next option
                // wraps around, so with options "a,b,c" and current "c" it sends "a". A current
                // value not in the list gives index -1 and sends the first option.
                case LIST, GRID -> { String[] values = widget.props().getOrDefault("options", "No options available").split(",", -1); String current = snapshot.values().getOrDefault(widget.id(), values[0]); Button b = Button.builder(Component.literal(widget.label() + ": " + current), btn -> { String[] options = widget.props().getOrDefault("options", "").split(",", -1); int newi = Arrays.asList(options).indexOf(snapshot.values().getOrDefault(widget.id(), options[0])); String next = options[(newi + 1) % options.length]; btn.setMessage(Component.literal(widget.label() + ": " + next)); submit(widget.id(), GuiActionType.SELECT, next); }).bounds(x, y, w, h).build(); b.active = widget.enabled(); addRenderableWidget(b); }
                // The slider always starts at the midpoint and sends a whole percentage from 0 to
                // 100; 0.555 becomes 55.
                case SLIDER -> addRenderableWidget(new AbstractSliderButton(x, y, w, Math.max(20, h), Component.literal(widget.label()), 0.5) { @Override protected void updateMessage() { setMessage(Component.literal(widget.label() + ": " + (int)(value * 100) + "%")); } @Override protected void applyValue() { submit(widget.id(), GuiActionType.ADJUST, Integer.toString((int) (value * 100))); } });
                // Typed text is sent only when Apply is pressed. The Apply button sits 2 pixels
                // below the field and is right-aligned when the field is wider than 60 pixels.
                case TEXT_INPUT -> { EditBox edit = new EditBox(font, x, y, w, Math.max(20, h), Component.literal(widget.label())); edit.setMaxLength(256); edit.setResponder(ignored -> {}); edit.setEditable(widget.enabled()); addRenderableWidget(edit); addRenderableWidget(Button.builder(Component.literal("Apply"), btn -> submit(widget.id(), GuiActionType.SUBMIT, edit.getValue())).bounds(x + Math.max(0, w - 60), y + h + 2, 60, 18).build()); }
                default -> { }
            }
        }
    }
    /**
     * Each intent carries the revision the client last saw, so the server can detect stale input.
     */
    private void submit(String widget, GuiActionType action, String value) { PacketDistributor.sendToServer(new GuiInputPayload(sessionToken, snapshot.revision(), widget, action.ordinal(), value)); }
    @Override public boolean isPauseScreen() { return spec.pausesGame(); }
    /**
     * A close the player starts is reported under the widget id "screen", unless the server
     * already closed the screen.
     */
    @Override public void onClose() { if (!serverClosed) submit("screen", GuiActionType.CLOSE, ""); super.onClose(); }
    private static final int GOLD = 0xFFE6C790, BLUE = 0xFF9BBEE3;
    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        // The panel is kept 12 pixels inside each screen edge and centred; on a 300-wide screen a
        // 400-wide spec becomes 276 wide at x 12.
        int w = Math.min(width - 24, spec.width()), h = Math.min(height - 24, spec.height()), x = (width - w) / 2, y = (height - h) / 2;
        boolean storm = "storm".equals(spec.metadata().get("theme")); int accent = storm ? 0xFF77C9FF : GOLD;
        g.fill(x - 8, y - 8, x + w + 8, y + h + 8, 0xE7081021); g.fill(x - 7, y - 7, x + w + 7, y + h + 7, 0xAA28344B);
        g.fill(x - 5, y - 5, x + w + 5, y + h + 5, 0xF00C172A); g.fill(x + 14, y + 52, x + w - 14, y + 53, 0xAA627792);
        g.fill(x + 14, y + 53, x + w - 14, y + 54, 0x5535426D);
        g.fill(x + 14, y + 12, x + 17, y + 37, accent); g.fill(x + w - 17, y + 12, x + w - 14, y + 37, accent);
        g.drawCenteredString(font, spec.title(), width / 2, y + 17, accent);
        g.drawCenteredString(font, spec.metadata().getOrDefault("subtitle", ""), width / 2, y + 34, BLUE);
        for (int side : new int[]{0, 1}) { int cx = side == 0 ? x + 20 : x + w - 20; for (int i = 0; i < 4; i++) { int lw = 6 * (i + 1); g.fill(cx - lw / 2, y + h - 16 - i * 3, cx + lw / 2, y + h - 15 - i * 3, 0x4480BADA); } }
        for (GuiWidgetSpec widget : spec.widgets()) {
            GuiRect r = layout.get(widget.id()); if (r == null) continue;
            // A missing or unparsable progress value falls back to 0.65, and any value is clamped
            // to 0 through 1 before the fill width is worked out.
            if (widget.type() == GuiWidgetType.PROGRESS_BAR) { int px = (int) r.x(), py = (int) r.y(), pw = (int) r.width(), ph = Math.max(6, (int) r.height()); double pct; try { pct = Double.parseDouble(snapshot.values().getOrDefault(widget.id(), "0.65")); } catch (NumberFormatException ex) { pct = 0.65; } pct = Math.max(0, Math.min(1, pct)); g.fill(px, py, px + pw, py + ph, 0xAA15253A); g.fill(px, py, px + (int)(pw * pct), py + ph, accent); g.drawString(font, widget.label(), px, py - 10, BLUE, false); }
            else if (widget.type() == GuiWidgetType.LABEL) g.drawWordWrap(font, Component.literal(snapshot.values().getOrDefault(widget.id(), widget.label())), (int) r.x(), (int) r.y(), Math.max(40, (int) r.width()), BLUE);
        }
        super.render(g, mx, my, partial);
    }
}
