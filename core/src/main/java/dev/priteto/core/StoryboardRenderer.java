/*
 * Renders effect previews offline. render builds one ARGB frame in layers: a dark backdrop with a
 * tinted halo and seeded stars, then 3D strokes from several geometry generators at the effect age
 * matching the given timeline fraction. Those strokes are projected through a camera fitted to
 * them and drawn as glow passes, followed by sampled embers, a bottom shade and the effect's name
 * and motif. save encodes one frame as PNG. main loads the effect and geometry tables from the
 * classpath and writes a contact sheet, four stills and two 24-frame sequences into the given
 * directory.
 */
package dev.priteto.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.SplittableRandom;

import javax.imageio.ImageIO;

/** Offline renderer that turns generated effect geometry into storyboard PNGs. */
public final class StoryboardRenderer {
    private final SignatureGeometry geometry;

    public StoryboardRenderer(SignatureGeometry geometry) {
        this.geometry = Objects.requireNonNull(geometry);
    }

    /**
     * Oblique projection shared with camera: screen x = 0.85x − 0.38z and screen y = −y + 0.23z,
     * so world up points up on screen and depth shifts points left and down; the fitted centre
     * lands at 50% width and 51% height.
     */
    private record Projector(double centerX, double centerY, double scale, int width, int height) {
        Point2D.Double point(Vec3 p) {
            double x = p.x() * 0.85 - p.z() * 0.38;
            double y = -p.y() + p.z() * 0.23;
            return new Point2D.Double(
                    width * 0.5 + (x - centerX) * scale,
                    height * 0.51 + (y - centerY) * scale);
        }
    }

    /**
     * Fits the projected bounding box into at most 64% of the width and 58% of the height,
     * flooring spans at 1e-5 so a single point cannot divide by zero, and caps the scale at 19% of
     * the width. For a 320×230 cell with spans 4 by 2 the fits are 51.2 and 66.7, so 51.2 is used
     * (cap 60.8).
     */
    private static Projector camera(List<SignatureGeometry.Stroke> shapes, int w, int h) {
        double left = Double.POSITIVE_INFINITY, right = Double.NEGATIVE_INFINITY;
        double top = Double.POSITIVE_INFINITY, bottom = Double.NEGATIVE_INFINITY;
        for (var stroke : shapes) for (Vec3 p : stroke.points()) {
            double x = p.x() * 0.85 - p.z() * 0.38;
            double y = -p.y() + p.z() * 0.23;
            left = Math.min(left, x); right = Math.max(right, x);
            top = Math.min(top, y); bottom = Math.max(bottom, y);
        }
        // With no strokes the bounds stay infinite, so a unit scale centred on the origin is
        // returned instead.
        if (shapes.isEmpty()) return new Projector(0, 0, 1, w, h);
        double sc = Math.min(w * 0.64 / Math.max(1e-5, right - left),
                h * 0.58 / Math.max(1e-5, bottom - top));
        sc = Math.min(sc, w * 0.19);
        return new Projector((left + right) * 0.5, (top + bottom) * 0.5, sc, w, h);
    }

