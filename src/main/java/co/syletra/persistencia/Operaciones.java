/*
 * Wraps the app's single writable SQLite database, taken from Database.getInstance, with typed
 * inserts, queries and updates for the Banlist, Images, Lista and Item tables. Queries read each
 * cursor row into a LinkedList of entity objects, or return the first row for single lookups. The
 * insert and table-clearing paths share two private helpers that run each statement in its own
 * transaction and report the outcome as a message string, either MENSAJE_OK or text starting with
 * "ERROR". The Item queries read the link column, so they rely on the schema from database version
 * 4 onward.
 */
package co.syletra.persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.syletra.entidades.CartaBanlist;
import co.syletra.entidades.Item;
import co.syletra.entidades.Lista;

import java.util.LinkedList;
import java.util.List;

public class Operaciones {
	/**
	 * Shared database handle from the Database helper; every method here uses it, and setDb swaps
	 * it for all later calls.
	 */
	private SQLiteDatabase db;
	
	public static String MENSAJE_PROPIO_DEL_METODO = "---";
	public static final String MENSAJE_OK = "OPERACION EXITOSA";
	public static final String MENSAJE_ERROR_DESCONOCIDO = "ERROR DESCONOCIDO";
	
	
	public Operaciones(Context context)
	{
		db=Database.getInstance(context);
	}
	
	public String borrarBanlist(){
		Log.v("BORRAR","BANLIST BORRADA");
		// Removes every row but keeps the table, returning MENSAJE_OK or an "ERROR ..." message
		// from borrarTabla.
		return borrarTabla("Banlist",true,true);
	}
	
	//insertar la carta en la database
	public String InsertarCartaBanlist (String nombre, String restriccion, String observacion, String fecha, int tipo){
		
		ContentValues values = new ContentValues();
		values.put("nombre",nombre);
		values.put("restriccion",restriccion);
		values.put("observacion",observacion);
		values.put("fecha", fecha);
		values.put("tipo",tipo);
		
		// Passing true for both flags makes the insert commit on its own, separate from any other
		// call.
		return insertar("Banlist",values,true,true);
	}
	
	public String InsertarImageBanlist (String url){
		
		ContentValues values = new ContentValues();
		values.put("url",url);
		
		return insertar("Images",values,true,true);
	}
	
	public String InsertarItem (String nombre, String expansion, String precio, String imagen, String cantidad, int idLista, String link){
		
		ContentValues values = new ContentValues();
		values.put("nombre",nombre);
		values.put("expansion",expansion);
		values.put("precio",precio);
		values.put("imagen",imagen);
		values.put("cantidad", cantidad);
		values.put("idLista", idLista);
		values.put("link", link);
		
		return insertar("Item",values,true,true);
	}
	
	public String InsertarLista (String nombreLista, int icono){
		
		ContentValues values = new ContentValues();
		values.put("nombreLista",nombreLista);
		values.put("icono",icono);
		
		return insertar("Lista",values,true,true);
	}
	
	//el metodo se usa para verificar si contiene datos la banlist
	public int pruebaBanlist(){
		
		Cursor c;
		
		try{
			
			// The pattern "%%" matches any restriccion that is not NULL, so the count covers every
			// such row, not one restriction.
			c = db.rawQuery("Select nombre, restriccion, observacion, fecha, tipo from Banlist"+ " Where restriccion like ? Order by tipo", new String []{"%"+"%"});
			
			List<CartaBanlist> cartas = new LinkedList<CartaBanlist>();
			
			if (c.moveToFirst()) {
			
		    //Recorremos el cursor hasta que no haya más registros
		    do {
		        cartas.add(new CartaBanlist(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getInt(4)));

		    } while(c.moveToNext());
		    }
			c.close();
			Log.d("RVSOFTWARE", "CARTAS Consultadas: " + cartas.size());
			
			// The rows are built into objects only to be counted; the caller gets the size, and 0
			// for an empty table.
			return cartas.size();
		}catch (SQLException e) {
			e.printStackTrace();
			// A query failure is reported as 0, the same as an empty Banlist.
			return 0;
		}
	}
	
