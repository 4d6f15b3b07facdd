/*
 * Shows the privacy policy as formatted, scrolling text and records the user's acceptance. The
 * text is one HTML string rendered into the TextView. Pressing the agree button writes true under
 * "agreePoliticPrivacy" in the "politicPrivacy" preferences, opens Splash and finishes this task's
 * activities. The stored flag is the only state this screen leaves behind.
 */
package br.org.velsaren.transmissao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen with one text view and one button, both looked up in onCreate before any listener uses
 * them.
 */
public class PoliticPrivacy extends AppCompatActivity {
    TextView policyTextView;
    Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politic_privacy);

        agreeButton = findViewById(R.id.btnAgreePoliticPrivacy);

        policyTextView = findViewById(R.id.textViewPoliticPrivacity);

        // Only <b> and <br> tags are used. HTML rendering collapses plain line breaks, so every
        // break must be written as <br>.
        String html = "<b>POLÍTICA DE PRIVACIDADE</b><br>" +
                "24 de junho de 2020" +
                "<br><br>" +
                "<b>INTRODUÇÃO</b><br>" +
                "A Comunidade Aurora, localizada na Rua Exemplo, 100 - Bairro Centro - Cidade Exemplo - Estado Exemplo - Brasil, reconhece a importância de sua privacidade. Esta Política de Privacidade informa quais informações pessoais coletamos e como as usamos. A Comunidade Aurora - Cidade Exemplo – EX pode alterar esta Política de Privacidade de tempos em tempos, a seu exclusivo critério. Ao usar esse aplicativo, você entende e concorda com os termos desta política. Por favor, leia esta política com atenção." +
                "<br><br>" +
                "<b>INFORMAÇÕES PESSOAIS</b><br>" +
                "Não coletamos até o momento informações pessoais, localização ou outra de qualquer tipo. Esta Política de Privacidade não se aplica às práticas de privacidade de terceiros que não possuímos ou controlamos, incluindo, entre outros, sites, serviços, aplicativos, recursos on-line de terceiros aos quais este aplicativo pode vincular ou referenciar os quais você pode acessar através dos Serviços. Por exemplo: nosso aplicativo utiliza os Serviços de API do YouTube somente para ter acesso ao ID do Vídeo Transmitido Ao Vivo no Canal e você concorda em cumprir os Termos de Serviço do YouTube (https://www.youtube.com/t/terms), você também concorda com a Política de Privacidade do Google (https://policies.google.com/privacy) e do uso dos Termos de Serviço do Youtube API Serviços (https://developers.google.com/youtube/terms/api-services-terms-of-service). Não nos responsabilizamos pelo conteúdo ou práticas de privacidade de quaisquer serviços de terceiros." +
                "<br><br>" +
                "<b>TERMOS DE USO</b><br>" +
                "Este aplicativo não pode ser copiado, reproduzido, redistribuído, modificado, alvo de engenharia reversa, sob qualquer hipótese, sem permissão prévia da Comunidade Aurora em Cidade Exemplo - EX. Ao instalar e utilizar este aplicativo você declara estar de acordo com sua Política de Privacidade. Este aplicativo não possui fins lucrativos, portanto é proibida sua comercialização ou criação de qualquer outro produto a partir do mesmo. Se você não concorda com a Política de Privacidade desse aplicativo e seu uso, desinstale-o imediatamente." +
                "<br><br>" +
                "<b>CONTATO</b><br>" +
                "Se você tiver alguma dúvida ou preocupação sobre esta Política de Privacidade entre em contato com a Comunidade Aurora em Cidade Exemplo - EX por e-mail em contato@aurora.example" +
                "<br><br>" +
                "<b>ALTERAÇÕES NA POLÍTICA DE PRIVACIDADE</b><br>" +
                "Reservamo-nos o direito de alterar os termos desta Política de Privacidade a qualquer momento. Quando fizermos alterações, revisaremos a última data atualizada na parte superior da política. Se houver alterações substanciais nesta declaração ou em como usaremos suas informações pessoais, notificaremos você publicando com destaque um aviso de tais alterações aqui ou em nossa página www.aurora.example. Recomendamos que você reveja esta política sempre que visitar um de nossos sites ou aplicativos.";

        // Html.fromHtml turns the tags into styled spans, so the bold headings survive in the
        // TextView.
        policyTextView.setText(Html.fromHtml(html));

        // Lets the TextView scroll its own content, so the long text can be read without a
        // ScrollView around it.
        policyTextView.setMovementMethod(new ScrollingMovementMethod());

        // Window.setStatusBarColor exists only from API 21. The color takes effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the status bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.GRAY);
        }

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MODE_PRIVATE keeps the file to this app. apply updates the in-memory copy at
                // once and writes to disk in the background, so a later read in the same process
                // already sees true.
                SharedPreferences sPrefInit = getSharedPreferences("politicPrivacy", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPrefInit.edit();
                ed.putBoolean("agreePoliticPrivacy", true);
                ed.apply();

                // Splash is started before this screen and the activities below it are closed.
                final Intent splashScreen = new Intent(PoliticPrivacy.this, Splash.class);
                startActivity(splashScreen);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from Splash cannot return to the policy.
                finishAffinity();
            }
        });
    }
}
