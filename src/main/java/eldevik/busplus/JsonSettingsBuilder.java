/*
 * Holds mutable JSON settings in public fields and turns them into a GsonHelper through build().
 * build assembles a fresh factory list: the registered factories in reverse order, then the
 * hierarchy factories in reverse order, then any date adapters derived from datePattern or from
 * the date and time styles. GsonHelper receives the builder's own factory lists as well as that
 * combined list. The other settings are passed to it as they stand.
 */
package eldevik.busplus;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> Used to create {@link GsonHelper} instances with a custom configuration.
 */
public final class JsonSettingsBuilder {
    public Excluder excluder = Excluder.DEFAULT;
    public SerializationPolicy fieldNamingStrategy = SerializationPolicy.DEFAULT;
    /**
     * Defaults to identity; setObjectToNumberStrategy replaces it and returns the builder so calls
     * can be chained.
     */
    public ConversionStrategy objectToNumberStrategy = ConversionPolicy.IDENTITY;
    public final Map<Type, InstanceFactory<?>> instanceCreators = new HashMap<>();
    public final List<AdapterFactory> factories = new ArrayList<>();
    /**
     * Hierarchy factories. These come after factories.
     */
    public final List<AdapterFactory> hierarchyFactories = new ArrayList<>();
    public boolean serializeNulls = false;
    public String datePattern;
    /**
     * With either style left at DateFormat.DEFAULT and no usable datePattern, build adds no date
     * adapter.
     */
    public int dateStyle = DateFormat.DEFAULT;
    public int timeStyle = DateFormat.DEFAULT;
    public boolean complexMapKeys = false;
    public boolean prettyPrinting = false;
    public boolean escapeHtmlChars = true;
    public boolean generateNonExecutableJson = false;
    public boolean lenient = false;

    public boolean nullsAsEmpty = false;

    public NumberStrategy doubleStrategy = NumberPolicy.DOUBLE;
    public NumberStrategy longStrategy = NumberPolicy.LAZILY_PARSED_NUMBER;

    /**
     * <p> Sets the strategy and returns this builder for chaining.
     */
    public JsonSettingsBuilder setObjectToNumberStrategy(ConversionPolicy objectToNumberStrategy) {
        this.objectToNumberStrategy = objectToNumberStrategy;
        return this;
    }

    /**
     * A non-blank datePattern takes priority over the styles. Otherwise both styles must differ
     * from DateFormat.DEFAULT, or nothing is added. One general adapter is always appended when
     * this runs to the end, plus SQL date and time adapters when SqlDateTypes.SUPPORTED, so one or
     * three factories are added. Example: pattern "   " trims to empty, so the styles are used; a
     * SHORT date style with a DEFAULT time style returns early.
     */
    public final void addDateTypeAdapter(String datePattern, int dateStyle, int timeStyle, List<AdapterFactory> factories) {
        AdapterFactory dateTypeAdapter;
        AdapterFactory dateAdapter = null;
        AdapterFactory timeAdapter = null;
        if (datePattern != null && !datePattern.trim().isEmpty()) {
            dateTypeAdapter = DefaultDateTypeAdapter.DateType.DATE.forPattern(datePattern);

            if (SqlDateTypes.SUPPORTED) {
                dateAdapter = SqlDateTypes.DATE.forPattern(datePattern);
                timeAdapter = SqlDateTypes.TIME.forPattern(datePattern);
            }
        } else {
            if (dateStyle == DateFormat.DEFAULT || timeStyle == DateFormat.DEFAULT) {
                return;
            }

            dateTypeAdapter = DefaultDateTypeAdapter.DateType.DATE.forStyles(dateStyle, timeStyle);

            if (SqlDateTypes.SUPPORTED) {
                dateAdapter = SqlDateTypes.DATE.forStyles(dateStyle, timeStyle);
                timeAdapter = SqlDateTypes.TIME.forStyles(dateStyle, timeStyle);
            }
        }

        factories.add(dateTypeAdapter);
        if (SqlDateTypes.SUPPORTED) {
            factories.add(dateAdapter);
            factories.add(timeAdapter);
        }
    }

    /**
     * <p> Creates a {@link GsonHelper} instance based on the current configuration. This method does not
     * change this builder and hence can be called multiple times.
     */
    public GsonHelper build() {
        // The extra three slots leave room for the date adapters appended at the end.
        List<AdapterFactory> factories = new ArrayList<>(this.factories.size() + this.hierarchyFactories.size() + 3);

        factories.addAll(this.factories);
        // Reversal puts the most recently added factory first: adding A then B yields B, A.
        Collections.reverse(factories);

        // The reverse is done on a copy, so this.hierarchyFactories keeps its insertion order.
        List<AdapterFactory> hierarchyFactories = new ArrayList<>(this.hierarchyFactories);
        Collections.reverse(hierarchyFactories);
        factories.addAll(hierarchyFactories);

        addDateTypeAdapter(datePattern, dateStyle, timeStyle, factories);

        return new GsonHelper(excluder, objectToNumberStrategy, instanceCreators, serializeNulls, complexMapKeys,
                lenient, escapeHtmlChars, generateNonExecutableJson, nullsAsEmpty, prettyPrinting,
                fieldNamingStrategy, datePattern, dateStyle, timeStyle, this.factories, this.hierarchyFactories,
                factories, doubleStrategy, longStrategy);
    }
}
