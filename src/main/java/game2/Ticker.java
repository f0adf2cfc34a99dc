package game2;

/**
 * An object GameCanvas makes once while it builds its screens and keeps no reference to. No
 * caller uses anything of it but its making, so it has nothing else.
 */
public final class Ticker {
}
