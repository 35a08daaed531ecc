/*
 * Turns per-effect shape grammars into timed 3D strokes. load and loadExtended read pipe-separated
 * rows, check each id against the EffectCatalog, and reject the result unless its ids match the
 * catalogue exactly. At render time create asks MotionEngine for a position, yaw, scale, alpha and
 * colour sample. It then has shape trace three nested curve layers around that sample and wraps
 * each layer in a Stroke. A SignatureGeometry is immutable once built.
 */
package dev.priteto.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Data-driven original silhouette definitions. Geometry is generated at runtime.
 */
public final class SignatureGeometry {
    /**
     * Picks a curve in shape(), and every constant has a case there. Eleven constants are traced
     * with 15 points and the other fifteen with 27.
     */
    public enum Shape {
        CHAIN, SEAM, RUNE, COMET, STAR, SHARD, CRESCENT, HEX, FACET, PETAL, VINE,
        FORK, LANCE, CROWN, HALO, RING, HELIX, FAN, ARC, BRAID, CHORUS, GATE,
        PORTAL, GEAR, IMPACT, THRONE
    }

    /**
     * Holds one row of geometry per effect. primary, secondary and accent draw layers 0, 1 and 2.
     * vertical scales height, twist sets how strongly points pulse, and lineWidth is the width of
     * layer 0.
     */
    public record Grammar(Shape primary, Shape secondary, Shape accent, double vertical,
                          double twist, double lineWidth) {
        public Grammar {
            Objects.requireNonNull(primary);
            Objects.requireNonNull(secondary);
            Objects.requireNonNull(accent);
            // Written as a negated range check so NaN values are rejected too
            if (!(vertical > 0.0 && vertical < 4.0 && twist >= 0.0 && twist <= 1.0
                    && lineWidth > 0.0 && lineWidth <= 4.0)) {
                throw new IllegalArgumentException("Bad grammar");
            }
        }
    }

    /**
     * A polyline of 2 to 128 points, with alpha limited to 0..1 and rgb packed as 0xRRGGBB. Every
     * stroke built by create has 15 or 27 points.
     */
    public record Stroke(List<Vec3> points, double width, double alpha, int rgb) {
        public Stroke {
            if (points == null || points.size() < 2 || points.size() > 128) {
                throw new IllegalArgumentException("Stroke must contain 2-128 points");
            }
            // The copy is made only after the size check, so the stroke cannot change through the
            // caller's list. List.copyOf also rejects null points.
            points = List.copyOf(points);
            if (!Double.isFinite(width) || width <= 0.0
                    || !Double.isFinite(alpha) || alpha < 0.0 || alpha > 1.0) {
                throw new IllegalArgumentException("Invalid stroke styling");
            }
        }
    }

    /**
     * Keyed by effect id. Once load has finished, the keys equal the catalogue's ids.
     */
    private final Map<String, Grammar> grammars;

    private SignatureGeometry(Map<String, Grammar> grammars) {
        this.grammars = Map.copyOf(grammars);
    }

    /**
     * Used by create for the instance's definition id. An unknown id throws instead of returning
     * null.
     */
    public Grammar grammar(String id) {
        Grammar g = grammars.get(id);
        if (g == null) {
            throw new IllegalArgumentException("Missing original geometry: " + id);
        }
        return g;
    }

