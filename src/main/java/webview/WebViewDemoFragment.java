/*
 * Concrete WebViewFragment; the base class casts to this type to read its arguments.
 */
package webview;

public final class WebViewDemoFragment extends WebViewFragment
{
}
