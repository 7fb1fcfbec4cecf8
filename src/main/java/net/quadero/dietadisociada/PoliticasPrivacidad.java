/*
 * Shows the privacy policy page in a WebView with JavaScript enabled. The system back key and the
 * on-screen back image both finish the activity and return to the screen that started it.
 */
package net.quadero.dietadisociada;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class PoliticasPrivacidad extends AppCompatActivity
{



    /**
     * System back is routed to the same finish as the on-screen back image.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            onBackButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this,onBackPressedCallback);

        setContentView(R.layout.politica_privacidad_act);

        /*Conectar la imagen del back con su acción*/
        ImageView backImg = findViewById(R.id.politicasPrivacidad_btnBack);
        backImg.setOnClickListener(v ->
        {
            onBackButton();
        });

        /*Instancia de webview*/
        WebView web = findViewById(R.id.web_politicas_privacidad);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of opening a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("https://policies.example/privacy-policy.html");
    }

    private void onBackButton()
    {
        finish();
    }
}
