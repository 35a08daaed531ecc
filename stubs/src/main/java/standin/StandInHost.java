// Stand-in for the NeoForge loader and the game (not a real class of either): it starts the mod the
// way NeoForge does and runs one server and one client in this JVM, driven from a console.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Unlike NeoForge, mods are found only by walking the class path roots that hold a
 * neoforge.mods.toml, and the game advances only when the console asks, rendering exactly one
 * frame per tick.
 */
public final class StandInHost {
    /**
     * What one frame showed: vertices per render type, sounds, camera and the open screen.
     */
    public record Frame(long tick, Map<RenderType, Integer> vertices, List<ClientLevel.PlayedSound> sounds,
                        CameraType cameraType, float yaw, float pitch, float roll, double fov, String screen) {
        @Override
        public String toString() {
            List<String> played = new ArrayList<>();
            for (ClientLevel.PlayedSound s : sounds)
                played.add(String.format("%s@(%.1f,%.1f,%.1f) volume %.2f pitch %.2f", s.sound().location(),
                        s.x(), s.y(), s.z(), s.volume(), s.pitch()));
            return String.format("frame %d: vertices %s; sounds %s; camera %s yaw %.2f pitch %.2f roll %.2f fov %.1f; screen %s",
                    tick, vertices, played, cameraType, yaw, pitch, roll, fov, screen);
        }
    }

    public static final double FOV = 70.0;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel serverLevel = new ServerLevel(Level.OVERWORLD);
    private final MinecraftServer server = new MinecraftServer(serverLevel);
    private final ServerPlayer serverPlayer;
    private final Minecraft client;
    private final Camera camera = new Camera();

