/*
 * Lists the Avaria records of the activity's current appointment, one picture per row. The
 * constructor loads every row whose astagen_id equals the appointment id. getView then looks up
 * one AvariaMidia per row by that row's id_local, decodes its Base64 text into a bitmap, and
 * numbers the row.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.Avaria;
import br.com.dr.assistenciatecnica.models.AvariaMidia;

import java.util.ArrayList;
import java.util.HashMap;

public class AvariasAdapter extends BaseAdapter {

    public AtendimentoActivity activity;
    /**
     * Starts empty, so getCount returns 0 if the constructor's query throws.
     */
    public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    public AvariasAdapter(AtendimentoActivity activity) {
        this.activity = activity;
        try {
            Avaria model = new Avaria(activity);
            Criteria criteria = new Criteria();
            criteria.addCondition("astagen_id = " + activity.agendamento.id);
            model.criteria = criteria;
            data = model.findAllByAttributes();
        } catch (ActiveRecordException e) {
            Log.d("AvariasAdapterException", String.valueOf(e.getMessage()));
        } catch (IllegalAccessException e) {
            Log.d("AvariasAdapterException", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_avarias, null);
        }

        try {
            AvariaMidia mAvariaMidia = new AvariaMidia(activity);
            Criteria criteria = new Criteria();
            // Matches the media on the Avaria row's id_local, not on its id.
            criteria.addCondition("astavar_id_local = " + data.get(position).get("id_local"));
            mAvariaMidia.criteria = criteria;

            mAvariaMidia.findByAttributes();

            // An id_local of 0 counts as "no media found". The row then shows no number or
            // picture, also in a recycled view.
            ImageView img = (ImageView) convertView.findViewById(R.id.list_avarias_img);
            TextView txt = (TextView) convertView.findViewById(R.id.list_item_avaria_txt);
            if (mAvariaMidia.id_local == 0) {
                txt.setText("");
                img.setImageDrawable(null);
            } else {

                // Numbers rows from 1 with two digits: position 0 shows "01" and position 11 shows
                // "12".
                txt.setText(String.format("%02d", (position + 1)));
                txt.setTextSize(20);

                // desc_midia holds the image as Base64 text; if decodeByteArray cannot read the
                // bytes it returns null, which leaves the image empty.
                byte[] img_byte = Base64.decode(mAvariaMidia.desc_midia, Base64.DEFAULT);
                img.setImageBitmap(BitmapFactory.decodeByteArray(img_byte, 0, img_byte.length));
            }
        } catch (ActiveRecordException e) {
            Log.d("AvariasAdapterException", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AvariasAdapterException", e.getMessage());
        }

        return convertView;
    }
}
