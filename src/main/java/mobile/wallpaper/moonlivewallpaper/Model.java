/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package mobile.wallpaper.moonlivewallpaper;

final class Model {}
