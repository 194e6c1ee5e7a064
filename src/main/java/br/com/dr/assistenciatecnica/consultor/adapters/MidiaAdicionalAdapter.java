/*
 * Shows the images attached to the additional service being edited in
 * `ServicoAdicionalFormActivity`. The constructor runs one query for the `MidiaAdicional` rows
 * whose `astsead_id_local` matches the service's `id_local`. For each row, `getView` decodes the
 * Base64 text in `desc_midia` into a bitmap.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.ServicoAdicionalFormActivity;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.MidiaAdicional;

import java.util.ArrayList;
import java.util.HashMap;

public class MidiaAdicionalAdapter extends BaseAdapter {

	private static final String TAG = "MidiaAdicionalAdapter";
	/**
	 * Starts as an empty list, so `getCount` returns 0 if the constructor's query fails.
	 */
	public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public ServicoAdicionalFormActivity activity;
	/**
	 * Overwritten on every `getView` call, so it only holds the image view of the row bound last.
	 */
	ImageView imageView;
	
	public MidiaAdicionalAdapter(ServicoAdicionalFormActivity activity) {
		this.activity = activity;
		
		try {
			
			MidiaAdicional midiaAdicional = new MidiaAdicional(this.activity);

			Criteria criteria = new Criteria();
			criteria.addCondition("astsead_id_local = " + this.activity.servicoAdicional.id_local);
			midiaAdicional.criteria = criteria;
			data = midiaAdicional.findAllByAttributes();
		} catch (ActiveRecordException e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		} catch (IllegalAccessException e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if(convertView == null)
			view = activity.getLayoutInflater().inflate(R.layout.list_item_midia_adicional, null);
		
		imageView = (ImageView) view.findViewById(R.id.list_item_midia_adicional_image);

		// Any failure to decode is only logged; a recycled row then keeps the image it showed
		// before.
		try {  
			
		      byte [] img_byte = Base64.decode(data.get(position).get("desc_midia"), Base64.DEFAULT);
		      imageView.setImageBitmap(BitmapFactory.decodeByteArray(img_byte, 0, img_byte.length));
		      
		} catch (Exception e) {  
			Log.d(TAG, e.getMessage());
		}
		
		return view;
	}
	
	@Override
	public long getItemId(int position){
		// The row id is the stored `id_local` text parsed as a long.
		return Long.parseLong(data.get(position).get("id_local"));
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
}
