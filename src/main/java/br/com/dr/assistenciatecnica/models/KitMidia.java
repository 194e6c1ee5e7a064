/*
 * Active record for the ast_kit_midia table, storing a file name and path for a kit, linked to it
 * through astkit_id, with id_local as the local primary key.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_kit_midia")
public class KitMidia extends ActiveRecord {

    @Column(name = "id")
    public long id;

    /**
     * Local key used by update; KitMidiaRequest.findAndSave keeps it unchanged when it overwrites
     * a row.
     */
    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astkit_id")    public long astkit_id;

    @Column(name = "desc_arquivo")    public String desc_arquivo;

    @Column(name = "desc_caminho_arquivo")    public String desc_caminho_arquivo;

    public KitMidia(Context context){
        super(context);
    }

}
