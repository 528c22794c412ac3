/*
 * Help screen that shows bundled HTML pages in a WebView under four tab-like TextViews. Each tab's
 * click handler resets the other three to plain style, highlights itself and loads its asset page.
 * The url field holds the page currently shown. onSaveInstanceState saves it and onCreateView
 * restores it when the fragment is recreated; otherwise the first page is whatever url holds
 * before the view is built.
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

public class WebViewFragmentAyuda extends Fragment{

        /**
         * Current page address, changed by every tab click and written into the saved state under
         * "url".
         */
        public String url;
        public String titulo;

        Context context;

        TextView titulo_webView;
        TextView creditos;
        TextView contacto;
        TextView aviso_legal;

        WebView webView;
        View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // fragment_webview_ayuda layout
            rootView = inflater.inflate(R.layout.fragment_webview_ayuda, container, false);
            // A fragment the system recreates gets its page back from the saved state
            if (savedInstanceState != null) {
                url = savedInstanceState.getString("url");
            }
            context = getActivity();

            creditos = rootView.findViewById(R.id.creditos);
            // The listeners use titulo_webView, aviso_legal, contacto and webView, which are
            // assigned further down; this works because a click can only happen after onCreateView
            // has returned with every field set.
            creditos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setBackgroundResource(0) clears the tab's background, undoing the accent
                    // colour a previous selection may have set.
                    titulo_webView.setBackgroundResource(0);
                    titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    titulo_webView.setTypeface(Typeface.DEFAULT);

                    aviso_legal.setBackgroundResource(0);
                    aviso_legal.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    aviso_legal.setTypeface(Typeface.DEFAULT);

                    contacto.setBackgroundResource(0);
                    contacto.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contacto.setTypeface(Typeface.DEFAULT);


                    // Selected style is the accent background with white bold text;
                    // setTypeface(null, BOLD) uses the default family in bold.
                    creditos.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    creditos.setTextColor(Color.parseColor("#FFFFFF"));
                    creditos.setTypeface(null, Typeface.BOLD);

                    url = "file:///android_asset/ayuda/creditos.html";
                    webView.loadUrl(url);
                }

            });


            contacto = rootView.findViewById(R.id.contacto);
            // Same reset-then-highlight steps as the credits tab, with contacto as the selected
            // tab.
            contacto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    titulo_webView.setBackgroundResource(0);
                    titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    titulo_webView.setTypeface(Typeface.DEFAULT);

                    aviso_legal.setBackgroundResource(0);
                    aviso_legal.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    aviso_legal.setTypeface(Typeface.DEFAULT);

                    creditos.setBackgroundResource(0);
                    creditos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    creditos.setTypeface(Typeface.DEFAULT);


                    contacto.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    contacto.setTextColor(Color.parseColor("#FFFFFF"));
                    contacto.setTypeface(null, Typeface.BOLD);


                    url = "file:///android_asset/ayuda/contacto.html";
                    webView.loadUrl(url);
                }

            });

            aviso_legal = rootView.findViewById(R.id.aviso_legal);
            // Follows the same pattern; only the highlighted tab and the loaded page differ.
            aviso_legal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    titulo_webView.setBackgroundResource(0);
                    titulo_webView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    titulo_webView.setTypeface(Typeface.DEFAULT);

                    contacto.setBackgroundResource(0);
                    contacto.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contacto.setTypeface(Typeface.DEFAULT);

                    creditos.setBackgroundResource(0);
                    creditos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    creditos.setTypeface(Typeface.DEFAULT);


                    aviso_legal.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    aviso_legal.setTextColor(Color.parseColor("#FFFFFF"));
                    aviso_legal.setTypeface(null, Typeface.BOLD);


                    url = "file:///android_asset/ayuda/aviso_legal.html";
                    webView.loadUrl(url);
                }

            });


            titulo_webView = rootView.findViewById(R.id.titulo_fragment);
            // The title acts as a fourth tab that returns to the main help page. Here url is set
            // before the styling, which makes no difference since it is only read by the last
            // line.
            titulo_webView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    url = "file:///android_asset/ayuda/ayuda.html";
                    creditos.setBackgroundResource(0);
                    creditos.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    creditos.setTypeface(Typeface.DEFAULT);

                    aviso_legal.setBackgroundResource(0);
                    aviso_legal.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    aviso_legal.setTypeface(Typeface.DEFAULT);

                    contacto.setBackgroundResource(0);
                    contacto.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    contacto.setTypeface(Typeface.DEFAULT);


                    titulo_webView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    titulo_webView.setTextColor(Color.parseColor("#FFFFFF"));
                    titulo_webView.setTypeface(null, Typeface.BOLD);


                    webView.loadUrl(url);
                }

            });

            // Assigned last, before the first load; a click handler can only reach it after this
            // line has run.
            webView = rootView.findViewById(R.id.webview);
            // Lets scripts inside the loaded asset pages run.
            webView.getSettings().setJavaScriptEnabled(true);

            // Loads either the restored page or the url value set before the view was built.
            webView.loadUrl(url);

            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the address is saved, so after recreation the page comes back but no tab is
            // drawn as selected.
            outState.putString("url", url);
        }
}
