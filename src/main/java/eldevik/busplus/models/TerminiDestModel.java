/*
 * A plain holder pairing a name with a list of route strings; the list starts empty.
 */
package eldevik.busplus.models;

import java.util.ArrayList;
import java.util.List;

public class TerminiDestModel {
    public String name;
    public List<String> routes = new ArrayList<>();
}