	public List<String> getBanlist(String restriccion){
		
		// Substring match: restriccion "Lim" becomes "%Lim%" and matches any value containing it;
		// results come back ordered by tipo.
		String buscado="%"+restriccion+"%";
		Cursor c;
		List<String> cartas;
		
		try{
			
			c = db.rawQuery("Select nombre" + " from Banlist"
					+ " Where restriccion like ? Order by tipo", new String[] {buscado});
			
			 cartas = new LinkedList<String>();
			
			if (c.moveToFirst()) {
			
		    //Recorremos el cursor hasta que no haya más registros
		    do {
		        cartas.add(c.getString(0));

		    } while(c.moveToNext());
		    }
			c.close();
			Log.d("RVSOFTWARE", "CARTAS Consultadas: " + cartas.size());
			
		}catch (SQLException e) {
			e.printStackTrace();
			// Callers must tell a failed query, which yields null, from one that found nothing,
			// which yields an empty list.
			cartas = null;
		}
		return cartas;
	}
	
	public List<Lista> getListas(String id){

		Cursor c;
		List<Lista> listas;
		
		try{
			
			// An empty id means all lists in idLista order; any other value is bound as the single
			// id to look up.
			if (!"".equals(id))
				c = db.rawQuery("Select idLista, nombreLista, icono" + " from Lista"
						+ " Where idLista = ? Order by idLista", new String[] {id});
			else
				c = db.rawQuery("Select idLista, nombreLista, icono" + " from Lista"
						+ " Order by idLista", null);
			
			 listas = new LinkedList<Lista>();
			
			if (c.moveToFirst()) {
			
		    //Recorremos el cursor hasta que no haya más registros
		    do {
		        listas.add(new Lista(c.getInt(0),c.getString(1),c.getInt(2)));

		    } while(c.moveToNext());
		    }
			c.close();
			Log.d("RVSOFTWARE", "Listas Consultadas: " + listas.size());
			
		}catch (SQLException e) {
			e.printStackTrace();
			listas = null;
		}
		return listas;
	}
	
	public List<String> getImages(){
			
			Cursor c;
			List<String> images;
			
			try{
				
				// Images has no key column, so sorting by SQLite's implicit rowid returns the URLs
				// in insertion order.
				c = db.rawQuery("Select url" + " from Images"
						+ " Order by rowid",null);
				
				 images = new LinkedList<String>();
				
				if (c.moveToFirst()) {
				
			    //Recorremos el cursor hasta que no haya más registros
			    do {
			        images.add(c.getString(0));

			    } while(c.moveToNext());
			    }
				c.close();
				Log.d("RVSOFTWARE", "Imagenes Consultadas: " + images.size());
				
			}catch (SQLException e) {
				e.printStackTrace();
				images = null;
			}
			return images;
		}

