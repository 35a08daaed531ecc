/*
 * Shows a GUI described by a server-sent spec and sends each player interaction back to the server
 * as a GuiInputPayload tagged with the session token and the revision of the snapshot being shown.
 * init turns the spec into rectangles through GuiLayout and builds one vanilla control per
 * interactive widget. render draws the framed panel, title, progress bars and labels from the same
 * layout, then the controls on top. Toggles and labels read the snapshot when drawn or clicked, so
 * a newer snapshot from update shows up without rebuilding. serverClosed decides whether closing
 * also reports CLOSE to the server.
 */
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

/** Generic Screen adapter. It stores no tactical logic or layout rules. */
public final class CoreGuiScreen extends Screen {
    private final String sessionToken;
    private final GuiSpec spec;
    private GuiStateSnapshot snapshot;
    /**
     * True once the session has ended from either side, so onClose does not send a second CLOSE.
     */
    private boolean serverClosed;
    private Map<String, GuiRect> layout = Map.of();

    public CoreGuiScreen(String token, GuiSpec spec, GuiStateSnapshot state) {
        super(Component.literal(spec.title())); this.sessionToken = Objects.requireNonNull(token); this.spec = Objects.requireNonNull(spec); this.snapshot = Objects.requireNonNull(state);
    }
    public String sessionToken() { return sessionToken; }
    /**
     * Snapshots for another GUI id or with a lower revision are dropped; an equal revision still
     * replaces, so with revision 4 held, 4 or 5 is taken and 3 is ignored.
     */
    public void update(GuiStateSnapshot state) { if (state.guiId().equals(spec.id()) && state.revision() >= snapshot.revision()) snapshot = state; }
    /**
     * The flag is set before onClose so the server that ended the session gets no CLOSE echoed
     * back.
     */
    public void serverClose() { serverClosed = true; onClose(); }

    @Override protected void init() {
        // Screen calls init on open and on each resize, so the layout is rebuilt for the new width
        // and height.
        layout = GuiLayout.resolve(spec, width, height, 1.0);
        for (GuiWidgetSpec widget : spec.widgets()) {
            // Rectangles are truncated to ints, and width and height are floored at 16, so a 10x8
            // rectangle becomes a 16x16 control.
            GuiRect r = layout.get(widget.id()); int x = (int) r.x(); int y = (int) r.y(); int w = Math.max(16, (int) r.width()); int h = Math.max(16, (int) r.height());
            switch (widget.type()) {
                // Ids "exit" and "leave" send CLOSE and then close locally with the flag set, so
                // onClose adds no second CLOSE; any other button sends CONFIRM with an empty
                // value.
                case BUTTON, ICON_BUTTON -> { Button control = Button.builder(Component.literal(widget.label()), b -> { GuiActionType type = widget.id().equals("exit") || widget.id().equals("leave") ? GuiActionType.CLOSE : GuiActionType.CONFIRM; submit(widget.id(), type, ""); if (type == GuiActionType.CLOSE) { serverClosed = true; onClose(); } }).bounds(x, y, w, h).build(ReadableButton::new); control.active = widget.enabled(); addRenderableWidget(control); }
                // A click sends the negation of the server's value without changing anything
                // locally; the ON/OFF text reads the snapshot on each frame, so it flips only
                // after the server's update arrives. A missing value counts as false.
                case TOGGLE -> { Button control = Button.builder(Component.literal(widget.label()), b -> { boolean v = Boolean.parseBoolean(snapshot.values().getOrDefault(widget.id(), "false")); submit(widget.id(), GuiActionType.TOGGLE, Boolean.toString(!v)); }).bounds(x, y, w, h).build(ReadableButton::new); ((ReadableButton) control).toggle(widget.label(), () -> Boolean.parseBoolean(snapshot.values().getOrDefault(widget.id(), "false"))); control.active = widget.enabled(); addRenderableWidget(control); }
                // Options keep empty entries; a click moves to the option after the current one,
                // wrapping, e.g. "a,b,c" with current "c" gives index 2 and next (2+1)%3 = 0, "a".
                // A current value not in the list gives index -1 and so the first option.
                case LIST, GRID -> { String[] values = widget.props().getOrDefault("options", "No options available").split(",", -1); String current = snapshot.values().getOrDefault(widget.id(), values[0]); Button control = Button.builder(Component.literal(widget.label() + ": " + current), b -> { String[] old = widget.props().getOrDefault("options", "").split(",", -1); int index = Arrays.asList(old).indexOf(snapshot.values().getOrDefault(widget.id(), old[0])); String next = old[(index + 1) % old.length]; b.setMessage(Component.literal(widget.label() + ": " + next)); submit(widget.id(), GuiActionType.SELECT, next); }).bounds(x, y, w, h).build(ReadableButton::new); control.active = widget.enabled(); addRenderableWidget(control); }
                case SLIDER -> addRenderableWidget(new AbstractSliderButton(x, y, w, Math.max(20, h), Component.literal(widget.label()), sliderValue(snapshot.values().getOrDefault(widget.id(), "50"))) {
                    // Truncates rather than rounds, so a value of 0.456 shows 45%.
                    @Override protected void updateMessage() { setMessage(Component.literal(widget.label() + ": " + (int) (value * 100.0) + "%")); }
                    @Override protected void applyValue() { submit(widget.id(), GuiActionType.ADJUST, Integer.toString((int) (value * 100.0))); }
                    // The handle sits at the left edge plus 2 plus value times (width minus 8); at
                    // width 108 and value 0.5 it starts 52 pixels in and is 4 wide.
                    @Override public void renderWidget(GuiGraphics g, int mx, int my, float partial) { ReadableButton.surface(g, getX(), getY(), getWidth(), getHeight(), active, isHoveredOrFocused(), false); int handle = getX() + 2 + (int)(value * (getWidth() - 8)); g.fill(handle, getY() + getHeight() - 5, handle + 4, getY() + getHeight() - 2, 0xFFFFD58A); renderScrollingString(g, font, 7, active ? 0xFFF4F7FC : 0xFFBBC8D8); }
                });
                // Typed text reaches the server only when Apply is pressed; Apply is 60 wide,
                // right-aligned and placed 2 pixels below the box.
                case TEXT_INPUT -> { EditBox edit = new EditBox(font, x, y, w, Math.max(20, h), Component.literal(widget.label())); edit.setMaxLength(256); edit.setTextColor(0xFFF4F7FC); edit.setTextColorUneditable(0xFFBBC8D8); edit.setResponder(v -> {}); edit.setEditable(widget.enabled()); addRenderableWidget(edit); Button apply = Button.builder(Component.literal("Apply"), b -> submit(widget.id(), GuiActionType.SUBMIT, edit.getValue())).bounds(x + Math.max(0, w - 60), y + h + 2, 60, 18).build(ReadableButton::new); addRenderableWidget(apply); }
                // Progress bars and labels are not controls; render draws them.
                default -> { }
            }
        }
    }

