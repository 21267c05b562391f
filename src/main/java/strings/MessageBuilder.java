/*
 * Joins a message text and a number, text first.
 */
package strings;

public final class MessageBuilder {
    public static String append(int number, String text) {
        return text + number;
    }
}
