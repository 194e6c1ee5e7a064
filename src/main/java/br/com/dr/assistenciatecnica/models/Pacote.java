/*
 * Active record for the ast_pacote table that can load its kits and total their prices. getKits
 * reads the PacoteKit link rows whose astpaco_id equals this package's id, then loads one Kit per
 * link by its astkit_id. getPrecoPacote sums those kits' valr_pacote values and returns the total
 * as text.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.util.ArrayList;
import java.util.HashMap;

@Table(name = "ast_pacote")
public class Pacote extends ActiveRecord {

    @Column(name = "id")
    public long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astmode_id")    public long astmode_id;

    @Column(name = "astempr_id")    public long astempr_id;

    @Column(name = "numr_sequencia")    public int numr_sequencia;

    @Column(name = "desc_pacote")    public String desc_pacote;

    public Pacote(Context context){
        super(context);
    }

    public ArrayList<Kit> getKits() throws ActiveRecordException, IllegalAccessException {
        ArrayList<Kit> mListKit = new ArrayList<Kit>();
        PacoteKit mPacoteKit = new PacoteKit(this.context);

        Criteria criteria = new Criteria();
        criteria.addCondition("astpaco_id = " + this.id);
        mPacoteKit.criteria = criteria;

        // Each link row comes back as a map from column name to value, so astkit_id is read as a
        // string and put into the next query.
        ArrayList<HashMap<String, String>> mListPacoteKit = mPacoteKit.findAllByAttributes();

        for(int i = 0; i < mListPacoteKit.size(); i++) {
            Kit mKit = new Kit(this.context);

            criteria = new Criteria();
            criteria.addCondition("id = " + mListPacoteKit.get(i).get("astkit_id"));
            mKit.criteria = criteria;

            // The kit is added even if no row matched, so the list has exactly one entry per link
            // row.
            mKit.findByAttributes();
            mListKit.add(mKit);
        }

        return mListKit;
    }

    public String getPrecoPacote() throws ActiveRecordException, IllegalAccessException {
        ArrayList<Kit> mListKit = this.getKits();
        double valor = 0;

        for(int i = 0; i < mListKit.size(); i++) {
            // Kits priced 10.5 and 4.5 give 15.0, returned as "15.0", and a package with no kits
            // gives "0.0"; a null or non-numeric value makes parseDouble throw.
            valor += Double.parseDouble(mListKit.get(i).valr_pacote);
        }

        return String.valueOf(valor);
    }
}