    private StandInHost(File gameDirectory) {
        UUID uuid = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
        serverLevel.setServer(server);
        serverPlayer = new ServerPlayer(serverLevel, 1, uuid, 2);
        serverPlayer.setPos(0.5, 64, 0.5);
        serverLevel.addEntity(serverPlayer);
        client = new Minecraft(gameDirectory);
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, serverPlayer.getId(), uuid);
        client.player.setPos(0.5, 64, 0.5);
        client.level.addEntity(client.player);
        PacketDistributor.connect(serverPlayer);
    }

    /**
     * Loads the mod as NeoForge does: constructs its @Mod class with the mod bus, fires the
     * registrations and payload registration on the mod bus, registers the @EventBusSubscriber
     * classes on the game bus (client-side ones too: this host is a client with its own server),
     * then lets the mod register its commands.
     */
    public static StandInHost start(File gameDirectory) throws Exception {
        StandInHost host = new StandInHost(gameDirectory);
        PayloadRegistrar.reset();
        List<Class<?>> classes = modClasses(StandInHost.class.getClassLoader());
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class))
                type.getConstructor(IEventBus.class).newInstance(host.modBus);
        }
        host.modBus.post(new RegisterEvent());
        host.modBus.post(new RegisterPayloadHandlersEvent());
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) host.gameBus.register(type);
        }
        host.gameBus.post(new RegisterCommandsEvent(host.dispatcher));
        return host;
    }

    /**
     * Every class of the mods on the class path: the roots that hold a neoforge.mods.toml.
     */
    private static List<Class<?>> modClasses(ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        Enumeration<URL> manifests = loader.getResources("META-INF/neoforge.mods.toml");
        for (URL manifest : Collections.list(manifests)) {
            if (manifest.getProtocol().equals("jar")) {
                for (JarEntry entry : Collections.list(((JarURLConnection) manifest.openConnection()).getJarFile().entries()))
                    names.add(entry.getName());
            } else {
                Path root = Path.of(manifest.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> names.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            // Nested classes are skipped, so an @Mod or @EventBusSubscriber annotation on a nested
            // class is never seen here, whereas NeoForge's annotation scan covers every class
            // file.
            if (!name.endsWith(".class") || name.contains("$") || name.endsWith("module-info.class")) continue;
            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
        }
        return classes;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    /**
     * Runs a command line (without its slash) as the player, at the player's permission level.
     */
    public int command(String line) throws CommandSyntaxException {
        return dispatcher.execute(line, new CommandSourceStack(serverPlayer, serverPlayer.permissionLevel()));
    }

    /**
     * Advances the game by whole ticks, rendering one frame after each.
     */
    public List<Frame> tick(int ticks) {
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            // Only the client's Post tick event is posted, with no Pre, server or level tick
            // events, so handlers for those never run here.
            serverLevel.setGameTime(serverLevel.getGameTime() + 1);
            client.level.setGameTime(serverLevel.getGameTime());
            gameBus.post(new ClientTickEvent.Post());
            // The camera, angle and FOV events all use partial tick 0, whereas the real game
            // renders several frames between ticks with fractional partial ticks.
            camera.setup(client.level, client.player, client.options.getCameraType() != CameraType.FIRST_PERSON, false, 0f);
            var angles = gameBus.post(new ViewportEvent.ComputeCameraAngles(camera, 0, camera.getYRot(), camera.getXRot(), 0));
            // The FOV starts at a fixed 70, the game's default setting, with no option value,
            // effect or movement modifier applied before handlers see it.
            var fov = gameBus.post(new ViewportEvent.ComputeFov(camera, 0, FOV, true));
            gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), camera,
                    client.getTimer()));
            var buffers = client.renderBuffers().bufferSource();
            buffers.endBatch();
            frames.add(new Frame(client.level.getGameTime(), buffers.takeDrawn(), client.level.takeSounds(),
                    client.options.getCameraType(), angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV(), describeScreen()));
        }
        return frames;
    }

    private String describeScreen() {
        if (client.screen == null) return "none";
        List<String> widgets = new ArrayList<>();
        for (AbstractWidget widget : client.screen.children())
            widgets.add("[" + widget.getMessage().getString() + (widget.active ? "" : " (inactive)") + "]");
        return "\"" + client.screen.getTitle().getString() + "\" " + String.join(" ", widgets);
    }

    /**
     * The open screen's widget whose label is the given text, or starts with it and a colon.
     */
    private AbstractWidget widget(String label) {
        if (client.screen == null) throw new IllegalStateException("No screen is open");
        for (AbstractWidget widget : client.screen.children()) {
            String message = widget.getMessage().getString();
            if (message.equals(label) || message.startsWith(label + ":")) return widget;
        }
        throw new IllegalArgumentException("No widget labelled " + label);
    }

    public void click(String label) {
        AbstractWidget widget = widget(label);
        if (!widget.active) throw new IllegalStateException(label + " is not active");
        // Calls onClick directly rather than sending a mouse press through the screen, so the
        // screen's own mouseClicked handling and the widget's visibility check are skipped.
        widget.onClick(widget.getX() + 1, widget.getY() + 1);
    }

    /**
     * Moves a slider to a value from 0 to 1.
     */
    public void slide(String label, double value) {
        if (!(widget(label) instanceof AbstractSliderButton slider)) throw new IllegalArgumentException(label + " is not a slider");
        slider.setValue(value);
    }

    public void type(String label, String text) {
        if (!(widget(label) instanceof EditBox box) || !box.isEditable()) throw new IllegalArgumentException(label + " is not an editable text box");
        box.setValue(text);
    }

    /**
     * The Escape key: the open screen closes itself.
     */
    public void esc() {
        // Calls onClose without asking shouldCloseOnEsc first, so a screen that the real game
        // keeps open on Escape still closes here.
        if (client.screen != null) client.screen.onClose();
    }

    public void screenshot(File file) throws IOException {
        if (client.screen == null) throw new IllegalStateException("No screen is open");
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        client.screen.render(new GuiGraphics(image), -1, -1, 0f);
        ImageIO.write(image, "png", file);
    }

    /**
     * The player leaves and the server stops, as on quitting the game.
     */
    public void stop() {
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        gameBus.post(new LevelEvent.Unload(serverLevel));
        gameBus.post(new ServerStoppedEvent(server));
        client.setScreen(null);
        client.level = null;
        client.player = null;
    }

    /**
     * Runs one console line and prints what it did. Returns false on quit.
     */
    public boolean console(String line, PrintStream out) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    stop();
                    return false;
                }
                case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest)).forEach(out::println);
                case "click" -> click(rest);
                case "esc" -> esc();
                case "slide" -> {
                    int space = rest.lastIndexOf(' ');
                    slide(rest.substring(0, space), Double.parseDouble(rest.substring(space + 1)));
                }
                case "type" -> {
                    String[] parts = rest.split(" ", 2);
                    type(parts[0], parts.length > 1 ? parts[1] : "");
                }
                case "screenshot" -> {
                    screenshot(new File(rest));
                    out.println("wrote " + rest);
                }
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + line);
                    out.println("command returned " + command(line.substring(1)));
                }
            }
        } catch (Exception | LinkageError failure) {
            out.println("error: " + failure);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = start(new File(args.length > 0 ? args[0] : "run"));
        System.out.println("pandenomiumcore is running on the stand-in host. Lines: /COMMAND, tick N, click LABEL,"
                + " slide LABEL VALUE, type LABEL TEXT, esc, screenshot FILE, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!host.console(line, System.out)) break;
        }
    }
}
