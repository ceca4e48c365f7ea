package com.brilavan.game;

/**
 * An activity callback the game hears about: its name and its arguments.
 */
public class GameEvent {
    public final String name;
    public final Object[] args;

    public GameEvent(String name, Object... args) {
        this.name = name;
        this.args = args;
    }
}
