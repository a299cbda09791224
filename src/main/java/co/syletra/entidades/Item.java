/*
 * Holds a card saved in a list as values fixed by the constructor and read through getters. The
 * price stays text as stored, for example $2.50, while the quantity is an int. idLista ties the
 * item to one Lista, so the same card name can sit in several lists as separate rows.
 */
package co.syletra.entidades;

/**
 * Una carta guardada en una lista (tabla Item).
 */
public class Item {

    private int idItem;
    private String nombre;
    private String expansion;
    private String precio;
    private String imagen;
    private int cantidad;
    private int idLista;
    private String link;

    public Item(int idItem, String nombre, String expansion, String precio, String imagen, int cantidad, int idLista, String link) {
        this.idItem = idItem;
        this.nombre = nombre;
        this.expansion = expansion;
        this.precio = precio;
        this.imagen = imagen;
        this.cantidad = cantidad;
        this.idLista = idLista;
        this.link = link;
    }

    public String getNombre() { return nombre; }

    public String getExpansion() { return expansion; }

    public String getPrecio() { return precio; }

    public String getImagen() { return imagen; }

    public int getCantidad() { return cantidad; }

    public int getIdLista() { return idLista; }

    public String getLink() { return link; }
}
