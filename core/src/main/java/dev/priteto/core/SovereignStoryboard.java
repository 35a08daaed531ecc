/*
 * Command-line tool that loads the effect catalogue and stroke geometry from classpath resource
 * files, then renders preview PNGs into the directory given as its single argument. Each id from
 * SovereignCinematics.all() is rendered at the same .64 value, saved on its own, and tiled into
 * one board. Two chosen ids also get a 20-frame image sequence.
 */
package dev.priteto.core;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class SovereignStoryboard
{
    private SovereignStoryboard() {}

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1) throw new IllegalArgumentException("OUTPUT_DIRECTORY expected");
        Path root = Path.of(args[0]);
        Files.createDirectories(root);
        EffectCatalog catalog = EffectCatalog.loadExtended(
            SovereignStoryboard.class.getResourceAsStream("/effects.psv"),
            SovereignStoryboard.class.getResourceAsStream("/effects-expansion7.psv"));
        SignatureGeometry geometry = SignatureGeometry.loadExtended(catalog,
            SovereignStoryboard.class.getResourceAsStream("/geometry.psv"),
            SovereignStoryboard.class.getResourceAsStream("/geometry-expansion7.psv"));
        StoryboardRenderer renderer = new StoryboardRenderer(geometry);
        int w = 510, h = 300;
        // Two columns by five rows of 510x300 tiles; ids at index i land at column i % 2 and row i
        // / 2, so ten ids fill the 1020x1500 board.
        BufferedImage board = new BufferedImage(w * 2, h * 5, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = board.createGraphics();
        int i = 0;
        for (String id : SovereignCinematics.all().keySet())
        {
            EffectDefinition d = catalog.require(id);
            BufferedImage img = renderer.render(d, .64, w, h);
            ImageIO.write(img, "png", root.resolve(id + ".png").toFile());
            g.drawImage(img, (i % 2) * w, (i / 2) * h, null);
            i++;
        }
        g.dispose();
        // The board is written only after the graphics context is disposed, so all tiles are
        // already drawn when it is saved.
        ImageIO.write(board, "png", root.resolve("ten-sovereign-ultimate-storyboard.png").toFile());

        for (String hero : new String[]{"ultimate_thunder_imperator", "ultimate_eternal_chronicle"})
        {
            Path frames = root.resolve(hero + "-frames");
            Files.createDirectories(frames);
            for (int frame = 0; frame < 20; frame++)
            {
                EffectDefinition d = catalog.require(hero);
                // Frame values run from .0175 to .9675 in steps of .05. Names are zero-padded to
                // three digits (000.png to 019.png), and Locale.ROOT keeps the digits ASCII.
                ImageIO.write(renderer.render(d, (frame + .35) / 20.0, 720, 405), "png",
                    frames.resolve(String.format(java.util.Locale.ROOT, "%03d.png", frame)).toFile());
            }
        }
        System.out.println("Rendered ten original Ultimate hero previews and two 20-frame animations");
    }
}
