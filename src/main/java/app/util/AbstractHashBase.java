/*
 * Public abstract class that adds no members to AbstractHashRoot.
 */
package app.util;

public abstract class AbstractHashBase extends AbstractHashRoot {
}