    /**
     * The snapshot holds a slider as the whole percent it sent; an unreadable value starts the
     * handle at the midpoint.
     */
    private static double sliderValue(String percent) { try { return Math.max(0, Math.min(1, Double.parseDouble(percent) / 100.0)); } catch (NumberFormatException e) { return 0.5; } }
    /**
     * The action goes out as its enum ordinal, so reordering GuiActionType changes what the server
     * receives.
     */
    private void submit(String widget, GuiActionType action, String value) { PacketDistributor.sendToServer(new GuiInputPayload(sessionToken, snapshot.revision(), widget, action.ordinal(), value)); }
    @Override public boolean isPauseScreen() { return spec.pausesGame(); }
    /**
     * Reports the close as widget "screen" unless the server ended the session or an exit button
     * already sent CLOSE.
     */
    @Override public void onClose() { if (!serverClosed) submit("screen", GuiActionType.CLOSE, ""); super.onClose(); }

    private static final int GOLD = 0xFFE6C790, BLUE = 0xFF9BBEE3;

    @Override public void render(GuiGraphics graphics, int mx, int my, float partial) {
        // The panel is centred and kept 12 pixels from each screen edge, e.g. a 400-wide screen
        // with a 500-wide spec gives w = 376 and x = 12; theme "storm" swaps the gold accent for
        // blue.
        renderBackground(graphics, mx, my, partial); int w = Math.min(width - 24, spec.width()); int h = Math.min(height - 24, spec.height()); int x = (width - w) / 2; int y = (height - h) / 2; boolean storm = "storm".equals(spec.metadata().get("theme")); int accent = storm ? 0xFF77C9FF : GOLD;
        graphics.fill(x - 8, y - 8, x + w + 8, y + h + 8, 0xE7081021); graphics.fill(x - 7, y - 7, x + w + 7, y + h + 7, 0xAA28344B); graphics.fill(x - 5, y - 5, x + w + 5, y + h + 5, 0xFF0C172A);
        graphics.fill(x + 14, y + 52, x + w - 14, y + 53, 0xAA627792); graphics.fill(x + 14, y + 53, x + w - 14, y + 54, 0x5535426D); graphics.fill(x + 14, y + 12, x + 17, y + 37, accent); graphics.fill(x + w - 17, y + 12, x + w - 14, y + 37, accent);
        graphics.drawCenteredString(font, spec.title(), width / 2, y + 17, accent); graphics.drawCenteredString(font, spec.metadata().getOrDefault("subtitle", ""), width / 2, y + 34, BLUE);
        // Each bottom corner gets four stacked bars 6, 12, 18 and 24 pixels wide.
        for (int side : new int[] { 0, 1 }) { int cx = side == 0 ? x + 20 : x + w - 20; for (int j = 0; j < 4; j++) { int len = (j + 1) * 6; graphics.fill(cx - len / 2, y + h - 16 - j * 3, cx + len / 2, y + h - 15 - j * 3, 0x4480BADA); } }
        // A progress value is a fraction from 0 to 1, falling back to 0.65 when missing or
        // unreadable and then clamped; a label shows its snapshot value if present, else its
        // static text. super.render runs last so the controls are drawn above the panel.
        for (GuiWidgetSpec widget : spec.widgets()) { GuiRect r = layout.get(widget.id()); if (r == null) continue; if (widget.type() == GuiWidgetType.PROGRESS_BAR) { int px = (int) r.x(), py = (int) r.y(), pw = (int) r.width(), ph = Math.max(6, (int) r.height()); double progress = 0.65; try { progress = Double.parseDouble(snapshot.values().getOrDefault(widget.id(), "0.65")); } catch (NumberFormatException ignored) {} progress = Math.max(0, Math.min(1, progress)); graphics.fill(px, py, px + pw, py + ph, 0xAA15253A); graphics.fill(px, py, px + (int) (pw * progress), py + ph, accent); graphics.drawString(font, widget.label(), px, py - 10, BLUE, false); } else if (widget.type() == GuiWidgetType.LABEL) graphics.drawWordWrap(font, Component.literal(snapshot.values().getOrDefault(widget.id(), widget.label())), (int) r.x(), (int) r.y(), Math.max(40, (int) r.width()), BLUE); } super.render(graphics, mx, my, partial);
    }
}
