/*
 * Inflates fragment_web and, once the view exists, loads the page at SunstarConstants.URL followed
 * by "about" into its WebView. newInstance takes no arguments, so the fragment carries no state of
 * its own.
 */
package com.ph.sunstar.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;

/**
 * The drawer's About page: the site's about page in a WebView.
 */
public class WebFragment extends Fragment {

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // links open inside the view, not in a browser
        webView.setWebViewClient(new WebViewClient());
        // Plain concatenation: no separator is added between URL and "about".
        webView.loadUrl(SunstarConstants.URL + "about");
    }
}
