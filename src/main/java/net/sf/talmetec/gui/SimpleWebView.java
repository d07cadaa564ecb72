/*
 * Opens the "file" intent extra as a URL in a full-screen WebView with zoom controls, visible
 * scrollbars and console logging through LoggingWebChromeClient.
 */
package net.sf.talmetec.gui;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvetra.mquran.R;

import webview.LoggingWebChromeClient;

public class SimpleWebView extends AppCompatActivity {

	public WebView webView;

	public SimpleWebView() {
		new Handler();
	}

	@Override
public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplewebview);

		webView = (WebView) findViewById(R.id.webview);

		final WebSettings settings = webView.getSettings();
		// The page's form entries are not stored by the WebView.
		settings.setSaveFormData(false);
		settings.setSupportZoom(true);	// ズーム機能有効

		webView.setWebChromeClient(new LoggingWebChromeClient());
		webView.getSettings().setBuiltInZoomControls(true);
		// Scrollbars overlay the content at its edge and, with fading off below, stay visible.
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		//fileをIntentから読み取る
		final String file = this.getIntent().getStringExtra("file");
		webView.loadUrl(file);
	}
}
