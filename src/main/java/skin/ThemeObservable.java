package skin;

/**
 * The observable a theme source hands out (ThemeSource.getObservable); nothing registers with it.
 */
public class ThemeObservable {
}
