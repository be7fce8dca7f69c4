/*
 * Package-private abstract class that adds nothing to WebViewType.
 */
package app.util;

abstract class AbstractBaseAdapter extends WebViewType {
}