    /**
     * Each row is id|primary|secondary|accent|vertical|twist|lineWidth. Only lines that start with
     * '#' in the first column count as comments. A row fails if a shape name is unknown, a number
     * does not parse, or a value falls outside Grammar's ranges.
     */
    public static SignatureGeometry load(EffectCatalog effects, InputStream resource)
            throws IOException {
        if (resource == null) {
            throw new IOException("Missing geometry resource");
        }
        Map<String, Grammar> result = new LinkedHashMap<>();
        try (var reader = new BufferedReader(new InputStreamReader(resource, StandardCharsets.UTF_8))) {
            String text;
            int line = 0;
            while ((text = reader.readLine()) != null) {
                line++;
                if (text.isBlank() || text.startsWith("#")) {
                    continue;
                }
                // The limit of -1 keeps trailing empty fields, so a row ending in '|' still counts
                // as seven fields and then fails when parsed.
                String[] fields = text.split("\\|", -1);
                if (fields.length != 7) {
                    throw new IOException("Malformed geometry on line " + line);
                }
                try {
                    effects.require(fields[0]);
                    Grammar g = new Grammar(Shape.valueOf(fields[1]), Shape.valueOf(fields[2]),
                            Shape.valueOf(fields[3]), Double.parseDouble(fields[4]),
                            Double.parseDouble(fields[5]), Double.parseDouble(fields[6]));
                    // putIfAbsent keeps the first row for an id. The IOException thrown here is
                    // not an IllegalArgumentException, so the catch below leaves it as it is.
                    if (result.putIfAbsent(fields[0], g) != null) {
                        throw new IOException("Duplicate geometry: " + fields[0]);
                    }
                } catch (IllegalArgumentException e) {
                    // NumberFormatException and unknown names from Shape.valueOf are both
                    // IllegalArgumentExceptions, so they are reported with the line number.
                    throw new IOException("Invalid geometry on line " + line, e);
                }
            }
        }
        // Ids must match in both directions: every catalogued effect needs a row, and a row for an
        // uncatalogued id fails here.
        if (!result.keySet().equals(effects.all().keySet())) {
            throw new IOException("Geometry IDs do not match effect catalogue");
        }
        return new SignatureGeometry(result);
    }

    /**
     * Joins all the streams into one text and parses it with load. Duplicates are therefore caught
     * across streams, and only the combined set has to match the catalogue.
     */
    public static SignatureGeometry loadExtended(EffectCatalog effects, InputStream... streams)
            throws IOException {
        var buffer = new ByteArrayOutputStream();
        // A missing or failed stream closes the ones after it too.
        try {
            for (InputStream stream : streams) {
                if (stream == null) throw new IOException("Missing geometry resource");
                try (stream) {
                    buffer.write(stream.readAllBytes());
                    // Without this newline, a stream with no final line break would run into the
                    // first row of the next stream.
                    buffer.write('\n');
                }
            }
        } catch (IOException failure) {
            EffectCatalog.closeAll(failure, streams);
            throw failure;
        }
        return load(effects, new ByteArrayInputStream(buffer.toByteArray()));
    }

    /**
     * Returns an empty list when the sample's alpha is at most 0.0001 or its scale is below
     * 0.0001. Otherwise it returns exactly three strokes, from the outer layer to the inner one.
     */
    public List<Stroke> create(MotionEngine.Instance instance, double age, int component) {
        var definition = instance.definition();
        var grammar = grammar(definition.id());
        var sample = MotionEngine.sample(instance, age, component);
        if (sample.alpha() <= 0.0001 || sample.scale() < 0.0001) {
            return List.of();
        }
        // The phase makes one full turn per duration. For example, age = durationTicks / 4 gives
        // π/2.
        double phase = Math.PI * 2.0 * age / definition.durationTicks();
        // Each component index adds a fixed angle, so several components sampled at the same age
        // start at different rotations.
        double turn = phase + component * 2.399963229728653;
        double size = sample.scale() * 0.72;
        var result = new ArrayList<Stroke>(3);
        for (int layer = 0; layer < 3; layer++) {
            // For a sample scale of 1, size is 0.72, and layers 0, 1 and 2 get 0.72, 0.5184 and
            // 0.3096.
            double layerScale = size * (layer == 0 ? 1.0 : layer == 1 ? 0.72 : 0.43);
            // Layer 1 turns backwards at 0.65 times the speed. Each layer also gets a fixed offset
            // of layer × 0.89 radians.
            double layerTurn = turn * (layer % 2 == 0 ? 1.0 : -0.65) + layer * 0.89;
            var local = shape(layer == 0 ? grammar.primary() : layer == 1 ? grammar.secondary() : grammar.accent(),
                    layerTurn, layerScale, grammar.twist(), age / definition.durationTicks());
            var world = new ArrayList<Vec3>(local.size());
            double cos = Math.cos(sample.yawRadians());
            double sin = Math.sin(sample.yawRadians());
            for (Vec3 point : local) {
                // Rotates about the vertical axis by the sample's yaw and stretches y by the
                // grammar's vertical factor. The result is then moved to the sample's world
                // position.
                Vec3 rotated = new Vec3(point.x() * cos + point.z() * sin,
                        point.y() * grammar.vertical(),
                        -point.x() * sin + point.z() * cos);
                world.add(sample.worldPosition().plus(rotated));
            }
            int rgb = layer == 0 ? sample.rgb()
                    : layer == 1 ? lighter(sample.rgb(), 0.38) : lighter(sample.rgb(), 0.76);
            // Layer 0 uses the full lineWidth and the inner layers use 0.72 of it. Alpha is the
            // sample's alpha times 0.95, 0.67 or 0.47.
            result.add(new Stroke(world, grammar.lineWidth() * (layer == 0 ? 1.0 : 0.72),
                    sample.alpha() * (layer == 0 ? 0.95 : layer == 1 ? 0.67 : 0.47), rgb));
        }
        return List.copyOf(result);
    }

