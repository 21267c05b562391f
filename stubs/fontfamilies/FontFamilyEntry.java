/*
 * Stand-in for the font library's font family request (the library is not served here).
 */
package fontfamilies;

public final class FontFamilyEntry {
}
