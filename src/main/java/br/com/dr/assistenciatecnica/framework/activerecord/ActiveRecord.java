/*
 * Maps annotated model classes onto a local SQLite database and sends JSON to a remote API. The
 * class is the SQLiteOpenHelper that builds and upgrades the whole schema, and it is also the base
 * of every model. A subclass marks itself with @Table and its public fields with @Column and
 * @PrimaryKey, and the reflected field list drives every SELECT, INSERT, UPDATE and DELETE. Each
 * data method opens the writable database, runs one statement, copies results into the model's
 * fields or into string maps, and then closes the helper. The public criteria field, when set,
 * replaces the attribute-built filter in the find methods, and delete requires it.
 */
package br.com.dr.assistenciatecnica.framework.activerecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.FileLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class ActiveRecord extends SQLiteOpenHelper {

    // nome da base de dados
    public static final String DATABASE_NAME = "database.db";
    // versão do banco de dados
    public static final int DATABASE_VERSION = 4;
    // conexão com a base de dados SQLite
    protected SQLiteDatabase database;
    // campos do Active Record
    protected Field[] fields;
    // propriedade para receber o critério do critéria
    public Criteria criteria;
    /**
     * Read only by getString to reach resources; setContext can replace it after construction.
     */
    protected Context context;

    /**
     * Runs once, when the database file does not yet exist, and builds every table in one pass.
     * Each table except ast_agendamento_finalizar has an id column alongside id_local, an INTEGER
     * PRIMARY KEY that SQLite treats as the rowid alias. After the tables it creates
     * par_parametros with one default row and then applies executeUpdates, so a fresh install ends
     * with the same columns an upgraded one gets.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("ActiveRecord", "Criação do banco de dados");

        // The list is replaced before each table. createTable joins its entries with commas inside
        // the parentheses, so each entry must be one complete column definition.
        ArrayList<String> campos;

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astempr_id INTEGER");
        campos.add("astusua_id_consultor INTEGER");
        campos.add("dthr_agendamento datetime");
        campos.add("astentd_id INTEGER");
        campos.add("astveic_id INTEGER");
        campos.add("desc_assinatura TEXT");
        campos.add("desc_km TEXT");
        campos.add("desc_observacao TEXT");
        campos.add("astpaco_id INTEGER");
        campos.add("dthr_atendimento_recepcao TEXT");
        campos.add("dthr_atendimento_consultor TEXT");
        campos.add("dthr_atendimento_finalizado TEXT");
        campos.add("desc_combustivel TEXT");
        campos.add("indr_envia TEXT");
        campos.add("indr_status TEXT");
        campos.add("desc_email TEXT");
        campos.add("desc_ddd TEXT");
        campos.add("desc_telefone TEXT");
        createTable("ast_agendamento", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astagen_id INTEGER");
        campos.add("astcamp_id INTEGER");
        campos.add("valr_venda TEXT");
        campos.add("indr_aprovado TEXT");
        campos.add("indr_envia TEXT");
        createTable("ast_agendamento_campanha", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astagen_id integer");
        campos.add("astchec_id integer");
        campos.add("astchit_id integer");
        campos.add("indr_aprovado text");
        campos.add("indr_envia text");
        createTable("ast_agendamento_checklist", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astagen_id integer");
        campos.add("astchit_id integer");
        campos.add("indr_resposta text");
        campos.add("indr_envia text");
        createTable("ast_agendamento_checklist_item", campos, db);

        // Unlike its neighbours, this table has no id column, only the local key id_local.
        campos = new ArrayList<String>();
        campos.add("id_local integer primary key not null unique");
        campos.add("astagen_id integer");
        campos.add("indr_envia text");
        campos.add("dthr_finalizacao text");
        createTable("ast_agendamento_finalizar", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astagen_id integer");
        campos.add("indr_envia text");
        createTable("ast_agendamento_imprimir", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astkit_id INTEGER");
        campos.add("valr_venda TEXT");
        campos.add("astagen_id INTEGER");
        campos.add("astpaco_id INTEGER");
        campos.add("astchit_id INTEGER");
        campos.add("indr_envia TEXT");
        campos.add("indr_opcional TEXT");
        createTable("ast_agendamento_kit", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astagen_id INTEGER");
        campos.add("astpaco_id integer");
        campos.add("numr_sequencia integer");
        createTable("ast_agendamento_pacote", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astagen_id integer");
        campos.add("astpert_id integer");
        campos.add("indr_envia text");
        createTable("ast_agendamento_pertence", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("numr_x INTEGER");
        campos.add("numr_y INTEGER");
        campos.add("astagen_id INTEGER");
        campos.add("indr_envia TEXT");
        createTable("ast_avaria", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("desc_midia text");
        campos.add("astavar_id INTEGER");
        campos.add("astavar_id_local INTEGER");
        campos.add("indr_envia TEXT");
        createTable("ast_avaria_foto", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astempr_id INTEGER");
        campos.add("desc_campanha TEXT");
        campos.add("desc_descricao TEXT");
        campos.add("astmode_id INTEGER");
        campos.add("codg_fabrica TEXT");
        createTable("ast_campanha", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astcamp_id INTEGER");
        campos.add("astkit_id INTEGER");
        createTable("ast_campanha_kit", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("codg_checklist TEXT");
        campos.add("desc_checklist TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("astmode_id INTEGER");
        createTable("ast_checklist", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astchec_id INTEGER");
        campos.add("astkit_id INTEGER");
        campos.add("desc_item TEXT");
        createTable("ast_checklist_item", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astusua_id integer");
        campos.add("astagen_id integer");
        createTable("ast_consultor", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("codg_empresa text");
        campos.add("numr_cgc_empresa text");
        campos.add("nome_razao_empresa text");
        campos.add("id_integracao text");
        createTable("ast_empresa", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        // Unlike the other tables, id_local here has no UNIQUE keyword; PRIMARY KEY alone already
        // forbids duplicates.
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL");
        campos.add("nome_razao_social TEXT");
        campos.add("nome_fantasia text");
        campos.add("numr_cgc text");
        campos.add("nome_email text");
        campos.add("fone_contato text");
        campos.add("id_integracao text");
        createTable("ast_entidade", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("codg_kit TEXT");
        campos.add("desc_kit TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("valr_pacote TEXT");
        createTable("ast_kit", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astkit_id INTEGER");
        campos.add("desc_arquivo TEXT");
        campos.add("desc_caminho_arquivo TEXT");
        createTable("ast_kit_midia", campos, db);

        campos = new ArrayList<>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astkit_id integer");
        campos.add("astprod_id integer");
        campos.add("valr_produto TEXT");
        campos.add("qtde_produto TEXT");
        createTable("ast_kit_produto", campos, db);

        campos = new ArrayList<>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("codg_modelo TEXT");
        campos.add("desc_modelo TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("id_integracao TEXT");
        createTable("ast_modelo", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astmode_id INTEGER");
        campos.add("desc_pacote TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("numr_sequencia INTEGER");
        createTable("ast_pacote", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astpaco_id INTEGER");
        campos.add("astkit_id");
        createTable("ast_pacote_kit", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("dthr_agendamento text");
        campos.add("nome_razao_social text");
        campos.add("fone_contato text");
        campos.add("astmode_id integer");
        campos.add("numr_licenca text");
        campos.add("desc_veiculo text");
        campos.add("astusua_id_consultor integer");
        campos.add("astempr_id integer");
        campos.add("indr_envia text");
        createTable("ast_passante", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astempr_id INTEGER");
        campos.add("desc_foto_veiculo TEXT");
        campos.add("numr_minuto_agendamento INTEGER");
        createTable("ast_parametro", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("codg_pertence TEXT");
        campos.add("desc_pertence TEXT");
        campos.add("astempr_id INTEGER");
        createTable("ast_pertence", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astpert_id integer");
        campos.add("astpert_id_local integer");
        campos.add("desc_foto text");
        campos.add("indr_envia text");
        campos.add("astagen_id integer");
        createTable("ast_pertence_midia", campos, db);

        campos = new ArrayList<String>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("codg_produto text");
        campos.add("desc_produto text");
        campos.add("astempr_id integer");
        campos.add("id_integracao text");
        campos.add("indr_tipo text");
        campos.add("valr_produto text");
        createTable("ast_produto", campos, db);

        campos = new ArrayList<>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("desc_reclamacao TEXT");
        campos.add("astagen_id INTEGER");
        campos.add("indr_envia TEXT");
        createTable("ast_reclamacao", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astrecl_id INTEGER");
        campos.add("astrecl_id_local INTEGER");
        campos.add("desc_caminho TEXT");
        campos.add("desc_arquivo TEXT");
        campos.add("indr_tipo_midia TEXT");
        campos.add("indr_envia TEXT");
        createTable("ast_reclamacao_midia", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astempr_id INTEGER");
        campos.add("qtde_cliente INTEGER");
        campos.add("desc_transcliente TEXT");
        createTable("ast_transcliente", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("asttran_id INTEGER");
        campos.add("hora_disponibilidade TEXT");
        campos.add("vagas_disponiveis integer");
        createTable("ast_transcliente_horario", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("asttrho_id INTEGER");
        campos.add("dthr_agendamento TEXT");
        campos.add("desc_passageiro TEXT");
        campos.add("numr_vaga INTEGER");
        campos.add("indr_envia TEXT");
        createTable("ast_transcliente_passageiro", campos, db);

        campos = new ArrayList<String>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("nome_usuario TEXT");
        campos.add("nome_rede_usuario TEXT");
        campos.add("desc_senha TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("id_integracao TEXT");
        campos.add("indr_cargo TEXT");
        campos.add("perc_desconto TEXT");
        createTable("ast_usuario", campos, db);

        campos = new ArrayList<>();
        campos.add("id INTEGER");
        campos.add("id_local INTEGER PRIMARY KEY NOT NULL UNIQUE");
        campos.add("astmode_id INTEGER");
        campos.add("codg_chassis TEXT");
        campos.add("numr_licenca TEXT");
        campos.add("desc_veiculo TEXT");
        campos.add("astempr_id INTEGER");
        campos.add("id_integracao TEXT");
        createTable("ast_veiculo", campos, db);

        // The two service tables come from the same method that onUpgrade calls for databases at
        // version 3 or earlier, so both paths produce identical definitions.
        createServicoAdicionalTables(db);

        Log.i("Instalation", "Criando tabela par_parametros");
        // par_parametros is built with a direct statement rather than createTable. Its key is
        // supplied explicitly by the insert that follows.
        db.execSQL("CREATE TABLE par_parametros (id INTEGER PRIMARY KEY NOT NULL UNIQUE, desc_api_url TEXT, numr_timer_atualizacao  number)");

        Log.i("Instalation", "Inserindo parametro padrao");
        // Seeds the single row with id 1 and 30 in numr_timer_atualizacao. A second run would fail
        // on the duplicate primary key, which cannot happen here because onCreate runs once per
        // database file.
        db.execSQL("INSERT INTO par_parametros values (1, 'http://api.example:8802/index.php', 30)");

        // Runs after every CREATE so the guarded ALTER statements find their tables. On a fresh
        // install the columns are absent and are added here.
        executeUpdates(db);

        Log.d("ActiveRecord", "Criação do banco de dados finalizada");
    }

    /**
     *  rotinas de alteração aplicadas na criação e na atualização da estrutura
     *
     */
    private void executeUpdates(SQLiteDatabase db) {
        // Each ALTER is guarded by columnExists, so this method can run on every create and every
        // upgrade without failing on a column that already exists. A new column belongs here as
        // another guarded pair, written in lowercase to match the case-sensitive check.
        if (!columnExists(db, "ast_agendamento", "desc_campanha"))
            db.execSQL("alter table ast_agendamento add column desc_campanha text");

        if (!columnExists(db, "ast_agendamento_pertence", "desc_observacao"))
            db.execSQL("alter table ast_agendamento_pertence add column desc_observacao text");

    }

    /**
     * rotina criação de tabelas
     *
     */
    private void createTable(String nome_tabela, ArrayList<String> values, SQLiteDatabase db) {

        // Example: table t with entries "id integer" and "x text" yields CREATE TABLE t (id
        // integer, x text). The statement has no IF NOT EXISTS, so calling this for a table that
        // already exists makes execSQL throw.
        Log.d("ActiveRecord", "Criando tabela " + nome_tabela);

        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(nome_tabela);
        sql.append(" (");

        for (int i = 0; i < values.size(); ++i) {
            // A separator goes before every entry except the first, so no trailing comma is left
            // before the closing parenthesis.
            if (i != 0) {
                sql.append(", ");
            }

            sql.append(values.get(i));

        }

        sql.append(")");

        Log.d("ActiveRecord", "SQL de criação: " + sql.toString());

        db.execSQL(sql.toString());

        Log.d("Active Record", "Tabela " + nome_tabela + " criada com sucesso");
    }

    /**
     * rotina que verifica a existencia da coluna na tabela
     * !!!! ATENÇÃO !!!!
     * a comparação do nome da coluna é case sensitive, utiliza-se lowercase em tudo
     *
     */
    public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {

        boolean result = false;

        Cursor res;
        res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

        int namePos = res.getColumnIndex("name");

        if (res.moveToFirst()) {
            do {

                if (res.getString(namePos).equals(columnName)) result = true;

                if (result) break;
            } while (res.moveToNext());
        }
        // The cursor is closed on both the found and the not-found paths before returning.
        res.close();

        return result;

    }

    /**
     * rotina de criação das tabelas referentes aos serviços adicionais
     *
     */
    public void createServicoAdicionalTables(SQLiteDatabase db) {

        // Builds ast_servico_adicional and ast_midia_adicional. In both, indr_envia defaults to
        // 'S', so rows inserted without that column get 'S'. It is called from onCreate and from
        // onUpgrade, and because it issues plain CREATE TABLE it must not run against a database
        // that already has these tables.
        ArrayList<String> campos;

        campos = new ArrayList<>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astagen_id integer");
        campos.add("astagen_id_local integer");
        campos.add("desc_servico text");
        campos.add("valr_servico text");
        campos.add("indr_status text");
        campos.add("desc_observacao");
        campos.add("data_insercao text");
        campos.add("data_autorizacao text");
        campos.add("indr_envia text default 'S'");
        createTable("ast_servico_adicional", campos, db);

        campos = new ArrayList<>();
        campos.add("id integer");
        campos.add("id_local integer primary key not null unique");
        campos.add("astsead_id integer");
        campos.add("astsead_id_local integer");
        campos.add("desc_midia text");
        campos.add("tipo_midia text");
        campos.add("data_insercao text");
        campos.add("indr_envia text default 'S'");
        createTable("ast_midia_adicional", campos, db);

    }

    /**
     * Android calls this when the stored version is below DATABASE_VERSION. Example: a database at
     * version 3 opened with version 4 gets the two service tables and then the guarded ALTER
     * statements. An upgrade starting from 4 or later skips the creation, because onCreate at
     * version 4 already made those tables. Raising DATABASE_VERSION is what sends existing
     * installs down this path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion <= 3 && newVersion > 3) {
            createServicoAdicionalTables(db);
        }

        // Runs on every upgrade whatever the versions, relying on its own guards to skip columns
        // already present.
        executeUpdates(db);

    }

    /**
     * Abre a Base de Dados para escrita
     *
     */
    public void open() {
        // Every data method calls this first and close() last, so database is only usable between
        // those calls. getWritableDatabase also triggers onCreate or onUpgrade when the file is
        // missing or outdated.
        this.database = this.getWritableDatabase();
    }

    /**
     * Construtor da classe
     * @param context Context da aplicação
     */
    public ActiveRecord(Context context) {
        // The helper is bound to DATABASE_NAME and DATABASE_VERSION. Opening is deferred until
        // open(), so constructing a model does not touch the database file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getClass() here is the runtime subclass, so fields holds the model's public fields,
        // inherited ones included. They are captured once and read by all the mapping methods.
        this.getFields();
    }

    /**
     * Find method
     * @param pk Valor da chave primária
     * @return  Preenche os atributos do Model com os dados do SGBD/SQLite
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public ActiveRecord findByPk(long pk) throws ActiveRecordException,
            IllegalAccessException, IllegalArgumentException {

        // Builds SELECT * FROM table WHERE key = value, for example WHERE id_local = 7 for a model
        // whose key field is id_local. The key's Java field name is used as the column name, so
        // the @PrimaryKey field must be named exactly like its column.
        this.open();
        StringBuilder query = new StringBuilder();

        String column = this.getPrimaryKeyColumnName();
        query.append("SELECT * FROM ");
        query.append(this.getTableName());
        query.append(" WHERE ");
        query.append(column);
        query.append(" = ");
        query.append(pk);

        // Every statement is logged at info level under the tag SQL before it runs.
        Log.i("SQL", query.toString());

        Cursor cursor = this.database.rawQuery(query.toString(), null);
        // Only the first row is copied into this model's fields. When no row matches, the fields
        // keep their previous values and the same object is still returned, so callers must
        // inspect a field value to detect a miss.
        if (cursor.moveToFirst()) {
            this.setAttributes(cursor);
        }
        cursor.close();

        // close() is SQLiteOpenHelper.close, which closes the database opened by open(); any later
        // call opens it again.
        this.close();

        return this;

    }

    /**
     * Find method
     * @param pk Valor da chave primária
     * @return  Preenche os atributos do Model com os dados do SGBD/SQLite
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public ActiveRecord findByPk(int pk) throws ActiveRecordException,
            IllegalAccessException, IllegalArgumentException {

        // Same query and copy as the long overload; the int argument is appended as decimal text.
        this.open();
        StringBuilder query = new StringBuilder();

        String column = this.getPrimaryKeyColumnName();
        query.append("SELECT * FROM ");
        query.append(this.getTableName());
        query.append(" WHERE ");
        query.append(column);
        query.append(" = ");
        query.append(pk);

        Log.i("SQL", query.toString());

        Cursor cursor = this.database.rawQuery(query.toString(), null);
        if (cursor.moveToFirst()) {
            this.setAttributes(cursor);
        }
        cursor.close();

        this.close();

        return this;

    }

    /**
     * Find method
     * @return retorna um HashMap com todos os atributos do Model do SGBD/SQLite correspondente ao
     * filtro setado na propriedade criteria
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     */
    public ArrayList<HashMap<String, String>> findAllByAttributes()
            throws ActiveRecordException, IllegalAccessException {

        // Returns one map per matching row, built by getMap with string values keyed by column
        // name. When nothing matches, the result is an empty list.
        ArrayList<HashMap<String, String>> attributes = new ArrayList<HashMap<String, String>>();

        this.open();

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ");
        query.append(this.getTableName());

        // Without an explicit criteria, a local Criteria is filled from every non-null, non-key
        // attribute, whose values arrive already quoted by getAttributes. An explicit criteria,
        // when set, is used instead and supplies its own bind parameters.
        if (this.criteria == null) {
            Criteria criteria = new Criteria();
            HashMap<String, String> map = this.getAttributes();
            Object[] columns = map.keySet().toArray();
            for (Object column : columns) {
                if (!column.toString().equals(this.getPrimaryKeyColumnName())) {
                    criteria.compare(column.toString(), map.get(column));
                }
            }

            // The criteria text is appended directly after the table name with nothing in between,
            // so it must carry its own leading space and clause keyword.
            query.append(criteria.get());
        } else {
            query.append(this.criteria.get());
        }

        Log.i("SQL", query.toString());

        Cursor cursor = this.database.rawQuery(query.toString(), this.criteria == null ? null : this.criteria.getParams());
        // moveToFirst positions the cursor on the first row and the while loop visits the rest, so
        // each row is mapped exactly once.
        if (cursor.moveToFirst()) {
            attributes.add(this.getMap(cursor));
        }
        while (cursor.moveToNext()) {
            attributes.add(this.getMap(cursor));
        }
        cursor.close();

        this.close();

        return attributes;

    }

    /**
     * gera o proximo id para insercão
     *
     */
    public int getNextId() throws ActiveRecordException {

        // Computes max(key) + 1 over the table. Example: keys 1, 2 and 5 give 6. On an empty table
        // max is NULL and so is the sum; the 0 read back is replaced with 1, so numbering starts
        // at 1.
        this.open();

        int result = 0;

        StringBuilder query = new StringBuilder();

        String pk = this.getPrimaryKeyColumnName();

        String table = this.getTableName();

        query.append("SELECT max(" + pk + ") + 1 as id FROM " + table);

        Cursor cursor = this.database.rawQuery(query.toString(), null);

        if (cursor.moveToFirst()) {

            result = cursor.getInt(0);

        }

        this.close();

        if (result == 0)
            result = 1;

        cursor.close();

        return result;
    }

    /**
     * Find method
     * Preenche os atributos do Model com o registro de maior chave primária no SGBD/SQLite.
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     */
    public void findLast() throws ActiveRecordException, IllegalAccessException {

        // Selects the row whose key equals the table's maximum key, for example id_local = (select
        // max(id_local) from t). An empty table matches nothing and leaves the fields untouched.
        this.open();

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ");
        query.append(this.getTableName());
        query.append(" where ");
        query.append(this.getPrimaryKeyColumnName());
        query.append(" = (select max(");
        query.append(this.getPrimaryKeyColumnName());
        query.append(") from ");
        query.append(this.getTableName());
        query.append(")");

        Log.i("SQL", query.toString());

        Cursor cursor = this.database.rawQuery(query.toString(), null);
        if (cursor.moveToFirst()) {
            this.setAttributes(cursor);
        }
        cursor.close();

        this.close();

    }

    /**
     * Find method
     * Preenche os atributos do Model no SGBD/SQLite correspondente ao filtro setado
     * na propriedade criteria
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     */
    public void findByAttributes() throws ActiveRecordException, IllegalAccessException {

        // Loads only the first matching row into this model, using either criteria or a filter
        // built from the model's own non-null attributes.
        this.open();

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ");
        query.append(this.getTableName());

        if (this.criteria == null) {
            // contador counts the conditions written so far, so AND is placed only between them.
            // Example: desc_km '10' and astveic_id 3 yield WHERE desc_km = '10' AND astveic_id =
            // 3, in HashMap order. The values are the literals from getAttributes, so strings are
            // already quoted and null fields are left out of the filter.
            int contador = 0;
            query.append(" WHERE ");
            HashMap<String, String> map = this.getAttributes();
            Object[] columns = map.keySet().toArray();
            for (Object column : columns) {
                if (!column.toString().equals(this.getPrimaryKeyColumnName())) {
                    if (contador > 0)
                        query.append(" AND ");
                    query.append(column);
                    query.append(" = ");
                    query.append(map.get(column));
                    contador++;
                }
            }
        } else {
            query.append(this.criteria.get());
        }

        Log.i("SQL", query.toString());

        Cursor cursor = this.database.rawQuery(query.toString(), this.criteria == null ? null : this.criteria.getParams());
        if (cursor.moveToFirst()) {
            this.setAttributes(cursor);
        }
        cursor.close();

        this.close();

    }


    /**
     * Find method
     * @return  Retorna um ArrayList de HashMap com todos os dados do SGBD/SQLite
     * @throws ActiveRecordException
     */
    public ArrayList<HashMap<String, String>> findAll() throws ActiveRecordException {

        // Reads every row with no filter and no ordering, mapping each one through getMap.
        ArrayList<HashMap<String, String>> attributes = new ArrayList<HashMap<String,String>>();

        this.open();

        String query = "SELECT * FROM " + this.getTableName();

        Log.i("SQL", query);

        Cursor cursor = this.database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            attributes.add(this.getMap(cursor));
        }
        while (cursor.moveToNext()) {
            attributes.add(this.getMap(cursor));
        }
        cursor.close();

        this.close();

        return attributes;
    }

    /**
     * order is appended verbatim after the key column. For example, desc gives ORDER BY id_local
     * desc when the key field is id_local, and an empty string leaves SQLite's default ascending
     * sort.
     */
    public ArrayList<HashMap<String, String>> findAll(String order) throws ActiveRecordException {

        ArrayList<HashMap<String, String>> attributes = new ArrayList<HashMap<String,String>>();

        this.open();

        String query = "SELECT * FROM " + this.getTableName() + " order by " + this.getPrimaryKeyColumnName() + " " + order;

        Log.i("SQL", query);

        Cursor cursor = this.database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            attributes.add(this.getMap(cursor));
        }
        while (cursor.moveToNext()) {
            attributes.add(this.getMap(cursor));
        }
        cursor.close();

        this.close();

        return attributes;
    }

    /**
     * Update method
     * @return  Atualiza o registro do Model no SGBD/SQLite
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public boolean update() throws ActiveRecordException, IllegalAccessException,
            IllegalArgumentException {

        // Runs the statement built by createStringUpdate and returns true whenever execSQL does
        // not throw, including when the key matches no row.
        this.open();
        StringBuilder query = new StringBuilder();
        query.append(this.createStringUpdate());

        Log.i("SQL", query.toString());

        this.database.execSQL(query.toString());

        this.close();

        return true;
    }

    /**
     * Cria a String de update do método update()
     * @return String Com a instrução a ser executada no SGBD/SQLite
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    private String createStringUpdate() throws ActiveRecordException,
            IllegalAccessException, IllegalArgumentException {

        // Builds UPDATE table SET col = value, ... WHERE key = value from getAttributes. Null
        // fields never appear in the map, so this statement cannot set a column to NULL. The key
        // column is left out of SET and used only in WHERE.
        String result = "UPDATE ";

        result += this.getTableName();

        result += " SET ";

        HashMap<String, String> map = this.getAttributes();
        Object[] columns = map.keySet().toArray();

        for (Object column : columns) {
            if (!column.toString().equals(this.getPrimaryKeyColumnName())) {
                try{
                    result += column +  " = " + map.get(column) + ",";
                } catch (OutOfMemoryError e) {
                    // Logging the column and its value shows which attribute made the string too
                    // large before the error propagates.
                    Log.d("outofmemory_error(1)", "column: " + column.toString() + " value: " + map.get(column));
                    // A statement missing a column or its WHERE must not run.
                    throw e;
                }
            }
        }

        try{
            // Drops the trailing comma after the last assignment. Example: SET desc_km =
            // '10',indr_envia = 'S', loses its final comma before WHERE id_local = 4 is appended.
            result = result.substring(0, result.length() - 1);

            result += " WHERE " + this.getPrimaryKeyColumnName() + " = "
                    + this.getPrimaryKeyValue();
        } catch (OutOfMemoryError e) {
            Log.d("outofmemory_error(2)", result);
            throw e;
        }

        
        return result;
    }

    /**
     * Insert method
     * @return  Insere o Model no SGBD/SQLite
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws ActiveRecordException
     */
    public boolean insert() throws IllegalAccessException, IllegalArgumentException,
            ActiveRecordException  {

        // Executes the statement built by createStringInsert, so the primary key is inserted too
        // whenever its field is non-null. Returns true when execSQL does not throw.
        this.open();

        StringBuilder query = new StringBuilder();
        query.append(this.createStringInsert());

        Log.i("SQL", query.toString());

        this.database.execSQL(query.toString());

        this.close();

        return true;

    }

    /**
     * Delete method
     * @return  Deleta do SGBD/SQLite os registros da tabela do Model que atendem ao criteria
     * @throws ActiveRecordException quando o criteria não é informado
     */
    public boolean delete() throws ActiveRecordException {

        this.open();

        // Refuses to run when criteria is null or its text is empty, so this method never issues a
        // DELETE without criteria text. The criteria's parameters are bound by execSQL.
        if (this.criteria == null || this.criteria.get().isEmpty())
            throw new ActiveRecordException("Criteria deve ser informado");

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ").append(this.getTableName()).append(criteria.get());

        Log.d("SQL", query.toString());

        this.database.execSQL(query.toString(), criteria.getParams());

        this.close();

        return true;

    }

    /**
     * Cria a string de insercção no BD / SQLite
     * @return String da instrução a ser executada no SGBD/SQLite
     * @throws ActiveRecordException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    private String createStringInsert() throws ActiveRecordException,
            IllegalAccessException, IllegalArgumentException {

        // Columns and values come from a single pass over the same key array, so the Nth column
        // always pairs with the Nth value. Example: desc_km '10' and id_local 3 give INSERT INTO t
        // (desc_km,id_local) VALUES ('10',3), in whatever order the HashMap yields.
        String result = "INSERT INTO ";

        result += this.getTableName();

        HashMap<String, String> map = this.getAttributes();

        String columns = "(";
        String values = "VALUES (";

        Object[] fields = map.keySet().toArray();

        for (Object field : fields) {
            columns += field + ",";
            values += map.get(field) + ",";
        }

        // Each list ends with a comma that is cut off before the closing parenthesis is added.
        int tamanho = columns.length();
        columns = columns.substring(0, tamanho - 1);
        columns += ")";

        tamanho = values.length();
        values = values.substring(0, tamanho - 1);
        values += ")";

        result += " " + columns + " " + values;

        return result;
    }

    /**
     * Pega todos os atributos (campos) públicos da classe do Model.
     *
     */
    private void getFields() {
        // Class.getFields returns public fields only, inherited ones included, so private or
        // protected model fields are invisible to every mapping method.
        this.fields = this.getClass().getFields();
    }

    /**
     * Pega o nome da coluna definido com a anotação da chave primária.
     * @return String da coluna com a anotação de primary key.
     * @throws ActiveRecordException
     */
    private String getPrimaryKeyColumnName() throws ActiveRecordException {
        // Returns the Java field name of the first @PrimaryKey field, not its @Column name, so the
        // two must match. A model without the annotation throws.
        for (Field f : this.fields) {
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (pk != null)
                return f.getName();
        }
        throw new ActiveRecordException("Model sem @PrimaryKey.");
    }

    /**
     * Pega o valor da chave primária definido com a anotação da chave primária
     * (@PrimaryKey).
     * @return Int com o valor da chave primária.
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws ActiveRecordException
     */
    private int getPrimaryKeyValue() throws IllegalAccessException,
            IllegalArgumentException, ActiveRecordException {
        // A primitive long key is read with getLong and parsed back to int, so it must fit in the
        // int range or parseInt throws NumberFormatException. Key fields of other types are read
        // with getInt.
        for (Field f : this.fields) {
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (pk != null)
                return (f.getType().toString().equalsIgnoreCase("long"))? Integer.parseInt(String.valueOf(f.getLong(this))) : f.getInt(this);
        }
        throw new ActiveRecordException("Model sem @PrimaryKey.");
    }

    /**
     * Pega o nome da Tabela que está sendo referenciada.
     * @return String do nome da tabela
     * @throws ActiveRecordException
     */
    public String getTableName() throws ActiveRecordException {
        // Reads @Table from the runtime subclass. Every query method depends on it, so an
        // unannotated model fails with ActiveRecordException before any SQL is built.
        Class<? extends ActiveRecord> self = this.getClass();
        Table table = self.getAnnotation(Table.class);
        if (table == null)
            throw new ActiveRecordException("Model sem @Table.");
        return table.name();
    }

    /**
     * Método que seta os valores dos atributos no Model após um findByPk(),
     * findLast() ou findByAttributes().
     * @param cursor Cursor com os atributos retornados dos do SGBD/SQLite
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public void setAttributes(Cursor cursor) throws IllegalAccessException,
            IllegalArgumentException {

        // Matches each cursor column to the field whose @Column name equals it, then sets int,
        // String and long or Long fields through the matching cursor accessor. Columns without a
        // field, and fields of other types, are left as they were. Class.toString gives int and
        // long for primitives and "class java.lang.String" for String, which is why those exact
        // texts are compared.
        String[] columns = cursor.getColumnNames();

        for (int i = 0; i < columns.length; i ++) {

            String column = columns[i];

            for (Field f : this.fields) {
                Column ac = f.getAnnotation(Column.class);
                if (ac != null) {
                    if (ac.name().equals(column)) {
                        String type = f.getType().toString();

                        if (type.equals("int")) {
                            f.set(this, cursor.getInt(i));
                        }
                        else if (type.equals("class java.lang.String")) {
                            f.set(this, cursor.getString(i));
                        }
                        else if (type.equals("long") || type.equals("class java.lang.Long")) {
                            f.set(this, cursor.getLong(i));
                        }
                    }
                }
            }
        }

    }

    private HashMap<String, String> getMap(Cursor cursor) {

        HashMap<String, String> attributes = new HashMap<String, String>();

        String[] columns = cursor.getColumnNames();

        for (int i = 0; i < columns.length; i ++) {

            String column = columns[i];

            for (Field f : this.fields) {
                Column ac = f.getAnnotation(Column.class);
                if (ac != null) {
                    if (ac.name().equals(column)) {
                        String type = f.getType().toString();

                        if (type.equals("int")) {
                            attributes.put(column, Integer.toString(cursor.getInt(i)));
                        } else {
                            attributes.put(column, cursor.getString(i));
                        }
                    }
                }
            }
        }

        return attributes;
    }

    /**
     * Método que pega todos os valores dos atributos e valores setados no Model
     * @return HashMap de Strings com o nome da coluna e o valor correspondente
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public HashMap<String, String> getAttributes()
            throws IllegalAccessException, IllegalArgumentException {
        // Produces SQL literal text for each non-null @Column field, keyed by column name: strings
        // get single quotes and other types use toString. Example: O'Brien becomes 'O''Brien' and
        // 42 stays 42. Null fields are left out entirely, which is how insert, update and the
        // attribute filters skip them.
        HashMap<String, String> map = new HashMap<String, String>();

        for (Field f : this.fields) {
            Column ac = f.getAnnotation(Column.class);
            if (ac != null) {
                if (f.get(this) != null) {
                    if (f.getType().toString().equals("class java.lang.String")) {
                        // The exact text current_timestamp is left unquoted, so SQLite evaluates
                        // it as the current date and time instead of storing the word.
                        if (f.get(this).toString().equals("current_timestamp"))
                            map.put(ac.name(), f.get(this).toString());
                        else
                            // aspas simples são duplicadas para formar um literal SQL válido
                            map.put(ac.name(), "'" + f.get(this).toString().replace("'", "''") + "'");
                    }
                    else {
                        map.put(ac.name(), f.get(this).toString());
                    }
                }
            }
        }
        return map;
    }

    protected String getString(int id) {
        // Needs a non-null context, set in the constructor or by setContext, to resolve the
        // resource id to its string.
        return this.context.getResources().getString(id);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void log(String method, String msg) {
        // Tags each entry with ActiveRecord. followed by the method name, for example
        // ActiveRecord.put.
        FileLog.d("ActiveRecord." + method, msg);
    }

    /**
     * Sends content as a JSON PUT with a bearer token taken from the desc_uid entry of
     * usuarioPrefs. A new client is built on every call and the response is returned unread, so
     * the caller must consume its entity.
     */
    public HttpResponse put(String url, String content, Map<String, ?> usuarioPrefs) throws IOException {
        log("put", url);
        DefaultHttpClient mHttpCliente = new DefaultHttpClient(new BasicHttpParams());
        HttpPut mPut = new HttpPut(url);
        mPut.addHeader("Authorization", "Bearer " + usuarioPrefs.get("desc_uid"));
        mPut.addHeader("Accept", "application/json");
        mPut.addHeader("Content-Type", "application/json");
        mPut.setEntity(new StringEntity(content));
        return mHttpCliente.execute(mPut);
    }

    /**
     * Same request as put but sent with HTTP POST; the URL is logged first through log.
     */
    public HttpResponse post(String url, String content, Map<String, ?> usuarioPrefs) throws IOException {
        log("post", url);
        DefaultHttpClient mHttpCliente = new DefaultHttpClient(new BasicHttpParams());
        HttpPost mPost = new HttpPost(url);
        mPost.addHeader("Authorization", "Bearer " + usuarioPrefs.get("desc_uid"));
        mPost.addHeader("Accept", "application/json");
        mPost.addHeader("Content-Type", "application/json");
        mPost.setEntity(new StringEntity(content));
        return mHttpCliente.execute(mPost);
    }

}
