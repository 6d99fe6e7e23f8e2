package app.tags;

/**
 * An entity which may carry one or more flags.
 */
public interface Flaggable {
}
