// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = new HashMap<>();
    private String state = "";

    /**
     * Every argument but the name is dropped here, while Minecraft's RenderType keeps the format,
     * mode, buffer size, and setup and clear actions.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
    }

    /**
     * Cached by texture alone and built from only a shader and a texture shard; Minecraft caches
     * by texture and outline and adds more shards.
     */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return ENTITY_TRANSLUCENT_EMISSIVE.computeIfAbsent(texture, t -> create("entity_translucent_emissive",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false)).createCompositeState(outline)));
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { }) { };
        type.state = state.toString();
        return type;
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

            /**
             * The outline flag is ignored here.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards);
            }
        }
    }
}