    /** @param fraction 0..1 through the effect's timeline. */
    public BufferedImage render(EffectDefinition effect, double fraction, int w, int h) {
        // Written negated so NaN also fails the range test.
        if (!(fraction >= 0 && fraction <= 1)) throw new IllegalArgumentException("Fraction out of range");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g.setPaint(new GradientPaint(0, 0, new Color(9, 13, 29), w, h, new Color(2, 5, 14)));
        g.fillRect(0, 0, w, h);
        int hue = effect.rgb();
        int rr = hue >>> 16 & 255, gg = hue >>> 8 & 255, bb = hue & 255;
        int diameter = Math.min(w, h);
        // Six concentric translucent discs in the effect colour, largest first; the value named
        // radius is passed as the oval's width and height, so diameters run from 0.82 to 0.32 of
        // the shorter side around (w/2, 0.48h), and integer division gives alphas 2, 3, 3, 4, 4,
        // 5.
        for (int n = 6; n >= 1; n--) {
            int radius = (int)(diameter * (0.22 + 0.10 * n));
            g.setPaint(new Color(rr, gg, bb, Math.max(1, 5 - n / 2)));
            g.fillOval(w / 2 - radius / 2, (int)(h * 0.48) - radius / 2, radius, radius);
        }
        // Seeding from the id's hash keeps the star field identical across every frame of one
        // effect; the count is at least 25 and grows with area (120 at 960×540), and stars stay in
        // the upper 83% of the image.
        SplittableRandom random = new SplittableRandom(effect.id().hashCode());
        for (int s = 0; s < Math.max(25, w * h / 4300); s++) {
            int x = random.nextInt(w), y = random.nextInt((int) (h * 0.83)), a = random.nextInt(14, 68);
            g.setPaint(new Color(170, 197, 255, a));
            int sz = random.nextInt(1, 3); g.fillOval(x, y, sz, sz);
        }

        // A fixed origin, direction and seed make the generated geometry depend only on the effect
        // and the age, so repeated renders match.
        MotionEngine.Instance instance = new MotionEngine.Instance(
                effect, Vec3.ZERO, new Vec3(0.8, 0, 1), 10798736L);
        List<SignatureGeometry.Stroke> shapes = new ArrayList<>();
        // Effects the first generator supports use its strokes alone; others combine the remaining
        // generators, adding per-component geometry (at most six components) only when the hero
        // generator has nothing for the id. Every generator receives the age fraction ×
        // durationTicks.
        if (SovereignCinematics.supports(effect.id())) {
            shapes.addAll(SovereignCinematics.create(instance, fraction * effect.durationTicks()));
        } else {
            shapes.addAll(MajesticSequences.create(instance, fraction * effect.durationTicks()));
            if (HeroSignatures.supports(effect.id())) {
                shapes.addAll(HeroSignatures.create(instance, fraction * effect.durationTicks()));
            } else {
                for (int component = 0; component < Math.min(effect.components(), 6); component++)
                    shapes.addAll(geometry.create(instance, fraction * effect.durationTicks(), component));
            }
            shapes.addAll(CinematicFiligree.create(
                    instance, geometry.grammar(effect.id()), fraction * effect.durationTicks()));
        }
        // The camera is refitted to each frame's strokes, so framing can shift between frames of
        // one effect.
        Projector camera = camera(shapes, w, h);
        // Each pass draws every stroke, so the wide faint layers (14×, 7× and 3× the base width at
        // 4%, 8% and 20% opacity) all sit beneath the final 78% core.
        for (int pass = 0; pass < 4; pass++) {
            for (SignatureGeometry.Stroke stroke : shapes) {
                Path2D.Double path = new Path2D.Double();
                boolean first = true;
                for (Vec3 point : stroke.points()) {
                    var p = camera.point(point);
                    if (first) { path.moveTo(p.x, p.y); first = false; } else path.lineTo(p.x, p.y);
                }
                // Base width grows with the square root of the scale and never drops below one
                // pixel: width 0.5 at scale 64 gives 0.5 × 8 × 0.49 = 1.96.
                float pixels = (float) Math.max(1, stroke.width() * Math.sqrt(camera.scale()) * 0.49);
                float width = switch (pass) { case 0 -> pixels * 14; case 1 -> pixels * 7; case 2 -> pixels * 3; default -> pixels; };
                int alpha = (int)(255.0 * stroke.alpha() * switch (pass) {
                    case 0 -> 0.04; case 1 -> 0.08; case 2 -> 0.20; default -> 0.78; });
                // Zero-alpha layers are skipped, and stroke alphas above 1 are clamped to 255 when
                // the colour is built.
                if (alpha <= 0) continue;
                int rgb = stroke.rgb();
                g.setPaint(new Color(rgb >>> 16 & 255, rgb >>> 8 & 255, rgb & 255, Math.min(alpha, 255)));
                g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(path);
            }
        }
        // Embers use the same camera; the radius is clamped to 1..6 pixels and the alpha is the
        // ember's alpha × 100 clamped to 0..255.
        for (EmberField.Ember mote : EmberField.sample(instance, fraction * effect.durationTicks(), 56)) {
            var pt = camera.point(mote.point());
            int radius = (int) Math.max(1, Math.min(6, mote.size() * camera.scale()));
            int a = (int) Math.max(0, Math.min(255, mote.alpha() * 100));
            g.setPaint(new Color(mote.rgb() >>> 16 & 255, mote.rgb() >>> 8 & 255, mote.rgb() & 255, a));
            g.fillOval((int) pt.x - radius, (int) pt.y - radius, 2 * radius, 2 * radius);
        }
        // The gradient is acyclic, so everything above 70% height gets the fully transparent start
        // colour and only the bottom band darkens behind the caption.
        g.setPaint(new GradientPaint(0, h * 0.70f, new Color(3, 6, 18, 0), 0, h, new Color(4, 7, 19, 248)));
        g.fillRect(0, 0, w, h);
        // The title follows the smaller of w/15.5 and h/10, with a floor of 12: a 320×230 cell
        // gives 20.
        int titleSize = Math.max(12, (int) Math.min(w / 15.5, h / 10.0));
        g.setFont(new Font("SansSerif", Font.BOLD, titleSize));
        g.setPaint(new Color(236, 244, 255));
        // Prefixes are removed wherever they occur, so "skill_storm_regent" becomes "STORM
        // REGENT".
        String name = effect.id().replace("skill_", "").replace("ultimate_", "").replace('_', ' ').toUpperCase(Locale.ROOT);
        g.drawString(name, Math.max(12, w / 20), h - Math.max(38, h / 7));
        g.setPaint(new Color(158, 177, 202));
        g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(9, titleSize * 2 / 3)));
        g.drawString(effect.motif().toUpperCase(Locale.ROOT), Math.max(12, w / 20), h - Math.max(19, h / 15));
        g.dispose();
        return image;
    }

    public void save(EffectDefinition def, double fraction, int w, int h, File file)
            throws IOException {
        // ImageIO.write returns false when no writer exists for "png", which is turned into an
        // exception here.
        if (!ImageIO.write(render(def, fraction, w, h), "png", file))
            throw new IOException("Missing PNG encoder");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) throw new IllegalArgumentException(
                "Usage: ...StoryboardRenderer OUTPUT_DIRECTORY");
        File base = new File(args[0]);
        if (!base.isDirectory() && !base.mkdirs()) throw new IOException("Cannot make preview directory");
        EffectCatalog catalog = EffectCatalog.load(
                StoryboardRenderer.class.getResourceAsStream("/effects.psv"));
        SignatureGeometry geom = SignatureGeometry.load(
                catalog, StoryboardRenderer.class.getResourceAsStream("/geometry.psv"));
        StoryboardRenderer renderer = new StoryboardRenderer(geom);
        // The board has 5 columns and 9 rows of 320×230 cells (1600×2070), filled in the order
        // catalog.all() iterates.
        int cols = 5, cellW = 320, cellH = 230;
        BufferedImage board = new BufferedImage(cols * cellW, 9 * cellH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D all = board.createGraphics();
        int index = 0;
        for (EffectDefinition def : catalog.all().values()) {
            int x = (index % cols) * cellW, y = (index / cols) * cellH;
            // strike() is passed as a timeline fraction, so render only accepts it while 0.9 ×
            // strike lies within 0..1.
            all.drawImage(renderer.render(def, def.strike() * 0.90, cellW, cellH), x, y, null);
            index++;
        }
        all.dispose();
        ImageIO.write(board, "png", new File(base, "all-45-effect-storyboard.png"));
        for (String id : new String[]{"skill_storm_regent", "skill_celestial_throne",
                "skill_clockwork_fate", "reid_slash"}) {
            EffectDefinition def = catalog.require(id);
            renderer.save(def, def.strike() * 0.90, 960, 540, new File(base, id + "-still.png"));
        }
        File frames = new File(base, "storm-regent-frames");
        if (!frames.isDirectory() && !frames.mkdirs()) throw new IOException("Could not make frames");
        // The quarter-frame offset spreads 24 frames from about 0.0104 to 0.969 of the timeline,
        // so no frame reaches the end; file names run 000 to 023.
        for (int frame = 0; frame < 24; frame++) {
            EffectDefinition def = catalog.require("skill_storm_regent");
            renderer.save(def, (frame + 0.25) / 24.0, 720, 405,
                    new File(frames, String.format(Locale.ROOT, "%03d.png", frame)));
        }
        File reidFrames = new File(base, "reid-slash-frames");
        if (!reidFrames.isDirectory() && !reidFrames.mkdirs()) throw new IOException("Could not make Reid frames");
        for (int frame = 0; frame < 24; frame++) {
            EffectDefinition def = catalog.require("reid_slash");
            renderer.save(def, (frame + 0.25) / 24.0, 720, 405,
                    new File(reidFrames, String.format(Locale.ROOT, "%03d.png", frame)));
        }
        System.out.println("Rendered 45-effect storyboard, 4 stills, Storm Regent frames and Reid Slash frames");
    }
}
