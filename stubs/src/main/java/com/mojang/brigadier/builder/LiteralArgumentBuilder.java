// Stand-in for the Minecraft/NeoForge host (not the real class): only the members the mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.List;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    /**
     * Brigadier exposes built CommandNode children through getArguments; this returns an immutable
     * copy of the builders.
     */
    public List<ArgumentBuilder<S, ?>> getChildren() {
        return List.copyOf(children);
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }
}
