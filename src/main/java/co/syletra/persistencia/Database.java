package co.syletra.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Metodos utilizados para el manejo de la Base de Datos de la aplicacion.
 */
public class Database extends SQLiteOpenHelper {
   
	//Define el nombre de la base de datos
    private static final String DATABASE_NAME = "dbYugiprices";
    
    //Define la version de la base de datos para controlar la actualizacion de la misma
    //EN CADA CREACION SE DEBE INCREMENTAR LA VERSION DE LA DB PARA PODER LA CREAR LAS BD
    //SIN TENER QUE DESINSTALAR LA APP
    private static final int DATABASE_VERSION = 5;
    /**
     * Single helper shared by every caller of getInstance, created on the first call and reused by
     * every later call.
     */
    private static Database sInstance;
    /**
     * Scripts of the version built last. Each buildSqlsVer_N replaces the array and ejecutarSqls
     * runs it, so a build must always come right before its execution.
     */
    String[] sqls;
    
    //constructor de la clase Database
    private Database(Context context) {
    	//AL SER LLAMADA CREA LA DB CON EL NOMBRE Y VERSION INDICADOS
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    //metodo llamado para obtener la instancia de la db
    public static SQLiteDatabase getInstance(Context context) {

    	/*  
    	 * PARA ASEGURAR LA PERSISTENCIA DE LA BASE DE DATOS SOLO EXISTE UNA INSTANCIA DE LA MISMA, LA
         * LA PRIMERA VEZ ES CREADA NUEVA INSTANCIA Y LAS SIGUIENTES SOLO SE CONSULTA LA INSTANCIA PREVIA   Y al
         * usarse context.getApplicationContext() nos aseguramos que la vida sea la misma de APP, de modo
         * que no puede ser liberada por el Garbage Colector ni al cambiar orientacion
         */
    	if (sInstance == null) {
    		Log.d("yugipricesdb","creando nueva instancia de la Database");
    		sInstance = new Database(context.getApplicationContext());
    	}
    	else{
    		Log.d("yugipricesdb","instancia de la Database ya existia");
    	}
        // getWritableDatabase opens the file on first use and runs onCreate or onUpgrade as
        // needed, so the first call may run the whole script chain.
        return sInstance.getWritableDatabase();
    }

    //son llamados al crear la database
    @Override
    public void onCreate(SQLiteDatabase db) {

    	/*
    	 * Se hace un llamado a onUpgrade que ejecuta todos los scripts de creacion de DB desde la version 1
    	 * hasta la version actual de la BD.
    	 */
    	onUpgrade(db, 0, DATABASE_VERSION);
    }

    //son llamados al actualizar los scripts desde una version previa
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    	Log.d("yugipricesdb","Actualizando DB. Version Anterior: " + oldVersion + " Version Nueva: " + newVersion);
    	
    	//si ambas versiones son 0 solo se crean las tablas de la version 1
    	if (oldVersion == newVersion && oldVersion == 0) {
    		// Only reached when both versions are 0; builds version 1 and returns without
    		// recursing.
    		buildSqlsVer_1(db);
    		ejecutarSqls(db);
    	}
    	/*
    	 * se ejecutan los scripts de la version siguiente a oldVersion y luego, de forma recursiva,
    	 * los de cada version siguiente hasta llegar a newVersion
    	 */
    	else{
	    	// oldVersion is installed already, so the scripts of the next version run, then those of
	    	// each following one. A fresh install (from 0) runs 1, 2, 3, 4 and 5 in five calls; an
	    	// upgrade from 4 runs only 5.
	    	switch (oldVersion + 1) {
	        case 1:
	        	buildSqlsVer_1(db);
	        	break;
	        case 2:
	        	buildSqlsVer_2(db);
	        	break;
	        case 3:
	        	buildSqlsVer_3(db);
	        	break;
	        case 4:
	        	buildSqlsVer_4(db);
	        	break;
	        // Agregar a continuacion la creacion de scripts una vez
	        // construido el metodo respectivo para la nueva version       
	        case 5:
	        	buildSqlsVer_5(db);
	        	break;
	        default:
	        	// A version without its own case leaves sqls empty, so nothing runs for it; a new
	        	// version needs a case above.
	        	sqls = new String[]{};
	    	}
	    	
	    	// Must follow the switch, since it runs whatever the chosen case just left in sqls.
	    	ejecutarSqls(db);
	    	
    		//si las versiones son diferentes a la actual sigue actualizando recursivamente
    		//EN POCAS PALABRAS, SI ES LA VERSION MAS RECIENTE DETIENE LA RECURSIVIDAD
    	    if(oldVersion + 1 < newVersion){
    	    	//se le da el lleno a la siguiente version y los enviamos nuevamente al metodo
    	    	this.onUpgrade(db, oldVersion+1, newVersion);
    	    }
    	}
    }
    