    /**
     * Moves each channel toward 255 by amount, truncating the result. For example, r = 100 with
     * amount 0.38 gives 100 + 155 × 0.38 = 158.9, which becomes 158. Any bits above the 24 colour
     * bits are dropped.
     */
    private static int lighter(int color, double amount) {
        int r = color >>> 16 & 0xFF;
        int g = color >>> 8 & 0xFF;
        int b = color & 0xFF;
        return ((int) (r + (255 - r) * amount)) << 16
                | ((int) (g + (255 - g) * amount)) << 8
                | ((int) (b + (255 - b) * amount));
    }

    /**
     * Traces count points with t running from 0 to 1 inclusive and angle from 0 to 2π, around a
     * unit-sized curve. Every coordinate is then multiplied by s and by a pulse that depends on
     * twist and the normalised age.
     */
    private static List<Vec3> shape(Shape kind, double turn, double s, double twist, double age) {
        var points = new ArrayList<Vec3>();
        int count = switch (kind) {
            case CHAIN, STAR, SHARD, HEX, FORK, LANCE, CROWN, GATE, GEAR, IMPACT, THRONE -> 15;
            default -> 27;
        };
        for (int i = 0; i < count; i++) {
            double t = i / (double) (count - 1);
            double angle = t * Math.PI * 2.0;
            double x;
            double y;
            double z;
            switch (kind) {
                case CHAIN -> { x = (t - .5) * 2.0; y = Math.sin(angle * 2 + turn) * .23; z = Math.cos(angle * 2 + turn) * .14; }
                case SEAM -> { x = Math.sin(angle * .55 + turn) * .24; y = (t - .5) * 2; z = Math.sin(angle * 3) * .07; }
                // Rounding t down to sixths makes runs of points share a corner. At t = 1,
                // floor(6) gives a full turn, so the last point lands back on the first corner.
                case RUNE -> { double a = Math.floor(t * 6) / 6 * Math.PI * 2 + turn; x = Math.cos(a); y = Math.sin(a); z = Math.sin(angle) * .13; }
                case COMET -> { x = Math.sin(angle * .7 + turn) * .3 * (1 - t); y = 1 - 2 * t; z = Math.sin(angle * 2) * .12; }
                case STAR -> { double r = i % 2 == 0 ? 1 : .44; x = Math.cos(angle * 2 + turn) * r; y = Math.sin(angle * 2 + turn) * r; z = 0; }
                // With count = 15, count / 2 is the integer 7. Points 0 to 6 rise from -1 to about
                // 0.714, point 7 jumps to 1, and point 14 returns to -1.
                case SHARD -> { double part = i < count / 2 ? -1 + 2 * i / (count / 2.0) : 1 - 2 * (i - count / 2) / (count / 2.0); x = Math.sin(turn) * .35 + part * .3; y = part; z = (1 - Math.abs(part)) * .4; }
                case CRESCENT -> { x = Math.cos(Math.PI * (.12 + .83 * t) + turn) * .8 - .25; y = Math.sin(Math.PI * (.12 + .83 * t) + turn); z = 0; }
                case HEX -> { double a = Math.floor(t * 6) / 6 * Math.PI * 2 + turn; x = Math.cos(a); y = Math.sin(a); z = 0; }
                case FACET -> { x = (t < .5 ? -1 + 4 * t : 3 - 4 * t) * .8; y = Math.sin(angle + turn) * .7; z = Math.cos(angle * .5) * .45; }
                case PETAL -> { double r = .35 + Math.sin(3 * angle + turn) * .65; x = Math.cos(angle) * r; y = Math.sin(angle) * r; z = Math.sin(2 * angle) * .28; }
                case VINE -> { x = Math.sin(angle * 1.5 + turn) * (.3 + t * .4); y = t * 2 - 1; z = Math.cos(angle * 1.5 + turn) * (.3 + t * .4); }
                case FORK -> { x = Math.sin(angle * 2 + turn) * .35 * (1 - t) + t * .3; y = 1 - 2 * t; z = Math.sin(angle * 5) * .13; }
                case LANCE -> { x = Math.sin(angle + turn) * .12 * (1 - Math.abs(2 * t - 1)); y = (1 - 2 * t) * 1.2; z = Math.cos(angle + turn) * .12; }
                case CROWN -> { x = 2 * t - 1; y = .18 + Math.abs(Math.sin(angle * 2.5)) * .85; z = Math.sin(angle) * .18; }
                case HALO -> { x = Math.cos(angle + turn); y = Math.sin(angle + turn) * .38; z = Math.sin(angle + turn) * .65; }
                case RING -> { x = Math.cos(angle + turn); y = Math.sin(angle + turn); z = .08 * Math.sin(angle * 6); }
                case HELIX -> { x = Math.cos(angle * 2 + turn) * .55; y = 2 * t - 1; z = Math.sin(angle * 2 + turn) * .55; }
                case FAN -> { x = (t * 2 - 1) * 1.2; y = Math.cos((t - .5) * Math.PI) * .7; z = Math.sin(angle + turn) * .19; }
                case ARC -> { x = Math.cos(Math.PI * (.03 + .94 * t) + turn) * 1.1; y = Math.sin(Math.PI * (.03 + .94 * t) + turn) * .85; z = .1 * Math.sin(angle * 2); }
                case BRAID -> { x = Math.sin(angle * 2 + turn) * .5; y = 2 * t - 1; z = Math.cos(angle * 2 + turn) * .38; }
                // signum flattens z to +0.15 or -0.15, and to 0 where the sine is exactly zero.
                case CHORUS -> { x = Math.sin(angle * .5 + turn) * .4; y = 2 * t - 1; z = Math.signum(Math.sin(angle * 4)) * .15; }
                case GATE -> { x = Math.cos(Math.PI * (.02 + .96 * t)) * 1.0; y = Math.sin(Math.PI * (.02 + .96 * t)) * 1.5 - .3; z = .03 * Math.sin(angle); }
                case PORTAL -> { x = Math.cos(angle + turn) * .8; y = Math.sin(angle + turn) * 1.3; z = Math.sin(angle * 3) * .17; }
                case GEAR -> { double r = i % 3 == 0 ? 1.16 : .82; x = Math.cos(angle + turn) * r; y = Math.sin(angle + turn) * r; z = 0; }
                case IMPACT -> { double burst = t < .5 ? t * 2 : 2 - 2 * t; x = Math.sin(angle * 3 + turn) * burst * 1.3; y = Math.cos(angle * 2 + turn) * burst; z = t - .5; }
                case THRONE -> { x = 2 * t - 1; y = t < .25 ? 0 : t < .75 ? 1.5 : .6; z = Math.sin(angle) * .3; }
                // Throwing here lets Java treat x, y and z as always assigned after the switch. It
                // only runs if a Shape constant has no case.
                default -> throw new IllegalStateException("Unhandled shape " + kind);
            }
            // With twist = 1 the factor swings between 0.87 and 1.13, and with twist = 0 it stays
            // at 1.
            double deform = 1.0 + .13 * twist * Math.sin(age * Math.PI * 6.0 + angle * 2.0);
            points.add(new Vec3(x * s * deform, y * s * deform, z * s * deform));
        }
        return points;
    }
}
