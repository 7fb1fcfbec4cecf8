package net.quadero.dietadisociada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

/**
 * Every table of the app is created in one onCreate, which runs only when the database file does
 * not exist yet. Whatever name a caller passes, the file it opens gets all tables.
 */
public class AdminSQL extends SQLiteOpenHelper {

    public AdminSQL(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version ) {
        super(context,name,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //Tabla para estadisticas de peso
        db.execSQL("create table peso_estadisticas(id integer primary key autoincrement not null, fecha varchar(18), peso varchar(11))");
        //Fin tabla para estadisticas de peso

        //Tabla para Mi diario
        db.execSQL("create table mi_diario(id integer primary key autoincrement not null, titulo text,fecha varchar(18), contenido longtext)");
        //Fin tabla para Mi diario

        //Tablas listas principal y compra(son relacionadas con id de lista principal)
        db.execSQL("create table lista_principal(id integer primary key autoincrement not null, titulo text, fecha text)");
        // id_principal holds the id of a lista_principal row. comp_check is not null, so every
        // insert must give it a value.
        db.execSQL("create table lista_compra(id integer primary key autoincrement not null, id_principal integer not null , nombre_check text, comp_check integer not null)");

        //Creamos el indice id_principal para lista compra que la relaciona con lista principal
        db.execSQL("create index id_principal on lista_compra (id_principal)");

        //Tabla con dias de menus para dietas
        db.execSQL("create table dias_menus_dietas (id integer primary key autoincrement not null," +
                "id_fase_dieta integer," +
                "desayuno_editado text," +
                "desayuno_id_lista integer," +
                "media_manana_editado text," +
                "media_manana_id_lista integer," +
                "comida_editado text," +
                "comida_id_lista integer," +
                "merienda_editado text," +
                "merienda_id_lista integet," +
                "cena_editado text," +
                "cena_id_lista integer," +
                "dia_finalizado integer)");

        //Tabla notificaciones
        db.execSQL("create table notificaciones(id integer primary key autoincrement not null, estado boolean, titulo text not null, mensaje text not null, hora integer, minutos integer)");
    }

    /**
     * Raising the version runs this body and leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