    //Cada version destruye previamente las tablas que recrea para evitar
    //conflictos de ejecucion; en sqls quedan los scripts de creacion de la version
  
    private void buildSqlsVer_1(SQLiteDatabase db){
    	
		db.execSQL("DROP TABLE IF EXISTS Banlist");
		db.execSQL("DROP TABLE IF EXISTS Favoritos");
		db.execSQL("DROP TABLE IF EXISTS Lista");
		db.execSQL("DROP TABLE IF EXISTS Item");
		db.execSQL("DROP TABLE IF EXISTS Carrito");
		db.execSQL("DROP TABLE IF EXISTS Images");
            
        // Images is created here and again only in version 5. Versions 2 to 4 neither drop nor
        // create it, so in a full chain it lasts until step 5 drops it.
        sqls = new String[] {
        		"CREATE TABLE Banlist (nombre TEXT, restriccion TEXT, observacion TEXT, fecha TEXT, tipo INTEGER) ",
        		"CREATE TABLE Favoritos (nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT) ",
        		"CREATE TABLE Lista (idLista INTEGER PRIMARY KEY AUTOINCREMENT, nombreLista TEXT, icono INTEGER) ",
        		"CREATE TABLE Item (idItem INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT, cantidad INTEGER, idLista INTEGER) ",
        		"CREATE TABLE Images (url TEXT) "
        		};
    }
    
    private void buildSqlsVer_2(SQLiteDatabase db){
    	
		db.execSQL("DROP TABLE IF EXISTS Banlist");
		db.execSQL("DROP TABLE IF EXISTS Favoritos");
		db.execSQL("DROP TABLE IF EXISTS Lista");
		db.execSQL("DROP TABLE IF EXISTS Item");
		db.execSQL("DROP TABLE IF EXISTS Carrito");
            
        // Carrito is dropped in versions 1 to 3 but no version creates it.
        sqls = new String[] {
        		"CREATE TABLE Banlist (nombre TEXT, restriccion TEXT, observacion TEXT, fecha TEXT, tipo INTEGER) ",
        		"CREATE TABLE Favoritos (nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT) ",
        		"CREATE TABLE Lista (idLista INTEGER PRIMARY KEY AUTOINCREMENT, nombreLista TEXT, icono INTEGER) ",
        		"CREATE TABLE Item (idItem INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT, cantidad INTEGER, idLista INTEGER) ",
        		};
    }
    
    private void buildSqlsVer_3(SQLiteDatabase db){
    	
		db.execSQL("DROP TABLE IF EXISTS Banlist");
		db.execSQL("DROP TABLE IF EXISTS Favoritos");
		db.execSQL("DROP TABLE IF EXISTS Lista");
		db.execSQL("DROP TABLE IF EXISTS Item");
		db.execSQL("DROP TABLE IF EXISTS Carrito");
            
        sqls = new String[] {
        		"CREATE TABLE Banlist (nombre TEXT, restriccion TEXT, observacion TEXT, fecha TEXT, tipo INTEGER) ",
        		"CREATE TABLE Favoritos (nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT) ",
        		"CREATE TABLE Lista (idLista INTEGER PRIMARY KEY AUTOINCREMENT, nombreLista TEXT, icono INTEGER) ",
        		"CREATE TABLE Item (idItem INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT, cantidad INTEGER, idLista INTEGER) ",
        		};
    }
    
    private void buildSqlsVer_4(SQLiteDatabase db){
            
		db.execSQL("DROP TABLE IF EXISTS Banlist");
		db.execSQL("DROP TABLE IF EXISTS Favoritos");
		db.execSQL("DROP TABLE IF EXISTS Item");
        
        // Lista is not dropped here, so an upgrade from 3 keeps existing lists. Item is recreated
        // with the link column that Operaciones reads as its eighth column.
        sqls = new String[] {
        		"CREATE TABLE Banlist (nombre TEXT, restriccion TEXT, observacion TEXT, fecha TEXT, tipo INTEGER) ",
        		"CREATE TABLE Favoritos (nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT) ",
        		"CREATE TABLE Item (idItem INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, expansion TEXT, precio TEXT, imagen TEXT, cantidad INTEGER, idLista INTEGER, link TEXT) "
        		};
       
    }
    
    private void buildSqlsVer_5(SQLiteDatabase db){
            
		db.execSQL("DROP TABLE IF EXISTS Images");
        
        // Touches only Images; dropping first lets this step run again over an existing table.
        sqls = new String[] {
        		"CREATE TABLE Images (url TEXT) "
        		};
       
    }
    
    private void ejecutarSqls(SQLiteDatabase mDb){
    	
    	// onCreate and onUpgrade run inside the transaction SQLiteOpenHelper opens, so a failing
    	// statement undoes the whole chain.
    	for (String sql: sqls) {  
    		Log.d("yugipricesdb","SQL: " + sql);
    	    mDb.execSQL(sql);
    	}

    }
}
