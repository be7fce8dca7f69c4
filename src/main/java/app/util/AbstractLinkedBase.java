/*
 * Package-private abstract class that adds nothing to AbstractLinkedRoot.
 */
package app.util;

abstract class AbstractLinkedBase extends AbstractLinkedRoot {
}
