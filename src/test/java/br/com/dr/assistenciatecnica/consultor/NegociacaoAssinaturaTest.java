/*
 * Robolectric tests for a visit opened on appointment 1001. They cover the negotiation tab
 * (package choice, optional kits, totals, kit composition and video), the complaint tab (photo and
 * audio, list rows, sending) and the signature tab (e-mail, signature, finishing). Each test
 * starts from openVisit, which starts the API stub, opens the visit, enters a mileage and syncs;
 * stopApi stops the stub afterwards. Dialog steps go through ShadowAlertDialog's latest dialog and
 * idle the main looper after clicks whose effects are posted. Results are checked on screen, in
 * local model rows, and in what the stub received or holds after AppHost.sync.
 */
package br.com.dr.assistenciatecnica.consultor;

import static br.com.dr.assistenciatecnica.consultor.SyncTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.consultor.atendimento.negociacao.PacoteIndividual;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.android.SignatureView;
import br.com.dr.assistenciatecnica.framework.utils.Config;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.ReclamacaoMidia;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Native graphics mode gives real Bitmap drawing and JPEG encoding, which DeviceCamera's picture
 * relies on; the shadows setting swaps DeviceCamera in for Camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceCamera.class)
public class NegociacaoAssinaturaTest {

    /**
     * Fixed bytes written as recorded audio; a test checks that the stored complaint audio has
     * exactly this length.
     */
    private static final byte[] AUDIO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private ApiServer api;
    private AtendimentoActivity activity;

    /**
     * Mileage is filled in before the first sync, so every test starts from a visit already synced
     * with it.
     */
    @Before
    public void openVisit() throws Exception {
        api = AppHost.api();
        activity = AppHost.visit(1001);
        ((EditText) activity.findViewById(R.id.dados_agendamento_km)).setText("12000");
        AppHost.sync(activity);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void aPackageIsChosenWithAnOptionalKitAndSent() throws Exception {
        AppHost.select(activity, activity.negociacaoTab);
        ListView pacotes = (ListView) activity.findViewById(R.id.negociacao_inicio_pacotes);
        // Before any choice, the first row shows the 10,000 km package and the tab total is 150
        // plus 49.9, formatted through formataValor so the test does not depend on the money
        // format.
        assertEquals("Pacote (Revisão 10.000 km)", row(pacotes, R.id.list_item_negociacao_inicio_item));
        assertEquals(StringUtils.formataValor(150 + 49.9), text(R.id.fragment_negociacao_total));

        // The second package view in the dialog is the 20,000 km one, as its title confirms.
        PacoteIndividual vinte = openPackages(pacotes).get(1);
        assertEquals("Revisão 20.000 km", ((TextView) vinte.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_title)).getText().toString());
        addOptionalKit(vinte, "Kit freio");
        // Clicking the package's own button chooses it; the idle lets the list and total refresh.
        vinte.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The row now names the 20,000 km package, and the asserted total is again 49.9 plus 150.
        assertEquals("Pacote (Revisão 20.000 km)", row(pacotes(), R.id.list_item_negociacao_inicio_item));
        assertEquals(StringUtils.formataValor(49.9 + 150), text(R.id.fragment_negociacao_total));
        AppHost.sync(activity);
        // After sync, the appointment held by the stub references package id 61, and the first kit
        // row received references kit id 90.
        assertEquals(61, api.held("agendamentos", 1001).get("astpaco_id").getLongValue());
        assertEquals(90, api.received("kits").get(0).get("astkit_id").getLongValue());
    }

    @Test
    public void aClearThatIsBackedOutOfKeepsRowsClickableAndAConfirmedOneZeroesTheTotal() throws Exception {
        AppHost.select(activity, activity.negociacaoTab);
        ListView pacotes = pacotes();
        // Long-clicking row 0 asks to clear the package. Cancelling that dialog must leave the row
        // clickable: row 0 still opens the packages dialog with two packages, which is then
        // dismissed.
        pacotes.getOnItemLongClickListener().onItemLongClick(pacotes, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, openPackages(pacotes).size());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A confirmed clear brings the tab total to zero.
        pacotes.getOnItemLongClickListener().onItemLongClick(pacotes, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StringUtils.formataValor(0), text(R.id.fragment_negociacao_total));
    }