	public List<Item> getItems(String idLista){
		
		Cursor c;
		List<Item> item;
		
		try{
			
			c = db.rawQuery("Select idItem, nombre, expansion, precio, imagen, cantidad, idLista, link" + " from Item"
					+ " Where idLista = ? Order by idItem", new String[] {idLista});
			
			 item = new LinkedList<Item>();
			
			if (c.moveToFirst()) {
			
		    //Recorremos el cursor hasta que no haya más registros
		    do {
		        // Column positions follow the SELECT list: 5 and 6 are read as ints, and 7 is the
		        // link column added in version 4.
		        item.add(new Item(c.getInt(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getInt(5),c.getInt(6),c.getString(7)));

		    } while(c.moveToNext());
		    }
			c.close();
			Log.d("RVSOFTWARE", "CARTAS Consultadas: " + item.size());
			
		}catch (SQLException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	public Item getItemFromLista(String nombre, String idList){
		
		Cursor c;
		String buscado = "%"+nombre+"%";
			
			// Partial names match, and only the first row by idItem is returned: "Dragon" would
			// match any item name containing that word in the given list.
			c = db.rawQuery("Select idItem, nombre, expansion, precio, imagen, cantidad, idLista, link" + " from Item" +
					" Where nombre like ? and idLista = ?"
					+ "Order by idItem", new String[] {buscado, idList});
	
			try {
			if (c.moveToFirst()) {
				
				return new Item(c.getInt(0),c.getString(1),c.getString(2),
						c.getString(3),c.getString(4),c.getInt(5),c.getInt(6),c.getString(7));
		}else
		return null;
			} finally {
				// The finally block closes the cursor on both the found and not-found returns.
				c.close();
			}
	}
	
	public Lista getLista(String idLista){
		
		Cursor c;
			
			c = db.rawQuery("Select idLista, nombreLista, icono" + " from Lista"
					+ " Where idLista = ? Order by idLista", new String[] {String.valueOf(idLista)});
		
			try {
			if (c.moveToFirst()) {
				
				return new Lista(c.getInt(0),c.getString(1),c.getInt(2));
		}else
		return null;
			} finally {
				c.close();
			}
	}
	
	public Lista getListaByID(String idLista){
		
		Cursor c;
			
			c = db.rawQuery("Select idLista, nombreLista, icono" + " from Lista"
					+ " Where idLista = ?" + "Order by idLista", new String[] {idLista});

			try {
			if (c.moveToFirst()) {
				
				return new Lista(c.getInt(0),c.getString(1),c.getInt(2));
		}else
		return null;
			} finally {
				c.close();
			}
	}
	
	public void updateItemLista(String nombre, int amount, int idLista){
		// The id is placed in quotes inside the SQL, while the name is bound; the INTEGER affinity
		// of idLista makes '3' compare equal to 3.
		db.execSQL("UPDATE Item SET cantidad='" + amount
				+ "' where nombre=? and idLista='"
				+ idLista +"'", new Object[] {String.valueOf(nombre)});
	}
	
	public void updateItemPrice(String name, String price, int id) {
		db.execSQL("UPDATE Item SET precio=?"
				+ " where nombre=? and idLista='"
				+ id + "'", new Object[] {String.valueOf(price), String.valueOf(name)});
	}
	
	public void updateItemCant(String name, String cantidad, int id) {
		db.execSQL("UPDATE Item SET cantidad=?"
				+ " where nombre=? and idLista='"
				+ id + "'", new Object[] {String.valueOf(cantidad), String.valueOf(name)});
	}
	
	public void updateNombreLista(String name, int id) {
		db.execSQL("UPDATE Lista SET nombreLista=?"
				+ " where idLista='" + id +"'", new Object[] {String.valueOf(name)});
	}
	public void borrarDeLista(String nombre, int idLista){
		// Deletes every row with that exact name in the list; the match is exact here, unlike the
		// LIKE search in getItemFromLista.
		db.execSQL("delete from Item where nombre=?" + "  and idLista='" + idLista + "'",
				new Object[] {String.valueOf(nombre)});

	}
	
	public void borrarImagenes(){
		db.execSQL("delete from Images");
	}
	
	public void vaciarLista(int idLista){
		db.execSQL("delete from Item where idLista='" + idLista +"'");
	}
	
	public void eliminarLista(int idLista){
		// Only the Lista row is removed; its Item rows stay until vaciarLista is called with the
		// same id.
		db.execSQL("delete from Lista where idLista='" + idLista +"'");
	}

	private String borrarTabla(String tabla, boolean usarTransaccion, boolean cerrarTransaccion)
	{
		// Kept only if the try block neither finishes nor throws an Exception.
		String resultado = MENSAJE_ERROR_DESCONOCIDO;
		try
		{
			if(usarTransaccion) db.beginTransaction();
			// A null where clause deletes all rows of the table.
			db.delete(tabla, null, null);
			if(cerrarTransaccion) db.setTransactionSuccessful();
			resultado = MENSAJE_OK;
		}
		catch (Exception e)
		{
			// The exception message is returned in place of MENSAJE_OK, so callers check the
			// string and no exception reaches them.
			resultado = "ERROR " + e.getMessage();
		}
		finally
		{
			// Without setTransactionSuccessful, as when delete throws, ending the transaction
			// rolls the change back.
			if(cerrarTransaccion) db.endTransaction();
		}
		return resultado;
	}
	
	private String insertar(String tabla, ContentValues datos, boolean usarTransaccion, boolean cerrarTransaccion)
	{
		String resultado = MENSAJE_ERROR_DESCONOCIDO;
		try
		{
			if(usarTransaccion) db.beginTransaction();
			// The flags must be passed together: usarTransaccion opens the transaction that
			// cerrarTransaccion commits and ends in finally.
			db.insert(tabla, null, datos);
			if(cerrarTransaccion) db.setTransactionSuccessful();
			resultado = MENSAJE_OK;
		}
		catch (Exception e)
		{
			resultado = "ERROR " + e.getMessage();
		}
		finally
		{
			if(cerrarTransaccion) db.endTransaction();
		}
		return resultado;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}	
	
}
