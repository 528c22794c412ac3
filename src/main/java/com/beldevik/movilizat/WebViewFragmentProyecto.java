/*
 * Project screen with the same structure as the help screen: a WebView of bundled pages under four
 * tab-like TextViews. Each click restyles the other three tabs as plain, marks the clicked one
 * with accent background and white bold text, then loads that tab's page from the "proyecto" asset
 * folder. The url field carries the shown page across recreation through the saved-state Bundle.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class WebViewFragmentProyecto extends Fragment{

    /**
     * Address of the page shown, replaced by every tab click and stored under "url" when state is
     * saved.
     */
    public String url;
    public String titulo;

    Context context;

    TextView titulo_webView;

    TextView objetivos;
    TextView caracteristicas;
    TextView requisitos;

    WebView webView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_webview_proyecto layout
        rootView = inflater.inflate(R.layout.fragment_webview_proyecto, container, false);
        // A fragment the system recreates gets its page back from the saved state
        if (savedInstanceState != null) {
            // Restores the page from before recreation; without saved state, url keeps the value
            // it held before the view was created.
            url = savedInstanceState.getString("url");
        }
        context = getActivity();

        objetivos = rootView.findViewById(R.id.objetivos);
        // The handler reads requisitos, caracteristicas, titulo_webView and webView, which are
        // only assigned later in this method; clicks arrive after that, so all of them are set by
        // then.
        objetivos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the background with resource 0 removes any accent colour left from the
                // previously selected tab.
                titulo_webView.setBackgroundResource(0);
                titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                titulo_webView.setTypeface(Typeface.DEFAULT);

                requisitos.setBackgroundResource(0);
                requisitos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                requisitos.setTypeface(Typeface.DEFAULT);

                caracteristicas.setBackgroundResource(0);
                caracteristicas.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                caracteristicas.setTypeface(Typeface.DEFAULT);


                // Highlight for the selected tab: accent background, white text and the default
                // font family in bold.
                objetivos.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                objetivos.setTextColor(Color.parseColor("#FFFFFF"));
                objetivos.setTypeface(null, Typeface.BOLD);

                // Asset URL, resolved by the WebView from the APK's assets rather than from the
                // network.
                url = "file:///android_asset/proyecto/objetivos.html";
                webView.loadUrl(url);
            }

        });


        caracteristicas = rootView.findViewById(R.id.caracteristicas);
        // Repeats the reset-then-highlight steps, with caracteristicas as the selected tab.
        caracteristicas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titulo_webView.setBackgroundResource(0);
                titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                titulo_webView.setTypeface(Typeface.DEFAULT);

                requisitos.setBackgroundResource(0);
                requisitos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                requisitos.setTypeface(Typeface.DEFAULT);

                objetivos.setBackgroundResource(0);
                objetivos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                objetivos.setTypeface(Typeface.DEFAULT);


                caracteristicas.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                caracteristicas.setTextColor(Color.parseColor("#FFFFFF"));
                caracteristicas.setTypeface(null, Typeface.BOLD);


                url = "file:///android_asset/proyecto/caracteristicas.html";
                webView.loadUrl(url);
            }

        });

        requisitos = rootView.findViewById(R.id.requisitos);
        // Same pattern once more, highlighting requisitos and loading its page.
        requisitos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titulo_webView.setBackgroundResource(0);
                titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                titulo_webView.setTypeface(Typeface.DEFAULT);

                caracteristicas.setBackgroundResource(0);
                caracteristicas.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                caracteristicas.setTypeface(Typeface.DEFAULT);

                objetivos.setBackgroundResource(0);
                objetivos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                objetivos.setTypeface(Typeface.DEFAULT);


                requisitos.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                requisitos.setTextColor(Color.parseColor("#FFFFFF"));
                requisitos.setTypeface(null, Typeface.BOLD);


                url = "file:///android_asset/proyecto/requisitos.html";
                webView.loadUrl(url);
            }

        });


        titulo_webView = rootView.findViewById(R.id.titulo_fragment);
        // Tapping the title shows the project's main page and marks the title as the selected tab.
        titulo_webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                url = "file:///android_asset/proyecto/movilizat.html";
                objetivos.setBackgroundResource(0);
                objetivos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                objetivos.setTypeface(Typeface.DEFAULT);

                requisitos.setBackgroundResource(0);
                requisitos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                requisitos.setTypeface(Typeface.DEFAULT);

                caracteristicas.setBackgroundResource(0);
                caracteristicas.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                caracteristicas.setTypeface(Typeface.DEFAULT);


                titulo_webView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                titulo_webView.setTextColor(Color.parseColor("#FFFFFF"));
                titulo_webView.setTypeface(null, Typeface.BOLD);


                webView.loadUrl(url);
            }

        });

        // Found last, but before the initial load below and before any click handler can run.
        webView = rootView.findViewById(R.id.webview);
        // Lets scripts in the bundled pages execute.
        webView.getSettings().setJavaScriptEnabled(true);

        // First load: the restored page if there was saved state, otherwise the preset url value.
        webView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores only the address, so the highlight of the selected tab is not carried across
        // recreation.
        outState.putString("url", url);
    }
}
