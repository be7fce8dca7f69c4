/*
 * Public abstract class that adds no members to AbstractTypedRoot.
 */
package app.util;

public abstract class AbstractTypedBase extends AbstractTypedRoot {
}
