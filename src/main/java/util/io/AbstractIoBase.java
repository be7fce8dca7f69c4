/*
 * Empty abstract class with no members, usable only as a base.
 */
package util.io;

public abstract class AbstractIoBase {
}
