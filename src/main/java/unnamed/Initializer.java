package unnamed;

/**
 * Made by GameCanvas's constructor; it holds nothing.
 */
final class Initializer {
}
