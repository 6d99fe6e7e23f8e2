package app.filter.lib.core.base;

/**
 * The application's module slot: when an application carries one, home is MainActivity.
 */
public interface AppModule {
}
