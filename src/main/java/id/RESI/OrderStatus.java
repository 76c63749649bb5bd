package id.RESI;

/**
 * The step marker of a tracking event: 1 transit or warehouse, 2 manifested, processed or received, 3 any other
 * step, 4 out for delivery, 5 delivered.
 */
public enum OrderStatus {
    ACTIVE1, ACTIVE2, ACTIVE3, ACTIVE4, ACTIVE5
}
