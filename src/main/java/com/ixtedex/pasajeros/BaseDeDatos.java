/*
 * Keeps a local SQLite store of street names per locality and of favourite addresses. Every SQL
 * statement is read from a string resource, and tokens such as martinCalle or martinsql in it are
 * replaced with quoted, escaped values. Each public method opens the database, runs its statement
 * and closes it again before returning. The two save methods first run an existence query and
 * insert only when nothing matches, so repeated saves add no duplicates.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BaseDeDatos extends SQLiteOpenHelper{
    /**
     * Shared handle that each method reassigns and closes before returning, so no connection stays
     * open between calls.
     */
    SQLiteDatabase db;
    Context contexto;
    String _insertDatos;

    public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        contexto = context;
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created; both table definitions come from
        // string resources.
        database.execSQL(contexto.getString(R.string.DB_crear_tabla_direcciones));
        database.execSQL(contexto.getString(R.string.DB_crear_tabla_calles));
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i1) {

    }

    //**** CALLES ****//
    public void Guardar_calle(String nombre_calle, String idLocalidad) {
        // The existence check and the insert each open and close the database on their own.
        if (!existeCalle(nombre_calle, idLocalidad))
        {
            db = getWritableDatabase();
            String sentenciaInsert = generarSentenciaInsertCalle(nombre_calle, idLocalidad);
            db.execSQL(sentenciaInsert);
            db.close();
        }
    }
    private boolean existeCalle(String nombre_calle, String idLocalidad) {
        boolean _existe = false;
        db = getWritableDatabase();
        String sentenciaExisteCalle = generarCalleExiste(nombre_calle, idLocalidad);
        Cursor cursor = db.rawQuery(sentenciaExisteCalle, null);
        _existe = cursor.getCount() > 0;
        cursor.close();
        db.close();

        return _existe;
    }

    // **** FAVORITAS **** //
    public void Guardar_direccion(String calle, String esquina, int altura, String idLocalidad, String nomLocalidad, String pref_area)
    {
        // The duplicate check compares calle, esquina, altura and locality only. Two saves that
        // differ just in nomLocalidad or pref_area keep the first row.
        if (!existeDireccion(calle, esquina, altura, idLocalidad))
        {
            db = getWritableDatabase();
            String sentenciaInsert = generarSentenciaInsertDireccion(calle, esquina, altura, idLocalidad, nomLocalidad, pref_area);
            db.execSQL(sentenciaInsert);
            db.close();
        }
    }
    private boolean existeDireccion(String calle, String esquina, int altura, String idLocalidad)
    {
        boolean _existe = false;

        db = getWritableDatabase();
        String sentenciaExisteDireccion = generarDireccionExiste(calle, esquina, altura, idLocalidad);
        Cursor cursor = db.rawQuery(sentenciaExisteDireccion, null);
        _existe = cursor.getCount() > 0;
        cursor.close();
        db.close();

        return _existe;
    }
    public ArrayList<Direccion> Obtener_Direcciones()
    {
        ArrayList<Direccion> direcciones = new ArrayList<>();
        db = getWritableDatabase();
        // The query's column names must match those read below, since getColumnIndex looks each
        // column up by name.
        Cursor cursor = db.rawQuery(generarScriptObtenerDirecciones(), null);
        while (cursor.moveToNext()) {
            Direccion direc = new Direccion();
            direc.setIdFavorita(cursor.getInt(cursor.getColumnIndex("ID")));
            direc.setCalle(cursor.getString(cursor.getColumnIndex("CALLE")));
            direc.setAltura(cursor.getInt(cursor.getColumnIndex("ALTURA")));
            direc.setEsquina(cursor.getString(cursor.getColumnIndex("ESQUINA")));
            direc.setComentario(cursor.getString(cursor.getColumnIndex("COMENTARIO")));
            direc.setLocalidad(cursor.getString(cursor.getColumnIndex("LOCALIDAD")));
            direc.setDireccion(cursor.getString(cursor.getColumnIndex("DIRECCION")));
            direcciones.add(direc);
        }
        cursor.close();
        db.close();
        return direcciones;
    }
    public class CALLE{
        private String localidad;
        private String nombre;

        public String getLocalidad() {
            return localidad;
        }

        public void setLocalidad(String localidad) {
            this.localidad = localidad;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        @Override
        public String toString() {
            // Gives the bare street name, so nombre must be set before this is called.
            return this.nombre.toString();
        }
    }
    /**
     * Returns one CALLE per row matched by the street and locality search, or an empty list when
     * none match.
     */
    public ArrayList<CALLE> obtenerCallesCombo(String calle, String localidad)
    {
        ArrayList<CALLE> callesCombo = new ArrayList<CALLE>();

        db = getWritableDatabase();
        Cursor cursor = db.rawQuery(generarSentenciaBuscarCalle(calle, localidad), null);
        while (cursor.moveToNext()) {
            CALLE calleCombo = new CALLE();
            calleCombo.setLocalidad(cursor.getString(cursor.getColumnIndex("LOCALIDAD")));
            calleCombo.setNombre(cursor.getString(cursor.getColumnIndex("CALLE")));
            callesCombo.add(calleCombo);
        }
        cursor.close();
        db.close();

        return callesCombo;
    }
    public void Eliminar_direccion(int id)
    {
        db = getWritableDatabase();
        db.execSQL(generarSentenciaDelete(id));
        db.close();
    }
    // Doubles single quotes so a value can sit inside an SQL string literal
    private String escapar(String valor)
    {
        // A null value stays null. For example, l'Avenue becomes l''Avenue.
        return valor == null ? null : valor.replace("'", "''");
    }
    private String generarSentenciaDelete(int id)
    {
        //---- eliminar_direccion
        return contexto.getString(R.string.DB_eliminar_direccion).replace("martinId", id + "");
    }
    private String generarScriptObtenerDirecciones() {
        //---- Direcciones --
        return contexto.getString(R.string.DB_Obtener_direcciones);
    }
    private String generarSentenciaBuscarCalle(String calle, String localidad) {
        //---- Calles --
        return contexto.getResources().getString(R.string.DB_Obtener_calles_combos).replace("martinCalle", escapar(calle)).replace("martinLocalidad", escapar(localidad));
    }
    private String generarCalleExiste(String nombre_calle, String idLocalidad) {
        //---- Calles --
        return contexto.getString(R.string.DB_existe_calle_idlocalidad).replace("martinLocalidad", "" + escapar(idLocalidad)).replace("martinCalle", escapar(nombre_calle));
    }
    private String generarDireccionExiste(String calle, String esquina, int altura, String idLocalidad) {
        //---- Direcciones --
        return contexto.getString(R.string.DB_existe_direccion).replace("martinLocalidad", "" + escapar(idLocalidad)).replace("martinCalle", escapar(calle)).replace("martinEsquina", (esquina.equalsIgnoreCase("maker"))?"":escapar(esquina)).replace("martinAltura", "" + altura);
    }
    private String generarSentenciaInsertCalle(String calle, String idLocalidad) {
        //---- Calles --
        return contexto.getString(R.string.DB_crear_insert_calles).replace("martinsql", "'" + escapar(calle) + "', '" + escapar(idLocalidad) + "'");
    }
    private String generarSentenciaInsertDireccion(String calle, String esquina, int altura, String idLocalidad, String nomLocalidad, String pref_area) {
        //---- Direcciones --
        return contexto.getString(R.string.DB_crear_insert_direcciones).replace("martinsql", " '" + escapar(idLocalidad) + "', '" + escapar(calle) + "', " + altura + ", '" + ((esquina.equalsIgnoreCase("maker"))?"":escapar(esquina)) + "', '" + escapar(nomLocalidad) + "', '" + escapar(pref_area) + "', 0");
    }
}
