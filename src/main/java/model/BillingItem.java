package model;

/**
 * A product offered on the point purchase screen.
 */
public class BillingItem {
    public final String productId;
    public final String points;

    public BillingItem(String productId, String points) {
        this.productId = productId;
        this.points = points;
    }
}
