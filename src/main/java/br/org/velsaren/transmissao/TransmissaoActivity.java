/*
 * Main transmission screen: its buttons open the video screen or the audio-only screen, or load
 * the service schedule. Its options menu shows the privacy policy, closes the screen, or restarts
 * through Splash. The schedule URL is read once in onCreate from the urlServicesGrade value that
 * Splash wrote to serverData. The schedule button clears the previous items and runs
 * ScheduleLoader, which downloads and parses XML on a worker thread into programNodes. Then, on
 * the main thread, it turns each programacao element's texto child into a dialog list item. The
 * window goes back into full-screen immersive mode whenever it gains focus, and the schedule
 * dialog copies those flags when shown.
 */
package br.org.velsaren.transmissao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.org.velsaren.transmissao.values.ValueHolder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransmissaoActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private String scheduleUrl;
    /**
     * Written by ScheduleLoader's background step and read by onPostExecute; null marks that the
     * latest load failed.
     */
    private NodeList programNodes;
    /**
     * Filled by onPostExecute and cleared by the schedule button before each load, so repeated
     * presses don't stack duplicate entries.
     */
    private List<ValueHolder> scheduleItems = new ArrayList<>();
    /**
     * Array copy of scheduleItems for setItems, with the same order, so a tapped position maps
     * back to its text.
     */
    private String[] scheduleTexts;

    /**
     * Takes the first descendant named nodeName and returns the value of its first child node. For
     * example, with nodeName "texto", <programacao><texto>Domingo 19h</texto></programacao> yields
     * "Domingo 19h".
     */
    static String getElementText(String nodeName, Element e) {
        return e.getElementsByTagName(nodeName).item(0).getChildNodes().item(0).getNodeValue();
    }

    /**
     * Shows the policy as HTML in a framework AlertDialog. The message TextView is looked up only
     * after show(), once the dialog's views exist, and gets LinkMovementMethod so links in the
     * text respond to taps.
     */
    private void showPoliticPrivacy(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton("Ok",null)
                .setMessage(Html.fromHtml("<b>POLÍTICA DE PRIVACIDADE</b><br>"+
                        "24 de junho de 2020<br><br>"+
                        "<b>INTRODUÇÃO</b><br>" +
                        "A Comunidade Exemplo, localizada na Rua Exemplo, 100 - Bairro Centro - Cidade Exemplo - Estado Exemplo - Brasil, reconhece a importância de sua privacidade. Esta Política de Privacidade informa quais informações pessoais coletamos e como as usamos. A Comunidade Exemplo - Cidade Exemplo – UF pode alterar esta Política de Privacidade de tempos em tempos, a seu exclusivo critério. Ao usar esse aplicativo, você entende e concorda com os termos desta política. Por favor, leia esta política com atenção.<br><br>" +
                        "<b>INFORMAÇÕES PESSOAIS</b><br>" +
                        "Não coletamos até o momento informações pessoais, localização ou outra de qualquer tipo. Esta Política de Privacidade não se aplica às práticas de privacidade de terceiros que não possuímos ou controlamos, incluindo, entre outros, sites, serviços, aplicativos, recursos on-line de terceiros aos quais este aplicativo pode vincular ou referenciar os quais você pode acessar através dos Serviços. Por exemplo: nosso aplicativo utiliza os Serviços de API do YouTube somente para ter acesso ao ID do Vídeo Transmitido Ao Vivo no Canal e você concorda em cumprir os Termos de Serviço do YouTube (https://www.youtube.com/t/terms), você também concorda com a Política de Privacidade do Google (https://policies.google.com/privacy) e do uso dos Termos de Serviço do Youtube API Serviços (https://developers.google.com/youtube/terms/api-services-terms-of-service). Não nos responsabilizamos pelo conteúdo ou práticas de privacidade de quaisquer serviços de terceiros.<br><br>" +
                        "<b>TERMOS DE USO</b><br>" +
                        "Este aplicativo não pode ser copiado, reproduzido, redistribuído, modificado, alvo de engenharia reversa, sob qualquer hipótese, sem permissão prévia da Comunidade Exemplo em Cidade Exemplo - UF. Ao instalar e utilizar este aplicativo você declara estar de acordo com sua Política de Privacidade. Este aplicativo não possui fins lucrativos, portanto é proibida sua comercialização ou criação de qualquer outro produto a partir do mesmo. Se você não concorda com a Política de Privacidade desse aplicativo e seu uso, desinstale-o imediatamente.<br><br>" +
                        "<b>CONTATO</b><br>" +
                        "Se você tiver alguma dúvida ou preocupação sobre esta Política de Privacidade entre em contato com a Comunidade Exemplo em Cidade Exemplo - UF por e-mail em contato@comunidade.example<br><br>"+
                        "<b>ALTERAÇÕES NA POLÍTICA DE PRIVACIDADE</b><br>" +
                        "Reservamo-nos o direito de alterar os termos desta Política de Privacidade a qualquer momento. Quando fizermos alterações, revisaremos a última data atualizada na parte superior da política. Se houver alterações substanciais nesta declaração ou em como usaremos suas informações pessoais, notificaremos você publicando com destaque um aviso de tais alterações aqui ou em nossa página www.comunidade.example. Recomendamos que você reveja esta política sempre que visitar um de nossos sites ou aplicativos."))
                .show();

        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends the user back through Splash so connectivity is checked and the server configuration
     * is fetched and stored again; finishing this screen leaves only the new flow.
     */
    private void restartApp(){
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);
            finish();
    }

    /**
     * An inner, non-static class so it can read scheduleUrl and write the activity's fields; the
     * annotation silences the lint warning that it holds a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class ScheduleLoader extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                URL u = new URL(scheduleUrl);
                Document doc;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations where the parser supports it
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                // try-with-resources closes the network stream even when parse throws.
                try (InputStream in = u.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // Merges adjacent text nodes, so the first child that getElementText reads carries
                // the whole text of an element.
                doc.getDocumentElement().normalize();
                // Collects programacao elements at any depth, in document order.
                programNodes = doc.getElementsByTagName("programacao");
            } catch (Exception e) {
                // An earlier load's nodes are not shown for this failed one.
                programNodes = null;
                Log.d("TRANSMISSAO", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, and hides the progress bar for both
            // success and failure.
            progressBar.setVisibility(View.INVISIBLE);

            if(programNodes != null) {
                for (int temp = 0; temp < programNodes.getLength(); temp++) {
                    Node nNode = programNodes.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        ValueHolder s = new ValueHolder(getElementText("texto", eElement));
                        scheduleItems.add(s);
                    }
                }
                // Copies the collected texts into an array in the same order, because the dialog's
                // item list takes a String array.
                scheduleTexts = new String[scheduleItems.size()];

                for (int i = 0; i < scheduleItems.size(); i++) {
                    scheduleTexts[i] = String.valueOf(scheduleItems.get(i).getValue());
                }

                // Uses the androidx builder by its full name, since the imported AlertDialog is
                // the framework class used for the policy dialog.
                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(TransmissaoActivity.this);
                b.setTitle("Horário de Cultos");
                b.setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                b.setItems(scheduleTexts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        String value = scheduleTexts[j];
                        b.setMessage(value);
                    }
                });

                final Dialog dialog = b.create();
                // The window is made non-focusable before show() so it does not take focus, which
                // would bring back the system bars. The activity's immersive UI flags are then
                // copied onto the dialog's decor view, and the flag is cleared so the list can
                // take input.
                Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(TransmissaoActivity.this.getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            else{
                // Reached after any exception in the background step.
                Toast.makeText(getApplicationContext(), "Não foi possível carregar a grade de Horário de Cultos!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made visible before the background step starts; onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAndRemoveTask exists from API 21 on; it closes this screen and removes its task
        // from the recent list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmissao);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = findViewById(R.id.progressBar);
        Button youtubeButton = findViewById(R.id.youtubeButton);
        Button soAudioButton = findViewById(R.id.soAudioTransmissaoButton);
        Button horariosButton = findViewById(R.id.horarioCultosButton);
        // Stays hidden until a schedule load starts.
        progressBar.setVisibility(View.INVISIBLE);

        youtubeButton.setOnClickListener(view -> {
            Intent intent = new Intent(TransmissaoActivity.this, YoutubeActivity.class);
            startActivity(intent);
        });

        SharedPreferences prefs = getSharedPreferences("serverData", MODE_PRIVATE);
        // Read once here, so a changed value only applies after the activity is created again, for
        // example after a refresh.
        scheduleUrl = prefs.getString("urlServicesGrade", "");

        soAudioButton.setOnClickListener(view -> {
            Intent intent = new Intent(TransmissaoActivity.this, SoAudioActivity.class);
            startActivity(intent);
        });

        horariosButton.setOnClickListener(view -> {
            scheduleItems.clear();
            // Each press creates a fresh task, because an AsyncTask instance can execute only
            // once.
            new TransmissaoActivity.ScheduleLoader().execute();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.politic_privacity) {
            showPoliticPrivacy();
            return true;
        }

        if (id == R.id.exit) {
            this.finish();
            return true;
        }

        // Without a return here, a refresh also passes the item on to the superclass handler after
        // restarting.
        if (id == R.id.refresh) {
            restartApp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View v = this.getWindow().getDecorView();
        if (hasFocus) {
            // On versions after KitKat, sticky immersive mode is added so bars swiped into view
            // hide again on their own; older versions get only the hide and layout flags. The
            // flags are applied again each time focus returns, because the system clears
            // hidden-navigation state on user interaction.
            v.setSystemUiVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
