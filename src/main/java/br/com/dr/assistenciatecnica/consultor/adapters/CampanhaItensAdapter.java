/*
 * Lists the kits linked to one campaign and shows each kit's description. The constructor reads
 * astcamp_id from the given row map, finds every CampanhaKit link for it, and loads one Kit per
 * link in that order, so the list holds one entry per link. Loading happens only once. If a query
 * fails partway, the kits loaded before the failure are kept.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.CampanhaKit;
import br.com.dr.assistenciatecnica.models.Kit;

import java.util.ArrayList;
import java.util.HashMap;

public class CampanhaItensAdapter extends BaseAdapter {

    public ArrayList<Kit> mData;
    public AtendimentoActivity mActivity;
    public LayoutInflater mInflater;

    public CampanhaItensAdapter(AtendimentoActivity mActivity, HashMap<String, String> mBaseMap) {
        this.mActivity = mActivity;
        this.mInflater = mActivity.getLayoutInflater();
        // Created before the queries run, so getCount works even when loading throws.
        this.mData = new ArrayList<>();

        try {
            CampanhaKit mCampanhaKit = new CampanhaKit(mActivity);
            Criteria mCriteria = new Criteria();
            mCriteria.addCondition("astcamp_id = " + mBaseMap.get("astcamp_id"));
            mCampanhaKit.criteria = mCriteria;

            ArrayList<HashMap<String, String>> mListCampanhaKit = mCampanhaKit.findAllByAttributes();

            for (int i = 0; i < mListCampanhaKit.size(); i++) {
                Kit mKit = new Kit(mActivity);
                Criteria mCriteriaKit = new Criteria();
                mCriteriaKit.addCondition("id = " + mListCampanhaKit.get(i).get("astkit_id"));
                mKit.criteria = mCriteriaKit;

                // Runs one query per link, so a campaign with n links costs n + 1 queries.
                mKit.findByAttributes();

                mData.add(mKit);
            }

        } catch (ActiveRecordException e) {
            Log.d("CampanhaItensAdapterExc", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("CampanhaItensAdapterExc", e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_negociacao_campanha, null);
        }

        TextView txt = (TextView) convertView.findViewById(R.id.list_item_negociacao_campanha_txt);
        // A recycled row only has its text replaced with the kit description at this position.
        txt.setText(mData.get(position).desc_kit);

        return convertView;
    }
}
