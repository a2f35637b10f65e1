/*
 * Mutable holder pairing a string with int start and end fields; nothing checks that they fit the
 * text.
 */
package unnamed;

class TextSpan {
    String text;
    int start, end;
}
