// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Counts the vertices written per render type; a batch counts as drawn when it is ended.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each call gives a new consumer that only counts vertices and drops colour, UV,
            // overlay, light and normal, which Minecraft writes into the buffer.
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    // Throws on a non-finite coordinate, a check that Minecraft's buffer does not
                    // make.
                    if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z))
                        throw new IllegalArgumentException("Non-finite vertex");
                    pending.merge(type, 1, Integer::sum);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            Integer count = pending.remove(type);
            if (count != null) drawn.merge(type, count, Integer::sum);
        }

        public void endBatch() {
            for (RenderType type : Map.copyOf(pending).keySet()) endBatch(type);
        }

        /**
         * Host hook: the vertices drawn per render type since the last call.
         */
        public Map<RenderType, Integer> takeDrawn() {
            Map<RenderType, Integer> out = new LinkedHashMap<>(drawn);
            drawn.clear();
            return out;
        }
    }
}
