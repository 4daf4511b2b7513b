package eldevik.busplus;

import android.content.Context;

import eldevik.busplus.models.SuggestionModel;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The route search history: SuggestionModel rows, newest first (saving rewrites the table in that
 * order, see HomeFragment.saveSuggestion).
 */
public class SuggestionStore {

    public static List<SuggestionModel> getAll(Context context) {
        List<SuggestionModel> suggestions = LitePal.findAll(SuggestionModel.class);
        // A null result becomes an empty list, and the copy lets the caller change the list.
        return suggestions == null ? new ArrayList<>() : new ArrayList<>(suggestions);
    }

    public static List<SuggestionModel> getRecent(Context context, int limit) {
        List<SuggestionModel> suggestions = getAll(context);
        // A limit above the size returns everything. A negative limit makes subList throw.
        return new ArrayList<>(suggestions.subList(0, Math.min(limit, suggestions.size())));
    }
}
