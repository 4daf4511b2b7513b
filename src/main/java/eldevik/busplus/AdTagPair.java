/*
 * Immutable holder that pairs two TagValue objects under a tag string, with static getters that
 * each read one field of a given instance.
 */
package eldevik.busplus;

public final class AdTagPair {

    public AdTagPair(String name, TagValue first, TagValue second)
    {
        // Every instance gets the same tag, the literal "ttc".
        tag = "ttc";
        this.first = first;
        this.second = second;
    }

    public final String tag;
    public final TagValue first;
    public final TagValue second;

    public static String getTag(AdTagPair adtagpair)
    {
        return adtagpair.tag;
    }

    public static TagValue getFirst(AdTagPair adtagpair)
    {
        return adtagpair.first;
    }

    public static TagValue getSecond(AdTagPair adtagpair)
    {
        return adtagpair.second;
    }
}
