/*
 * When applied, treats its argument as an AdErrorCallback and reports a load failure with the
 * BusTypeAmount fixed at construction.
 */
package eldevik.busplus;

public final class FieldSetter implements Callback2 {

    public final BusTypeAmount busTypeAmount;

    public FieldSetter(BusTypeAmount busTypeAmount) {
        this.busTypeAmount = busTypeAmount;
    }

    @Override
    public final void applyTo(Object obj) {
        BusTypeAmount busTypeAmount = this.busTypeAmount;

        ((AdErrorCallback) obj).onAdFailedToLoad(busTypeAmount);
    }
}
