// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0));
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        Pose top = poses.pop();
        poses.push(new Pose(top.x + x, top.y + y, top.z + z));
    }

    public Pose last() {
        return poses.peek();
    }

    /**
     * The stand-in pose keeps only a translation.
     */
    public static final class Pose {
        final double x, y, z;

        Pose(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
