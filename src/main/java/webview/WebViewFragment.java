/*
 * Retained fragment that shows a WebView loading the URL in its "file" argument, with JavaScript
 * and zoom enabled. A new WebView is made on each onCreateView and destroyed in onDestroyView.
 * Pause and resume are forwarded to it in between.
 */
package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public abstract class WebViewFragment extends Fragment
{
    public WebView webView;
    public boolean attached;
    
    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        this.setRetainInstance(true);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view_ = this.webView;
        
        // Because the instance is retained, a WebView from an earlier view may still be held here;
        // it is destroyed before being replaced.
        if (view_ != null)
            ((WebView)view_).destroy();
          
        this.webView = new WebView(this.getActivity());
        
        view_ = this.webView;
        // attached stays true from here until onStop, so each of the following calls reaches the
        // new WebView.
        this.attached = true;
        ((WebView)view_).getSettings().setJavaScriptEnabled(true);
        (this.attached ? this.webView : null).getSettings().setSupportZoom(true);
        (this.attached ? this.webView : null).getSettings().setBuiltInZoomControls(true);
        
        // the file to show is passed in the fragment arguments
        (this.attached ? this.webView : null).loadUrl(((WebViewDemoFragment)this).getArguments().getString("file"));
        return this.webView;
    }
    
    @Override
    public final void onDestroyView()
    {
        if (this.webView != null)
        {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public final void onStop()
    {
        this.attached = false;
        super.onStop();
    }
    
    @Override
    public final void onPause()
    {
        super.onPause();
        // onPause and onResume rely on the WebView existing, which holds between onCreateView and
        // onDestroyView.
        this.webView.onPause();
    }
    
    @Override
    public final void onResume()
    {
        this.webView.onResume();
        super.onResume();
    }
}
