/*
 * Input contract whose read takes a char buffer, an offset and a length, and returns an int.
 */
package util.io;

public interface CharSource {
    int read(char[] buffer, int offset, int length);
}
