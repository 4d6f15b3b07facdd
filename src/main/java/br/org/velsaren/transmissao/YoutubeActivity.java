package br.org.velsaren.transmissao;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the live video whose id the server gave ("youtubeId" in "serverData") in YouTube's embed
 * page.
 */
public class YoutubeActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        WebView webView = findViewById(R.id.youtubeWebView);
        // The embed page runs its player in JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        String videoId = getSharedPreferences("serverData", MODE_PRIVATE).getString("youtubeId", "");
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
