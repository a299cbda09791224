/*
 * Carries one banlist row as five values set only by the constructor: card name, restriction,
 * note, date text and a numeric type.
 */
package co.syletra.entidades;

/**
 * Una carta de la banlist (tabla Banlist).
 */
public class CartaBanlist {

    private String nombre;
    private String restriccion;
    private String observacion;
    private String fecha;
    private int tipo;

    public CartaBanlist(String nombre, String restriccion, String observacion, String fecha, int tipo) {
        this.nombre = nombre;
        this.restriccion = restriccion;
        this.observacion = observacion;
        this.fecha = fecha;
        this.tipo = tipo;
    }
}
