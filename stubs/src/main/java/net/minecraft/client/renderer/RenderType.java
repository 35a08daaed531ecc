// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = new HashMap<>();
    private final String state;

    protected RenderType(String name, String state) {
        super(name);
        this.state = state;
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return ENTITY_TRANSLUCENT_EMISSIVE.computeIfAbsent(texture, t -> create("entity_translucent_emissive",
                1536, CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false)).createCompositeState(outline)));
    }

    public static RenderType create(String name, int bufferSize, CompositeState state) {
        return new RenderType(name, state.toString()) { };
    }

    @Override
    public String toString() {
        return name + state;
    }

    /**
     * The render state shards a type is built from.
     */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = List.copyOf(shards);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * The shards past the shader, which names the type already.
         */
        @Override
        public String toString() {
            return shards.subList(1, shards.size()).toString();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            public Builder setShaderState(ShaderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setTextureState(TextureStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setTransparencyState(TransparencyStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setWriteMaskState(WriteMaskStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setCullState(CullStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards);
            }
        }
    }
}
