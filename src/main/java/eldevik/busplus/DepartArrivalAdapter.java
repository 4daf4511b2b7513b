package eldevik.busplus;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The two timing types of a train query, in the order of their values: 0 depart after, 1 arrive
 * before.
 */
public class DepartArrivalAdapter extends ArrayAdapter<String> {

    public DepartArrivalAdapter(Context context) {
        // A selected position is the query value, so reordering these strings changes what each
        // choice sends.
        super(context, android.R.layout.simple_spinner_item,
                new String[]{context.getString(R.string.train_depart), context.getString(R.string.train_arrival)});
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
