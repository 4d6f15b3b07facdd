/*
 * Launch screen that checks connectivity and fetches a JSON configuration with Volley from the URL
 * stored under serverUrl in the serverData preferences. It copies the response's fields into that
 * same preferences file, where later screens read them. The response then picks the next screen:
 * the privacy-policy screen until the user has agreed, otherwise the transmission screen when
 * status is 1 and the web-radio screen for any other status. No network, a missing status key, a
 * missing field and a request error each end in showErrorDialog, which either relaunches this
 * activity or closes the app.
 */
package br.org.velsaren.transmissao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    JsonObjectRequest request;
    RequestQueue queue;
    /**
     * Holds the value parsed from the response's status key and stays 0 until a response has been
     * parsed.
     */
    int status = 0;
    AlertDialog.Builder dialogBuilder;

    /**
     * Returns false while the flag has never been written, so a fresh install goes to the policy
     * screen after its first successful response.
     */
    private Boolean isPoliticPrivacyAccepted(){
        SharedPreferences prefs = getSharedPreferences("politicPrivacy", MODE_PRIVATE);
        return prefs.getBoolean("agreePoliticPrivacy", false);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. The positive button starts a new
     * Splash, so the connectivity check and fetch run again, and then closes the current task's
     * activities. The negative button only closes them.
     */
    public void showErrorDialog(String message){
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Atualizar", (dialog, which) -> {
            Intent intent = new Intent(Splash.this, Splash.class);
            startActivity(intent);
            finishAffinity();
        });
        dialogBuilder.setNegativeButton("Fechar", (dialog, which) -> finishAffinity());
        dialogBuilder.setCancelable(false);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Counts a connection that is still being set up as available, so the request can still fail
     * later and reach the Volley error dialog.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
               activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView installs the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if(isNetworkAvailable()) {
            request = new JsonObjectRequest(Request.Method.GET, getSharedPreferences("serverData", MODE_PRIVATE).getString("serverUrl", "http://comunidade.example/server.php"), null,
                    (JSONObject response) -> {
                        // A response without a status key is treated as a failed contact and gets
                        // its own #Status1 tag, so each failure path can be told apart from the
                        // dialog text.
                        if (response.has("status")) {
                            try {
                                status = response.getInt("status");

                                SharedPreferences prefs = getSharedPreferences("serverData", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The server keys differ from the local ones (urlCultosGrade
                                // becomes urlServicesGrade, delaySoAudio becomes delayOnlyAudio).
                                // A missing key makes getString throw before apply, so nothing
                                // from a partial response is saved.
                                editor.putString("streamAudioUrl", response.getString("radio"));
                                editor.putString("urlServicesGrade", response.getString("urlCultosGrade"));
                                editor.putString("delayOnlyAudio", response.getString("delaySoAudio"));
                                editor.putString("urlWebRadioGrade", response.getString("urlWebRadioGrade"));
                                editor.putString("delayWebRadio", response.getString("delayWebRadio"));
                                // youtube is the only optional field, and an empty string is
                                // stored when it is absent.
                                editor.putString("youtubeId",
                                        response.has("youtube") ? response.getString("youtube") : "");
                                editor.apply();

                                Intent intent;

                                // The policy check comes first, so status only chooses the screen
                                // once the user has agreed.
                                if (!isPoliticPrivacyAccepted())
                                    intent = new Intent(Splash.this, PoliticPrivacy.class);
                                else if (status == 1)
                                    intent = new Intent(Splash.this, TransmissaoActivity.class);
                                else {
                                    intent = new Intent(Splash.this, WebRadioActivity.class);
                                }

                                startActivity(intent);
                            } catch (JSONException e) {
                                showErrorDialog("Não foi possível comunicar com o servidor! A internet pode estar lenta ou serviço de transmissão pode estar fora do ar. #Status2");
                                e.printStackTrace();
                            }
                        } else {
                            showErrorDialog("Não foi possível comunicar com o servidor! A internet pode estar lenta ou serviço de transmissão pode estar fora do ar. #Status1");
                        }
                        // Runs after both branches, including when a dialog has been shown.
                        Log.d("Response", response.toString());
                    }, (VolleyError error) -> {
                showErrorDialog("Não foi possível comunicar com o servidor! A internet pode estar lenta ou serviço de transmissão pode estar fora do ar. #Server.php");
                Log.d("Error.Response", String.valueOf(error.getMessage()));
            });
            // A new queue is created each time onCreate runs.
            queue = Volley.newRequestQueue(this);
            queue.add(request);
        }
        else{
            showErrorDialog("Não há conexão com a internet!");
        }
    }
}
