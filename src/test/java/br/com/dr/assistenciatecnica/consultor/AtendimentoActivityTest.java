/*
 * Exercises the visit screen end to end for appointment 1001. Each test logs in, syncs and opens
 * the visit against a fresh API stub, then works the screen's tabs by clicking real views. It
 * checks three places: the views, the local database rows and what the stub received after a sync.
 * Leaving the first tab needs a positive km, so helpers fill it before changing tab. Dialogs are
 * reached through ShadowAlertDialog's latest dialog, so the order of clicks matters.
 */
package br.com.dr.assistenciatecnica.consultor;

import static br.com.dr.assistenciatecnica.consultor.SyncTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.consultor.atendimento.AssinaturaFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.AvariasFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.ChecklistFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.DadosFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.NegociacaoFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.PertencesFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.ReclamacaoFragment;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoPertence;
import br.com.dr.assistenciatecnica.models.Avaria;
import br.com.dr.assistenciatecnica.models.AvariaMidia;
import br.com.dr.assistenciatecnica.models.PertenceMidia;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics and the DeviceCamera shadow apply to every test, including the photo steps that
 * click a dialog's frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class AtendimentoActivityTest {

    private ApiServer api;
    private AtendimentoActivity activity;

    @Before
    public void openVisit() throws Exception {
        // A new stub per test, with earlier timers cleared, so rows sent by one test never count
        // in another; opening the visit runs two syncs first.
        api = AppHost.api();
        activity = AppHost.visit(1001);
    }

    @After
    public void stopApi() {
        // Stopping frees the stub's port before the next test starts its own.
        api.stop();
    }

    @Test
    public void tabsShowTheirFragments() throws Exception {
        // An open visit has seven tabs; a finished one gets eight, as
        // aFinishedVisitShowsItsDataLocked shows.
        assertEquals(7, activity.actionbar.getTabCount());
        assertEquals(DadosFragment.class, activity.getFragmentManager().findFragmentById(R.id.atendimento_fragment_container).getClass());
        // A km is set first because leaving the first tab without one is refused.
        setText(R.id.dados_agendamento_km, "12000");
        assertEquals(PertencesFragment.class, AppHost.select(activity, activity.pertencesTab).getClass());
        assertNotNull(activity.findViewById(R.id.pertences_list));
        assertEquals(AvariasFragment.class, AppHost.select(activity, activity.avariasTab).getClass());
        assertEquals(ChecklistFragment.class, AppHost.select(activity, activity.checklistTab).getClass());
        assertEquals(NegociacaoFragment.class, AppHost.select(activity, activity.negociacaoTab).getClass());
        assertEquals(ReclamacaoFragment.class, AppHost.select(activity, activity.reclamacaoTab).getClass());
        assertEquals(AssinaturaFragment.class, AppHost.select(activity, activity.assinaturaTab).getClass());
        // Coming back to Pertences shows a fragment again, since the tab listener removed it when
        // the tab was left.
        assertEquals(PertencesFragment.class, AppHost.select(activity, activity.pertencesTab).getClass());
    }

    @Test
    public void clienteShowsAndStoresTheVisitData() throws Exception {
        assertEquals("Carlos Pereira", text(R.id.dados_cliente_nome));
        assertEquals("ABC1D23", text(R.id.dados_veiculo_placa));
        setText(R.id.dados_agendamento_km, "12000");
        ((Spinner) activity.findViewById(R.id.dados_agendamento_combustivel)).setSelection(3);
        setText(R.id.dados_agendamento_ddd, "11");
        setText(R.id.dados_agendamento_telefone, "912345678");
        setText(R.id.dados_agendamento_email, "carlos@example.com");
        setText(R.id.dados_agendamento_campanha, "Recall airbag");
        // The save button stores the data and moves to the Pertences tab.
        activity.findViewById(R.id.dados_agendamento_botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.pertencesTab, activity.actionbar.getSelectedTab());
        assertEquals("Recall airbag", AppHost.agendamento(activity, 1001).desc_campanha);
        AppHost.sync(activity);
        // The sync sends the stored fields, and the stub keeps what it holds for appointment 1001.
        JsonNode sent = api.held("agendamentos", 1001);
        assertEquals("12000", sent.get("desc_km").getTextValue());
        assertEquals("Cheio", sent.get("desc_combustivel").getTextValue());
        assertEquals("912345678", sent.get("desc_telefone").getTextValue());
    }

    @Test
    public void clienteRefusesABadDddAndLeavingWithoutKm() throws Exception {
        setText(R.id.dados_agendamento_km, "12000");
        // A one-digit DDD is refused with a toast: the tab stays where it is and no km is written,
        // even though 12000 was typed.
        setText(R.id.dados_agendamento_ddd, "1");
        activity.findViewById(R.id.dados_agendamento_botao).performClick();
        assertEquals("O DDD deve ter 2 dígitos", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.dadosTab, activity.actionbar.getSelectedTab());
        assertEquals(null, AppHost.agendamento(activity, 1001).desc_km);

        setText(R.id.dados_agendamento_ddd, "11");
        // A km of 0 is refused when changing tab, not only when the save button is pressed.
        setText(R.id.dados_agendamento_km, "0");
        AppHost.select(activity, activity.pertencesTab);
        assertEquals("A KM do veículo deve ser maior que zero", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedVisitShowsItsDataLocked() throws Exception {
        Agendamento agendamento = AppHost.agendamento(activity, 1001);
        // Status F marks the visit as finished; reopening it from an intent carrying id 1001, the
        // way the main screen passes it, shows the locked form.
        agendamento.indr_status = "F";
        agendamento.update();
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("id", "1001");
        AtendimentoActivity finished = AppHost.open(new Intent(activity, AtendimentoActivity.class).putExtra("Agendamento", extra));

        // Eight tabs instead of seven, with the km and fuel fields disabled.
        assertEquals(8, finished.actionbar.getTabCount());
        assertFalse(finished.findViewById(R.id.dados_agendamento_km).isEnabled());
        assertFalse(finished.findViewById(R.id.dados_agendamento_combustivel).isEnabled());
    }

    @Test
    public void aBelongingWithItsPhotoIsListedAndSent() throws Exception {
        PertencesFragment pertences = (PertencesFragment) leaveDadosFor(activity.pertencesTab);
        // Picks position 1 of the catalogue spinner, with a note and a photo taken by a click on
        // the dialog's frame.
        AlertDialog dialog = addBelonging(1, "Estepe no porta-malas", true);

        // The spinner lists the stub's three catalogue rows, and the grid shows the added
        // belonging by its catalogue name with its photo.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.pertences_dialog_spinner_pertence)).getAdapter().getCount());
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.pertences_list);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Macaco", ((TextView) row.findViewById(R.id.list_item_pertence_txt)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.list_item_pertence_img)).getDrawable());

        AppHost.sync(activity);
        JsonNode sent = api.received("pertences").get(0);
        // Position 1 was sent as astpert_id 6, and the photo refers to the belonging by the id the
        // belonging was sent with.
        assertEquals(6, sent.get("astpert_id").getLongValue());
        assertEquals("Estepe no porta-malas", sent.get("desc_observacao").getTextValue());
        assertEquals(sent.get("id").getLongValue(), api.received("pertence_midias").get(0).get("astagpe_id").getLongValue());
        assertNotNull(pertences);

        // Another photo of the sent belonging, never sent yet, goes with the next sync.
        PertenceMidia foto = new PertenceMidia(activity);
        foto.criteria = new Criteria();
        foto.criteria.addCondition("indr_envia = 'N'");
        foto.findByAttributes();
        // The copy keeps the found row's columns except for a fresh local key, server id 0 and
        // send flag S, so insert adds a row instead of replacing one.
        foto.id_local = foto.getNextId();
        foto.id = 0;
        foto.indr_envia = "S";
        foto.insert();
        AppHost.sync(activity);
        // Only the new copy goes out, so the count rises from 1 to 2.
        assertEquals(2, api.received("pertence_midias").size());
    }

    @Test
    public void deletingOneOfTwoUnsentBelongingsKeepsTheOther() throws Exception {
        leaveDadosFor(activity.pertencesTab);
        // Two unsent belongings, at positions 0 and 2, each with a photo.
        addBelonging(0, "", true);
        addBelonging(2, "", true);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.pertences_list);
        View row = grid.getAdapter().getView(0, null, grid);
        // Deleting row 0 by its clear icon and then confirming must leave the other belonging in
        // both the database and the grid.
        row.findViewById(R.id.list_item_pertence_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows(new AgendamentoPertence(activity), "astagen_id = 1001"));
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.pertences_list)).getAdapter().getCount());
        AppHost.sync(activity);
        // Only the kept belonging and its one photo reach the stub.
        assertEquals(1, api.received("pertences").size());
        assertEquals(1, api.received("pertence_midias").size());
    }

    @Test
    public void aLongPressDeletedBelongingTakesItsPhotoAndTheNextDialogNeedsItsOwn() throws Exception {
        leaveDadosFor(activity.pertencesTab);
        addBelonging(0, "", true);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.pertences_list);
        // A long press on row 0 deletes through a confirmation, and its photo row goes with it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(new PertenceMidia(activity), "id_local > 0"));

        // The next dialog gets no photo click, so it is refused with a message and stores nothing;
        // the deleted belonging's photo was not reused.
        addBelonging(2, "", false);
        assertEquals("É necessário uma foto do pertence para registrar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, rows(new AgendamentoPertence(activity), "astagen_id = 1001"));
    }

    @Test
    public void aDamageGoesWhereTouchedAfterACancelAndLeavesNoNumberOrPhotoWhenDeleted() throws Exception {
        leaveDadosFor(activity.avariasTab);
        RelativeLayout car = (RelativeLayout) activity.findViewById(R.id.fragment_avarias_rl);
        int children = car.getChildCount();
        // A touch at 50,50 is cancelled with the negative button, then a damage is photographed at
        // 200,150. The stored row has the second point, so the cancel left nothing behind.
        touchCar(50, 50).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        photographDamage(200, 150);
        assertEquals(1, rows(new Avaria(activity), "numr_x = 200 and numr_y = 150"));

        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.avarias_list);
        // Deleting by long press on the list removes both the mark and its number from the car
        // layout, bringing it back to the starting child count, and removes the photo rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, car.getChildCount());
        assertEquals(0, rows(new AvariaMidia(activity), "id_local > 0"));
    }

    @Test
    public void aDamagePhotoPlacesANumberedMarkAndIsSent() throws Exception {
        leaveDadosFor(activity.avariasTab);
        RelativeLayout car = photographDamage(100, 80);
        // The last two children added are the mark and then its label. The label is the two-digit
        // "01" of the first damage, and the mark sits at leftMargin 75, which is 25 px left of
        // x=100.
        assertEquals("01", ((TextView) car.getChildAt(car.getChildCount() - 1)).getText().toString());
        assertEquals(75, ((RelativeLayout.LayoutParams) car.getChildAt(car.getChildCount() - 2).getLayoutParams()).leftMargin);
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.avarias_list)).getAdapter().getCount());

        AppHost.sync(activity);
        JsonNode avaria = api.received("avarias").get(0);
        // The stub gets the touched x, and the photo points to the damage by the id the damage was
        // sent with.
        assertEquals(100, avaria.get("numr_x").getIntValue());
        assertEquals(avaria.get("id").getLongValue(), api.received("avaria_midias").get(0).get("astavar_id").getLongValue());
    }

    @Test
    public void aMarksPhotoIsShownAndTheDamageDeleted() throws Exception {
        leaveDadosFor(activity.avariasTab);
        RelativeLayout car = photographDamage(100, 80);
        long now = SystemClock.uptimeMillis();
        // Touching the car layout at the mark's own point opens a dialog that shows the damage's
        // photo.
        car.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, view.findViewById(R.id.avarias_dialog_image).getVisibility());
        // The negative button of that dialog asks for deletion, and the positive button of the
        // next dialog confirms it.
        view.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, rows(new Avaria(activity), "astagen_id = 1001"));
        assertEquals(0, ((AdapterView<?>) activity.findViewById(R.id.avarias_list)).getAdapter().getCount());
    }

    @Test
    public void aDamageWithoutPhotoIsNotStored() throws Exception {
        leaveDadosFor(activity.avariasTab);
        // Accepting without a photo click shows a message starting with "Nenhuma fotografia" and
        // stores no damage.
        touchCar(50, 50).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Nenhuma fotografia"));
        assertEquals(0, rows(new Avaria(activity), "astagen_id = 1001"));
    }

    @Test
    public void checklistAnswersAndAnAuthorisedKitAreSent() throws Exception {
        leaveDadosFor(activity.checklistTab);
        ListView checklist = (ListView) activity.findViewById(R.id.checklist_list);
        // The stub's checklist has two questions, with row 0 for brakes and row 1 for lights.
        assertEquals(2, checklist.getAdapter().getCount());
        View brakes = checklist.getAdapter().getView(0, null, checklist);
        View lights = checklist.getAdapter().getView(1, null, checklist);
        lights.findViewById(R.id.list_item_checklist_btn_ok).performClick();
        // Marking the brakes not OK reveals the authorise button, which adds the kit to the
        // negotiation and says so in a dialog.
        brakes.findViewById(R.id.list_item_checklist_btn_nao_ok).performClick();
        assertEquals(View.VISIBLE, brakes.findViewById(R.id.list_item_checklist_btn_autoriza).getVisibility());
        brakes.findViewById(R.id.list_item_checklist_btn_autoriza).performClick();
        assertEquals("O kit Kit freio foi adicionado à negociação", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A view built for row 0, where the authorise button is shown, is reused for row 1, so the
        // adapter must hide the button again for the OK answer.
        View recycled = checklist.getAdapter().getView(1, checklist.getAdapter().getView(0, null, checklist), checklist);
        assertEquals(View.GONE, recycled.findViewById(R.id.list_item_checklist_btn_autoriza).getVisibility());

        AppHost.sync(activity);
        // Both answers are sent, and the authorised kit goes out as astkit_id 90.
        assertEquals(2, api.received("respostas").size());
        assertEquals(90, api.received("kits").get(0).get("astkit_id").getLongValue());
    }

    /** Fills Cliente's km (leaving it without one is refused) and selects the tab. */
    private android.app.Fragment leaveDadosFor(android.app.ActionBar.Tab tab) {
        setText(R.id.dados_agendamento_km, "12000");
        return AppHost.select(activity, tab);
    }

    /**
     * Opens the add dialog, picks the catalogue position and types the note; when photo is set, it
     * clicks the frame to take a picture before accepting. Returns the dialog so its spinner can
     * be checked.
     */
    private AlertDialog addBelonging(int position, String observacao, boolean photo) {
        activity.findViewById(R.id.pertences_btn_adicionar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.pertences_dialog_spinner_pertence)).setSelection(position);
        ((EditText) dialog.findViewById(R.id.fragment_pertences_observacao)).setText(observacao);
        if (photo) {
            dialog.findViewById(R.id.pertences_dialog_frame).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Touches the car picture, takes the damage's photo and accepts it; returns the car's layout. */
    private RelativeLayout photographDamage(float x, float y) {
        // The frame click takes the photo before the positive button is pressed, so the damage is
        // stored with it.
        AlertDialog dialog = touchCar(x, y);
        dialog.findViewById(R.id.avarias_dialog_frame).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RelativeLayout) activity.findViewById(R.id.fragment_avarias_rl);
    }

    private AlertDialog touchCar(float x, float y) {
        View car = activity.findViewById(R.id.avarias_imagem_carro);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x,y is enough to open the damage dialog, and the idle lets it
        // show before it is fetched.
        car.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }



    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
