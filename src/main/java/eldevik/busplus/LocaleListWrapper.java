/*
 * Adapts an Android LocaleList to LocaleListAccessor by passing each method through to the wrapped
 * list.
 */
package eldevik.busplus;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListAccessor {

    public final LocaleList localeList;

    public LocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public Object getLocaleList() {
        return localeList;
    }

    /**
     * Equality compares the wrapped lists, as hashCode does, so two wrappers of equal lists are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return localeList.equals(((LocaleListAccessor) o).getLocaleList());
    }

    @Override
    public Locale get(int index) {
        return localeList.get(index);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }
}
