package app.tags;

/**
 * Any object which can be assigned one or more tags.
 */
public interface Taggable {
}
