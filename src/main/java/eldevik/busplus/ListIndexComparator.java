/*
 * Orders strings by their position in the list RequestConfiguration.zza, through one shared
 * stateless instance.
 */
package eldevik.busplus;

import com.google.android.gms.ads.RequestConfiguration;

import java.util.Comparator;
import java.util.List;

public final class ListIndexComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1)
    {
        String left = (String) o;
        String right = (String) o1;
        List<String> list = RequestConfiguration.zza;
        // A string missing from the list gets index -1, so it sorts before every listed one.
        return list.indexOf(left) - list.indexOf(right);
    }

    public static final Comparator INSTANCE = new ListIndexComparator();
}
