/*
 * Shows a web page in an overlay on top of the activity's content, with a close button at the top
 * right and a back button at the top left. ulWebView first queues removal of any existing overlay,
 * then builds the new one. Both steps post to the main looper, so the removal runs first. The
 * class is also the WebViewClient, which keeps link navigation inside the same WebView, and
 * downloads are handed to another app with ACTION_VIEW.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eclipsesource.json.JsonValue;

public class CommonUlWebView extends WebViewClient {

	/**
	 * The overlay now shown, or null; removeWebView relies on the WebView being its first child.
	 */
	private static RelativeLayout webViewLayout = null;
	/**
	 * Copied when the class loads, so CommonBaseSdk.sActivity must already be set by then.
	 */
	private static Activity sActivity = CommonBaseSdk.sActivity;

    public static void ulWebView (final JsonValue params) {
    	removeWebView();
    	new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
				DisplayMetrics metric = new DisplayMetrics();  
				sActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);    
				int height = metric.heightPixels; 
				int width = metric.widthPixels;    
				// Buttons are a tenth of this height. In landscape it is 3/8 of the width, e.g.
				// 1920 gives 720 and 72 px buttons; in portrait it is half the height, e.g. 1920
				// gives 960 and 96 px.
				if(CommonChannel.isLandscape){
					height = 3*width/8;
				}
				else{
					height = height/2;
				}
       	 		webViewLayout = new RelativeLayout(sActivity);
			    FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(
			        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
			    );

			    RelativeLayout.LayoutParams paramsclose = new RelativeLayout.LayoutParams(
			        height/10, height/10
			    );
			    RelativeLayout.LayoutParams paramsback = new RelativeLayout.LayoutParams(
			        height/10, height/10
			    );
				
			    // -1 is RelativeLayout.TRUE; the back button gets no rule, so it stays at the top
			    // left.
			    paramsclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);

	    		final WebView webview = new WebView(sActivity);
	    		ImageView imgClose = new ImageView(sActivity);
	    		ImageView imgback = new ImageView(sActivity);
	    		imgback.setBackgroundResource(CPResourceUtil.getDrawableId(sActivity, "back_view"));
	    		imgClose.setBackgroundResource(CPResourceUtil.getDrawableId(sActivity, "back_button"));
				imgback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(webview.canGoBack()){
							webview.goBack();
						}
					}
				});
	    		imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWebView();
					}
				});

				webview.getSettings().setJavaScriptEnabled(true);
				webview.setWebViewClient(new CommonUlWebView());
				webview.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						// If no app can open the download URL, the exception is ignored and
						// nothing happens.
						Uri uri = Uri.parse(url);  
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
						try {
							sActivity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
				String url = CommonBaseSdk.GetJsonVal(params.asObject(),"url", "");
				webview.loadUrl(url);
			    // The WebView is added first, so it is child 0 for removeWebView and the buttons
			    // are drawn over it.
			    webViewLayout.addView(webview,relLayoutParams);
				webViewLayout.addView(imgClose, paramsclose);
				webViewLayout.addView(imgback, paramsback);
				sActivity.addContentView(webViewLayout, relLayoutParams);
            }
    	});
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			view.loadUrl(request.getUrl().toString());
		}else {
			view.loadUrl(request.toString());
		}
		// Returning true after loading the URL keeps every link inside this WebView instead of an
		// outside browser.
		return true;
	}


    /**
     * Runs on the main thread: destroys the WebView, detaches the overlay and clears the field, so
     * a second call does nothing.
     */
    private static void removeWebView(){
    	new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                if (webViewLayout != null){
				    ((WebView) webViewLayout.getChildAt(0)).destroy();
				    ((ViewGroup) webViewLayout.getParent()).removeView(webViewLayout);
				    webViewLayout.removeAllViews();
				    webViewLayout.removeAllViewsInLayout();
				    webViewLayout=null;
                }
        	}
        });
    }
}
