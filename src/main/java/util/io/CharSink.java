/*
 * Output contract for writing a char, a long, a raw string or a regular string.
 */
package util.io;

public interface CharSink {
    void writeChar(char value);
    void writeLong(long value);
    void writeRawString(String text);
    void writeString(String text);
}
