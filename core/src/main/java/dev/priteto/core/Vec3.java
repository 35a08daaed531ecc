package dev.priteto.core;

/**
 * Immutable 3D vector of the presentation core, independent of the host's vector type.
 */
public record Vec3(double x, double y, double z) {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public static final Vec3 UP = new Vec3(0, 1, 0);

    public Vec3 plus(Vec3 other) {
        return new Vec3(x + other.x, y + other.y, z + other.z);
    }

    public Vec3 minus(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    public Vec3 times(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vec3 cross(Vec3 other) {
        return new Vec3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /**
     * The unit vector in this direction, or the fallback when this vector has no length or is not
     * finite.
     */
    public Vec3 normalizedOr(Vec3 fallback) {
        double length = length();
        if (!Double.isFinite(length) || length == 0) return fallback;
        return times(1 / length);
    }
}
