package dev.priteto.core.neoforge;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Additive light for the nova_* textures: blended like lightning, colour only (no depth write),
 * both faces drawn. One cached instance per texture, since RitualSurfaces looks the type up for
 * every quad and flushes the set of types it used.
 */
final class NovaRenderTypes extends RenderType {
    private static final Map<ResourceLocation, RenderType> LIGHT = new HashMap<>();

    private NovaRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
    }

    static RenderType light(ResourceLocation texture) {
        return LIGHT.computeIfAbsent(texture, t -> create("pandenomiumcore_nova_light",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false)));
    }
}
