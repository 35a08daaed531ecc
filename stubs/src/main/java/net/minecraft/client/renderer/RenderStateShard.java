// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.renderer;

/**
 * A named piece of render state; the stand-in only keeps names for reports.
 */
public abstract class RenderStateShard {
    protected final String name;

    /**
     * Only the name is kept here; Minecraft's shards also hold setup and clear actions that change
     * render state.
     */
    protected RenderStateShard(String name) {
        this.name = name;
    }

    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER =
            new ShaderStateShard("entity_translucent_emissive");
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color");
    protected static final CullStateShard NO_CULL = new CullStateShard("no_cull");

    @Override
    public String toString() {
        return name;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name);
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name);
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name);
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name);
        }
    }

    protected static class TextureStateShard extends RenderStateShard {
        /**
         * Blur and mipmap are ignored here, while Minecraft's shard applies them as texture
         * filtering.
         */
        public TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) {
            super(texture.toString());
        }
    }
}
