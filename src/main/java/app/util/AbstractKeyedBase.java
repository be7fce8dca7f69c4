/*
 * Public abstract class that adds no members to AbstractKeyedRoot.
 */
package app.util;

public abstract class AbstractKeyedBase extends AbstractKeyedRoot {
}