    @Test
    public void aPackagesTotalCountsAnAddedOptionalKit() throws Exception {
        AppHost.select(activity, activity.negociacaoTab);
        PacoteIndividual vinte = openPackages(pacotes()).get(1);
        TextView total = (TextView) vinte.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_txt);
        // The package view's own total starts at 220 + 150 + 49.9 = 419.9. Adding the optional kit
        // raises it by 220 to 639.9, read straight after the add without a further refresh step.
        assertEquals(StringUtils.formataValor(220 + 150 + 49.9), total.getText().toString());
        addOptionalKit(vinte, "Troca de óleo");
        assertEquals(StringUtils.formataValor(220 + 150 + 49.9 + 220), total.getText().toString());
    }

    @Test
    public void aKitShowsItsCompositionAndPlaysItsVideo() throws Exception {
        AppHost.select(activity, activity.negociacaoTab);
        PacoteIndividual dez = openPackages(pacotes()).get(0);
        ListView obrigatorios = (ListView) dez.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_list_obrigatorios);
        // Clicking the first mandatory kit opens its composition dialog, listing parts and
        // services.
        obrigatorios.performItemClick(obrigatorios.getAdapter().getView(0, null, obrigatorios), 0, 0);
        AlertDialog composicao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pastilha de freio", ((ListView) composicao.findViewById(R.id.fragment_negociacao_dialog_kit_pecas)).getAdapter().getItem(0));
        assertEquals("Troca de pastilhas", ((ListView) composicao.findViewById(R.id.fragment_negociacao_dialog_kit_servicos)).getAdapter().getItem(0));

        // Choosing the kit with a video and pressing the positive button opens the media dialog.
        // The VideoView must point at kitmidia_50.mp4, and that file must exist with content under
        // Config.BASE_FILE_PATH.
        AlertDialog oleo = openKitWithVideo(dez);
        oleo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fragment_negociacao_dialog_kit_midia_video);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/kitmidia_50.mp4"));
        assertTrue(new File(Config.BASE_FILE_PATH, "kitmidia_50.mp4").length() > 0);
    }

    @Test
    public void complaintsWithPhotoAndAudioAreListedPlayedAndSent() throws Exception {
        AppHost.select(activity, activity.reclamacaoTab);
        // Two complaints get a photo and audio and one gets neither; the first complaint's
        // recorder must be released once its dialog closes.
        MediaRecorder recorder = complain("Barulho na suspensão", true, true);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        complain("Ar-condicionado fraco", true, true);
        complain("Ruído no painel", false, false);

        ListView reclamacoes = (ListView) activity.findViewById(R.id.fragment_reclamacao_list);
        assertEquals(3, reclamacoes.getAdapter().getCount());
        // Row 0 is built fresh and its listen button clicked; the audio file named from that
        // complaint's id_local must hold exactly AUDIO.length bytes.
        View row = reclamacoes.getAdapter().getView(0, null, reclamacoes);
        row.findViewById(R.id.list_item_reclamacao_ouvir).performClick();
        String idLocal = ((HashMap<?, ?>) reclamacoes.getAdapter().getItem(0)).get("id_local").toString();
        assertEquals(AUDIO.length, new File(Config.BASE_FILE_PATH, "reclamacao_" + idLocal + ".mp3").length());
        // Reusing row 0's view for row 2, which has no photo, must clear the image, so a recycled
        // row never shows another complaint's photo.
        View recycled = reclamacoes.getAdapter().getView(2, row, reclamacoes);
        assertNull(((ImageView) recycled.findViewById(R.id.list_item_reclamacao_img)).getDrawable());

        // After sync all three complaints are posted. Media rows are matched to a complaint by
        // astrecl_id against its id, giving 2 for each complaint with photo and audio and 0 for
        // the plain one.
        AppHost.sync(activity);
        assertEquals(3, api.received("reclamacoes").size());
        for (JsonNode reclamacao : api.received("reclamacoes")) {
            int media = 0;
            for (JsonNode midia : api.received("reclamacao_midias")) {
                if (midia.get("astrecl_id").getLongValue() == reclamacao.get("id").getLongValue()) {
                    media++;
                }
            }
            String texto = reclamacao.get("desc_reclamacao").getTextValue();
            assertEquals(texto, texto.equals("Ruído no painel") ? 0 : 2, media);
        }

        // A media row of a sent complaint that is still to go (say, after a failed post) goes
        // with the next sync.
        ReclamacaoMidia midia = new ReclamacaoMidia(activity);
        // Selects the media row with id_local 1, marks it pending with indr_envia "S" and saves
        // it; the next sync must leave no pending media rows.
        midia.criteria = new Criteria();
        midia.criteria.addCondition("id_local = 1");
        midia.findByAttributes();
        midia.indr_envia = "S";
        midia.update();
        AppHost.sync(activity);
        assertEquals(0, rows(new ReclamacaoMidia(activity), "indr_envia = 'S'"));
    }

    @Test
    public void finalizarStoresTheSignatureAndTheServerMarksItFinished() throws Exception {
        AppHost.select(activity, activity.assinaturaTab);
        // The e-mail is changed through its dialog before finishing, so the sent appointment must
        // carry the new address.
        activity.findViewById(R.id.fragment_assinatura_email).performClick();
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) email.findViewById(R.id.fragment_assinatura_dialog_email_txt)).setText("novo@example.com");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Draws one stroke. Finalizar then saves locally at once: status F, a finish timestamp,
        // and the visit screen finishing.
        sign((SignatureView) activity.findViewById(R.id.fragment_assinatura_assinatura));
        activity.findViewById(R.id.fragment_assinatura_finalizar).performClick();

        Agendamento agendamento = AppHost.agendamento(activity, 1001);
        assertEquals("F", agendamento.indr_status);
        assertNotNull(agendamento.dthr_atendimento_finalizado);
        assertTrue(activity.isFinishing());
        // After sync, the stub's copy has status F, the new e-mail and the same signature string
        // stored locally.
        AppHost.sync(activity);
        JsonNode sent = api.held("agendamentos", 1001);
        assertEquals("F", sent.get("indr_status").getTextValue());
        assertEquals("novo@example.com", sent.get("desc_email").getTextValue());
        assertEquals(agendamento.desc_assinatura, sent.get("desc_assinatura").getTextValue());

        // Reopening the finished visit shows the saved signature as an image, hides the drawing
        // pad and labels the cancel button Fechar.
        AtendimentoActivity finished = reopen();
        AppHost.select(finished, finished.assinaturaTab);
        assertEquals(View.VISIBLE, finished.findViewById(R.id.fragment_assinatura_image).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.fragment_assinatura_assinatura).getVisibility());
        assertEquals("Fechar", ((Button) finished.findViewById(R.id.fragment_assinatura_cancelar)).getText().toString());
    }

    @Test
    public void finalizarWithoutASignatureDrawnStoresABlankOne() throws Exception {
        AppHost.select(activity, activity.assinaturaTab);
        // Finishing with no strokes drawn still sets status F and stores a non-empty signature.
        activity.findViewById(R.id.fragment_assinatura_finalizar).performClick();

        Agendamento agendamento = AppHost.agendamento(activity, 1001);
        assertEquals("F", agendamento.indr_status);
        assertTrue(agendamento.desc_assinatura.length() > 0);
    }

    /** Registers a complaint through its dialog; returns the dialog's recorder. */
    private MediaRecorder complain(String text, boolean photo, boolean audio) throws Exception {
        // Opens the register dialog; the idle lets it appear before it is fetched as the latest
        // dialog.
        activity.findViewById(R.id.reclamacao_btn_registrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (photo) {
            // Clicking the frame is the photo step, skipped for complaints that should go without
            // a photo.
            dialog.findViewById(R.id.reclamacao_dialog_frame).performClick();
        }
        ((EditText) dialog.findViewById(R.id.reclamacao_dialog_reclamacao)).setText(text);
        Button gravar = (Button) dialog.findViewById(R.id.reclamacao_dialog_btn_gravar);
        // Reads, by reflection, the recorder captured by the record button's listener, so the
        // caller can check its state after the dialog closes; renaming that captured variable
        // breaks this lookup.
        Object listener = shadowOf(gravar).getOnClickListener();
        Field field = listener.getClass().getDeclaredField("val$mRecorder");
        field.setAccessible(true);
        if (audio) {
            // The first click starts recording and the second stops it; AUDIO is written to the
            // temp path between them, so the stop step has bytes to keep.
            gravar.performClick();
            FileOutputStream recorded = new FileOutputStream(activity.getFilesDir().getPath() + "temp.mp4");
            recorded.write(AUDIO);
            recorded.close();
            gravar.performClick();
        }
        // Saving with the positive button and idling stores the complaint before the recorder is
        // returned.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MediaRecorder) field.get(listener);
    }

    private static void sign(SignatureView pad) {
        // One stroke of three touch events (down, move, up) spread over 20 ms across the pad.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private java.util.List<PacoteIndividual> openPackages(ListView pacotes) {
        // Clicking row 0 opens the packages dialog. Each child of its layout is one package view,
        // returned in display order, so index 0 is the 10,000 km package and index 1 the 20,000 km
        // one.
        pacotes.performItemClick(pacotes.getAdapter().getView(0, null, pacotes), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout layout = (LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fragment_negociacao_dialog_pacotes_layout);
        java.util.List<PacoteIndividual> list = new java.util.ArrayList<PacoteIndividual>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add((PacoteIndividual) layout.getChildAt(i));
        }
        return list;
    }

    private static void addOptionalKit(PacoteIndividual pacote, String kit) {
        // The add button opens a list of kits labelled "name - ...". Matching on name plus " - "
        // avoids hitting a kit whose name only starts with the given one, and every matching row
        // is clicked.
        pacote.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_add).performClick();
        ListView kits = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < kits.getAdapter().getCount(); i++) {
            if (kits.getAdapter().getItem(i).toString().startsWith(kit + " - ")) {
                kits.performItemClick(kits.getAdapter().getView(i, null, kits), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the composition of the package's kit that has a video (Troca de óleo, a package item). */
    private AlertDialog openKitWithVideo(PacoteIndividual pacote) {
        // Adds the optional kit first so it appears in the optional list, then clicks the row
        // whose Kit id is 92 and returns the dialog that opens.
        addOptionalKit(pacote, "Troca de óleo");
        ListView opcionais = (ListView) pacote.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_list_opcionais);
        for (int i = 0; i < opcionais.getAdapter().getCount(); i++) {
            if (((br.com.dr.assistenciatecnica.models.Kit) opcionais.getAdapter().getItem(i)).id == 92) {
                opcionais.performItemClick(opcionais.getAdapter().getView(i, null, opcionais), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ListView pacotes() {
        // Looked up on each call, so a test sees the list the activity holds now.
        return (ListView) activity.findViewById(R.id.negociacao_inicio_pacotes);
    }

    private static String row(ListView list, int id) {
        // Text of one view in row 0, built fresh from the adapter with no view to reuse.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private AtendimentoActivity reopen() {
        // Reopens the visit with the same kind of extra the main screen sends: a HashMap under
        // "Agendamento" holding the appointment id as a string.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("id", "1001");
        return AppHost.open(new Intent(activity, AtendimentoActivity.class).putExtra("Agendamento", extra));
    }



    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
