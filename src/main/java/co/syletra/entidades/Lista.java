/*
 * Holds a list's id, name and icon number, fixed at construction; Item.idLista refers to this id.
 */
package co.syletra.entidades;

/**
 * Una lista de cartas (tabla Lista).
 */
public class Lista {

    private int idLista;
    private String nombreLista;
    private int icono;

    public Lista(int idLista, String nombreLista, int icono) {
        this.idLista = idLista;
        this.nombreLista = nombreLista;
        this.icono = icono;
    }

    public int getIdLista() { return idLista; }

    public String getNombreLista() { return nombreLista; }
}
